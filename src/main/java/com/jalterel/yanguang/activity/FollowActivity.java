/*
 * Shows the current user's shows in a paged list, using the home layout: ticketed shows when the
 * intent extra "type" is "1", followed shows otherwise. getData() loads the page held in p, works
 * out the page count ps from the server's total and fills the list. Scroll events then call
 * getData(int) for each later page, one request at a time. Tapping a show opens TickActivity
 * (after fetching ticket data) in ticket mode, or ShowActivity otherwise. The follow checkbox
 * toggles following through the API, and leaving posts an EventUpdate before finishing.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.EventUpdate;
import com.jalterel.yanguang.bean.JsonShow;
import com.jalterel.yanguang.bean.JsonTick;
import com.jalterel.yanguang.view.ShowListView;

import org.greenrobot.eventbus.EventBus;

public class FollowActivity extends BaseActivity {

    private ShowListView mShowListView;
    /**
     * Page to request next, 1-based; getData() sends it as a string, and scroll loading increments
     * it before each further request.
     */
    private int p = 1;
    private String type;
    /**
     * Total page count, set only when getData() succeeds; until then it is 0, so scroll events
     * request no pages.
     */
    private int ps;
    /**
     * Set true after a page loads successfully and cleared just before the next page is requested,
     * so repeated scroll events cannot start overlapping requests.
     */
    private boolean loadfinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home, false);
    }

    @Override
    protected void initHeaderView(View view) {

    }

    @Override
    protected void initView() {
        // The value "1" selects ticket mode; any other value selects follow mode, and the same
        // test picks the title, the click target and the API calls below.
        type = getIntent().getStringExtra("type");

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The shared home layout has a drawer, and locking it closed keeps it from being opened on
        // this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mShowListView = (ShowListView) findViewById(R.id.showListView);
        mShowListView.setIsShowOld(false);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (type.equals("1")) {
            tv_title.setText(R.string.slidemenu_ticket);
        } else {
            tv_title.setText(R.string.slidemenu_follow);
        }
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setImageResource(R.mipmap.ic_close);
    }

    @Override
    protected void setListener() {
        mShowListView.setClickListener(new ShowListView.ClickCallback() {
            @Override
            public void onClick(String show_id, String is_live) {
                Intent intent = new Intent();
                intent.putExtra("show_id", show_id);
                intent.putExtra("is_live", is_live);
                if (type.equals("1")) {
                    // In ticket mode the next screen needs the ticket data, so it opens only after
                    // that request succeeds.
                    getTickDataAndReturn(show_id, intent);
                } else {
                    openActivity(ShowActivity.class, intent);
                }
            }
        });
        mShowListView.setClickFollowCallback(new ShowListView.ClickFollowCallback() {
            @Override
            public void onClick(CheckBox checkBox, String show_id) {
                fovrite(checkBox, show_id);
            }
        });
        mShowListView.setListViewListener(new ShowListView.ListViewListener() {
            @Override
            public void onListView() {
                // The flag is cleared even on the last page, so once p reaches ps every later
                // scroll event does nothing.
                if (loadfinish) {
                    loadfinish = false;
                    if (p < ps) {
                        p++;
                        getData(p);
                    }
                }
            }
        });
    }

    /**
     * Loads a later page and passes it to dataUpdate, while getData() fills the list through
     * dataAdatper. It does not recompute ps, and an rtncode other than 1 leaves loadfinish false,
     * which stops further paging.
     */
    protected void getData(int p) {
        if (type.equals("1")) {
            ApiStart.tickList(mAppContext.userInfo.getUuid(), String.valueOf(p), new RestCallback<JsonShow>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonShow> result, boolean isFromCache) {
                    cancelLoadDialog();
                    if (result.rtncode == 1) {
                        mShowListView.dataUpdate(result.data.showList);
                        loadfinish = true;
                    }
                }

            });
        } else {
            ApiStart.followList(mAppContext.userInfo.getUuid(), String.valueOf(p), new RestCallback<JsonShow>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonShow> result, boolean isFromCache) {
                    cancelLoadDialog();
                    if (result.rtncode == 1) {
                        mShowListView.dataUpdate(result.data.showList);
                        loadfinish = true;
                    }
                }

            });
        }
    }

    /**
     * Adds the returned ticket data to the intent as "jsonTick", alongside the show_id and is_live
     * extras, and opens TickActivity only when both the response and its data are non-null.
     */
    private void getTickDataAndReturn(String showid, final Intent intent) {
        ApiStart.getTick(showid, new RestCallback<JsonTick>(this) {
            @Override
            public void onSuccessCallback(BaseJson<JsonTick> result, boolean isFromCache) {
                super.onSuccessCallback(result, isFromCache);
                if (result != null && result.data != null) {
                    intent.putExtra("jsonTick", result.data);
                    openActivity(TickActivity.class, intent);
                }
            }
        });
    }

   /**
    * Loads page p and sets up the list. rtncode 1 fills it and sets the page count, 2 shows an
    * empty view titled for the current mode, and any other code shows the server's message.
    */
   @Override
    protected void getData() {
        if (type.equals("1")) {
            ApiStart.tickList(mAppContext.userInfo.getUuid(), String.valueOf(p), new RestCallback<JsonShow>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonShow> result, boolean isFromCache) {
                    cancelLoadDialog();
                    if (result.rtncode == 1) {
                        // page count with 5 shows per page
                        ps = Integer.parseInt(result.data.totalCount) / 5;
                        // A partial last page adds one page: a totalCount of 12 gives 12 / 5 = 2
                        // with remainder 2, so ps = 3; a totalCount of 10 gives exactly 2.
                        if (Integer.parseInt(result.data.totalCount) % 5 > 0)
                            ps++;
                        mShowListView.dataAdatper(result.data.showList);
                        loadfinish = true;
                    } else if (result.rtncode == 2) {
                        showEmptyView(R.string.slidemenu_ticket);
                    } else {
                        showToast(result.rtnmsg);
                    }
                }

            });
        } else {
            ApiStart.followList(mAppContext.userInfo.getUuid(), String.valueOf(p), new RestCallback<JsonShow>(this) {
                @Override
                public void onSuccessCallback(BaseJson<JsonShow> result, boolean isFromCache) {
                    cancelLoadDialog();
                    if (result.rtncode == 1) {
                        // page count with 5 shows per page
                        ps = Integer.parseInt(result.data.totalCount) / 5;
                        if (Integer.parseInt(result.data.totalCount) % 5 > 0)
                            ps++;
                        mShowListView.dataAdatper(result.data.showList);
                        loadfinish = true;
                    } else if (result.rtncode == 2) {
                        showEmptyView(R.string.slidemenu_follow);
                    } else {
                        showToast(result.rtnmsg);
                    }
                }

                // Only follow mode overrides failure, showing an error view whose click retries
                // the load; an exception from the cast or the call is caught and ignored.
                @Override
                public void onFailureCallback(Throwable t) {
                    super.onFailureCallback(t);
                    try {
                        ((BaseActivity) mContext).showErrorView(errorOnClick);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Retry handler for the error view: hides it, then reloads page p through getData().
     */
    View.OnClickListener errorOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelErrorView();
            getData();
        }
    };

    /**
     * Back is consumed here so that it goes through back() like the close icon.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void back() {
        // Posted before finish() so subscribers learn that this screen is closing.
        EventBus.getDefault().post(new EventUpdate());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                back();
                break;
        }

    }

    /**
     * Reads the checkbox's current checked state as whether the show is followed, so a checked box
     * sends unfollow and an unchecked box sends follow. The box's text must parse as an integer
     * count. On success the count is moved by one, for example "7" becomes "6" after unfollowing,
     * and the checked state is set to match.
     */
    private void fovrite(final CheckBox cb, String show_id) {
        if (cb.isChecked()) {
            ApiStart.unfollow("1", show_id, mAppContext.userInfo.getUuid(), new RestCallback(this) {
                @Override
                public void onSuccessCallback(Object result, boolean isFromCache) {
                    super.onSuccessCallback(result, isFromCache);
                    showToast(R.string.unfollow_succeed);
                    cb.setText(String.valueOf(Integer.parseInt(cb.getText().toString()) - 1));
                    cb.setChecked(false);
                }
            });

        } else {
            ApiStart.follow("1", show_id, mAppContext.userInfo.getUuid(), new RestCallback(this) {
                @Override
                public void onSuccessCallback(Object result, boolean isFromCache) {
                    super.onSuccessCallback(result, isFromCache);
                    showToast(R.string.follow_succeed);
                    cb.setText(String.valueOf(Integer.parseInt(cb.getText().toString()) + 1));
                    cb.setChecked(true);
                }
            });
        }

    }
}
