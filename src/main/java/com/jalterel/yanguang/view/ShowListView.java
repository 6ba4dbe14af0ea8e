/*
 * Shows a list of performances as four stacked ListViews (image, info, status and next) that are
 * moved in lockstep by this view's own touch handling, with text views over them describing the
 * current show. Nothing reacts to touch until dataAdatper supplies a list, because
 * dispatchTouchEvent returns false while showList is null. The four adapters share that one list,
 * so later updates change it in place and notify them. nowItem is the one index of the current
 * show: swipes and taps either move it by one or snap every list back to it, textAdatper then
 * refreshes the labels, and callbacks report taps on the favorite box, the old-shows header or the
 * show body.
 */
package com.jalterel.yanguang.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.ItemBackGroud;
import com.jalterel.yanguang.adapter.ItemImg;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.JsonShow;
import com.jalterel.yanguang.common.DensityUtils;

import java.util.List;

public class ShowListView extends LinearLayout {
	/**
	 * Public but normally set through the setters below; clickCallback is called on a body tap
	 * without a null check, so it has to be set before the user can tap a show.
	 */
	public ClickCallback clickCallback;
	public ClickFollowCallback clickFollowCallback;
	public ClickShowOldCallback clickShowOldCallback;
	private List<JsonShow.ShowList> showList;
	private ItemBackGroud adapterBackGroud;
	private ItemImg adapterImg;
	private ListView lv_img, lv_status, lv_next, lv_info;
	private RelativeLayout rl_info, rl_next;
	private TextView tv_info_name, tv_info_time, tv_info_show, tv_info_address,
			tv_status, tv_num, tv_next_name, tv_next_show;
	private CheckBox tv_info_fvorite;
	/**
	 * Divisors that turn the image list's scroll distance into each other list's distance, so rows
	 * of different heights stay aligned.
	 */
	private float moveInfo, moveStatus, moveNext;
	/**
	 * Index into showList of the show every list is snapped to; only dispatchTouchEvent moves it,
	 * by one step at a time.
	 */
	private int nowItem;
	/**
	 * yDown is the y of the last event and is overwritten on every move, while yDownClick keeps
	 * the press position for the tap-or-swipe decision on release.
	 */
	private int yDown, xDown, yDownClick, lv_img_height, lv_next_height,
			refreshValue;
	private ListViewListener listViewListener;
	private LinearLayout ll_oldShow;
	/**
	 * When true, pulling down while already at the very top reveals ll_oldShow.
	 */
	private boolean isShowOld = true;
	/**
	 * Press and release times; a release counts as a slow drag when at least 300 ms apart.
	 */
	long startDownTime = 0;
	long endUpTime = 0;

	public ShowListView(Context context) {
		super(context);
		initView(context);
	}

	public ShowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ShowListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(final Context context) {
		// Attaching to this view lets the findViewById calls below find the inflated children.
		LayoutInflater.from(context).inflate(R.layout.view_showlist, this, true);
		ll_oldShow = (LinearLayout) findViewById(R.id.ll_oldShow);
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/DINCond-Bold.otf");
		tv_info_time = (TextView) findViewById(R.id.tv_info_time);
		tv_info_time.setTypeface(typeFace);
		tv_info_name = (TextView) findViewById(R.id.tv_info_name);
		tv_info_name.setTypeface(typeFace);
		tv_info_show = (TextView) findViewById(R.id.tv_info_show);
		tv_info_show.setTypeface(typeFace);
		tv_info_address = (TextView) findViewById(R.id.tv_info_address);
		tv_info_address.setTypeface(typeFace);
		tv_info_fvorite = (CheckBox) findViewById(R.id.tv_info_fvorite);
		tv_info_fvorite.setTypeface(typeFace);
		Drawable drawable_like = getResources().getDrawable(
				R.drawable.ic_fvorite);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon has no size.
		drawable_like.setBounds(0, 0,
				DensityUtils.dp2px(context, 14),
				DensityUtils.dp2px(context, 12));
		tv_info_fvorite.setCompoundDrawables(drawable_like, null, null, null);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_status.setTypeface(typeFace);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_num.setTypeface(typeFace);
		tv_next_name = (TextView) findViewById(R.id.tv_next_name);
		tv_next_name.setTypeface(typeFace);
		tv_next_show = (TextView) findViewById(R.id.tv_next_show);
		tv_next_show.setTypeface(typeFace);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		rl_next = (RelativeLayout) findViewById(R.id.rl_next);

		lv_img = (ListView) findViewById(R.id.lv_img);
		lv_info = (ListView) findViewById(R.id.lv_info);
		lv_status = (ListView) findViewById(R.id.lv_status);
		lv_next = (ListView) findViewById(R.id.lv_next);
		// These lists never get touches of their own, because dispatchTouchEvent below returns
		// without passing events on; all their movement comes from smoothScrollBy and
		// smoothScrollToPositionFromTop.
		lv_img.setEnabled(false);
		lv_info.setEnabled(false);
		lv_status.setEnabled(false);
		lv_next.setEnabled(false);
		// Stays hidden until a downward pull at the top of the list.
		ll_oldShow.setVisibility(GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_img
				.getLayoutParams();
		// Screen width divided by 1.26, so a 1080-px-wide screen gives an 857-px image row area.
		params.height = (int) (((AppContext) context.getApplicationContext())
				.phoneInfo.getScreenWidth() / 1.26);
		params.width = ((AppContext) context.getApplicationContext())
				.phoneInfo.getScreenWidth();
		lv_img.setLayoutParams(params);
		// Kept for the release logic, which compares it with how far the first image row has been
		// scrolled off the top.
		lv_img_height = (int) (((AppContext) context.getApplicationContext())
				.phoneInfo.getScreenWidth() / 1.26);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) rl_info
				.getLayoutParams();
		// Screen width divided by 1.87, so 1080 px gives 577 px.
		params2.height = (int) (((AppContext) context.getApplicationContext())
				.phoneInfo.getScreenWidth() / 1.87);
		params2.width = ((AppContext) context.getApplicationContext())
				.phoneInfo.getScreenWidth();
		rl_info.setLayoutParams(params2);
		refreshValue = DensityUtils.dp2px(context, 20);
		moveInfo = 1.4841269f;
		// Info area height over 40 dp; on a 1080-px screen at density 3 this is 577.5 / 120 ≈
		// 4.81, so a 100-px image scroll moves the status list about 20 px.
		moveStatus = (float) (((AppContext) context.getApplicationContext())
				.phoneInfo.getScreenWidth()
				/ 1.87 / DensityUtils.dp2px(context, 40));
		// lv_next has no height until it is laid out, so moveNext and lv_next_height are set here
		// and recomputed on every later layout pass; dataAdatper reads lv_next_height, so calling
		// it before the first layout hands the adapters 0.
		ViewTreeObserver vto = lv_next.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				moveNext = (float) (((AppContext) context
						.getApplicationContext()).phoneInfo
						.getScreenWidth()
						/ 1.87 / lv_next.getHeight());
				lv_next_height = lv_next.getHeight();
			}
		});

	}

	/**
	 * Takes the given list as the shared data list without copying it; each adapter below gets the
	 * same reference, so in-place changes show in all four lists after a notify.
	 */
	public void dataAdatper(List<JsonShow.ShowList> showList) {
		lv_img.setBackgroundColor(getResources().getColor(R.color.colorGreen));
		rl_info.setBackgroundColor(getResources()
				.getColor(R.color.colorOrange));
		lv_status.setBackgroundColor(getResources().getColor(R.color.colorRed));
		lv_next.setBackgroundColor(getResources().getColor(
				R.color.colorLightBlue));
		this.showList = showList;
		// Mode 0, 1 and 2 pick the layout for the info, status and next lists; the field ends up
		// holding only lv_next's adapter.
		adapterBackGroud = new ItemBackGroud(getContext(), this.showList, 0,
				lv_next_height);
		lv_info.setAdapter(adapterBackGroud);
		adapterBackGroud = new ItemBackGroud(getContext(), this.showList, 1,
				lv_next_height);
		lv_status.setAdapter(adapterBackGroud);
		adapterBackGroud = new ItemBackGroud(getContext(), this.showList, 2,
				lv_next_height);
		lv_next.setAdapter(adapterBackGroud);
		adapterImg = new ItemImg(getContext(), this.showList);
		lv_img.setAdapter(adapterImg);
		// Only the image list reports scrolling, and it alone drives the load-more check.
		lv_img.setOnScrollListener(new ScrollListener());
		textAdatper(0);
	}

	/**
	 * Replaces the contents without replacing the list object, so the adapters keep pointing at
	 * it; nowItem must still be a valid index in the new data.
	 */
	public void upDateAdapter(List<JsonShow.ShowList> showList) {
		this.showList.clear();
		this.showList.addAll(showList);
		// adapterBackGroud holds only lv_next's adapter; the info and status lists are told too
		((ItemBackGroud) lv_info.getAdapter()).notifyDataSetChanged();
		((ItemBackGroud) lv_status.getAdapter()).notifyDataSetChanged();
		adapterBackGroud.notifyDataSetChanged();
		adapterImg.notifyDataSetChanged();
		tv_info_fvorite.setText(showList.get(nowItem).vote_count);
		if (showList.get(nowItem).user_attention == 0) {
			tv_info_fvorite.setChecked(false);
		} else {
			tv_info_fvorite.setChecked(true);
		}
	}

	/**
	 * Appends a further page to the shared list and refreshes all adapters; nowItem and the labels
	 * are left alone.
	 */
	public void dataUpdate(List<JsonShow.ShowList> showList) {
		this.showList.addAll(showList);
		// adapterBackGroud holds only lv_next's adapter; the info and status lists are told too
		((ItemBackGroud) lv_info.getAdapter()).notifyDataSetChanged();
		((ItemBackGroud) lv_status.getAdapter()).notifyDataSetChanged();
		adapterBackGroud.notifyDataSetChanged();
		adapterImg.notifyDataSetChanged();
	}

	/**
	 * Null until dataAdatper has run.
	 */
	public JsonShow.ShowList getCurrentViewData() {
		return showList != null ? showList.get(nowItem) : null;
	}

	/**
	 * Does nothing when position is past the end. Status "0", "1" and "2" map to string resources,
	 * "10" is live and shows the viewer count (an empty count reads as 0), and any other value
	 * gets the fourth status text. The next-show labels use position + 1, so with three shows and
	 * position 2 they read noMore.
	 */
	private void textAdatper(int position) {
		if (showList != null && showList.size() > position) {
			tv_info_time.setText(showList.get(position).show_time);
			tv_info_name.setText(showList.get(position).show_people);
			tv_info_address.setText(showList.get(position).show_place);
			tv_info_show.setText(showList.get(position).show_name);
			tv_info_fvorite.setText(showList.get(position).vote_count);
			if (showList.get(position).user_attention == 0) {
				tv_info_fvorite.setChecked(false);
			} else {
				tv_info_fvorite.setChecked(true);
			}
			tv_num.setVisibility(GONE);
			if (showList.get(position).show_status.equals("0")) {
				tv_status.setText(R.string.ticket_status_1);
			} else if (showList.get(position).show_status.equals("1")) {
				tv_status.setText(R.string.ticket_status_2);
			}else if (showList.get(position).show_status.equals("2")) {
				tv_status.setText(R.string.ticket_status_4);
			} else if (showList.get(position).show_status.equals("10")) {
				tv_num.setVisibility(VISIBLE);
				tv_status.setText("On Live 正在直播");
				if (TextUtils.isEmpty(showList.get(position).online_user_count)) {
					tv_num.setText("0人正在观看");
				} else {
					tv_num.setText(showList.get(position).online_user_count
							+ "人正在观看");
				}

			} else {
				tv_status.setText(R.string.ticket_status_3);
			}
			if (position + 1 < showList.size()) {
				tv_next_name.setText(showList.get(position + 1).show_people);
				tv_next_show.setText(showList.get(position + 1).show_name);
			} else {
				tv_next_name.setText(R.string.noMore);
				tv_next_show.setText("");
			}
		}
	}

	// Scrolls the four lists together and turns taps into clicks on their regions
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false on the down event means the rest of that gesture is not delivered here
		// either.
		if (showList == null) {
			return false;
		} else {
			int y = (int) event.getY();
			int x = (int) event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = y;
				xDown = x;
				yDownClick = y;
				startDownTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				// Distance since the previous event scaled down by 1.87; a 187-px upward drag
				// scrolls the image list 100 px and the info list 100 / 1.484 ≈ 67 px.
				int scrollY = (int) ((yDown - y) / 1.87f);
				yDown = y;
				lv_img.smoothScrollBy(scrollY, 0);
				lv_info.smoothScrollBy((int) (scrollY / moveInfo), 0);
				lv_status.smoothScrollBy((int) (scrollY / moveStatus), 0);
				lv_next.smoothScrollBy((int) (scrollY / moveNext), 0);
				// Past 10 px of travel, dragging up always hides the header, while dragging down
				// hides it only when the list is not at the very top.
				if (Math.abs(yDownClick - y) > 10) {
					if (yDownClick > y) {
						ll_oldShow.setVisibility(GONE);
					} else {
						int top = getLvScrollY();
						if (top > 0) {
							ll_oldShow.setVisibility(GONE);
						}
					}
				}

				break;
			case MotionEvent.ACTION_UP:
				endUpTime = System.currentTimeMillis();
				long time = endUpTime - startDownTime;
				// A tap inside the header's area, measured from this view's top-left, snaps back
				// and reports the header; the header is hidden only when a callback is set.
				if (Math.abs(yDownClick - y) < 10
						&& ll_oldShow.getVisibility() == VISIBLE
						&& y < ll_oldShow.getHeight()
						&& x < ll_oldShow.getWidth()) {
					int position = nowItem;
					lv_img.smoothScrollToPositionFromTop(position, 0);
					lv_next.smoothScrollToPositionFromTop(position, 0);
					lv_status.smoothScrollToPositionFromTop(position, 0);
					lv_info.smoothScrollToPositionFromTop(position, 0);
					if (clickShowOldCallback != null) {
						ll_oldShow.setVisibility(GONE);
						clickShowOldCallback.onClick(ll_oldShow);
					}
				} else if (Math.abs(yDownClick - y) < 10) {
					// getLocationInWindow gives window coordinates while event x and y are local,
					// so 48 dp plus the status bar height is taken off the window y; the hit test
					// matches only when this view starts that far down the window.
					int[] location = new int[2];
					tv_info_fvorite.getLocationInWindow(location);
					if (y > location[1]
							- DensityUtils.dp2px(getContext(), 48)
							- AppContext.appContext.statusBarHeight
							&& y < location[1]
									- DensityUtils.dp2px(getContext(), 48)
									- AppContext.appContext.statusBarHeight
									+ tv_info_fvorite.getHeight()
							&& x < location[0] + tv_info_fvorite.getWidth()
							&& x > location[0]) {
						int position = nowItem;
						lv_img.smoothScrollToPositionFromTop(position, 0);
						lv_next.smoothScrollToPositionFromTop(position, 0);
						lv_status.smoothScrollToPositionFromTop(position, 0);
						lv_info.smoothScrollToPositionFromTop(position, 0);

						// 点击喜欢
						if (clickFollowCallback != null && showList != null&&showList.size()>nowItem) {
							clickFollowCallback.onClick(tv_info_fvorite,
									showList.get(nowItem).show_id);
						}

					} else {
						int[] location2 = new int[2];
						rl_next.getLocationInWindow(location2);
						// A tap anywhere below the top of rl_next, converted with the same offset,
						// moves to the next show; on the last show it does nothing.
						if (y > location2[1]
								- DensityUtils.dp2px(getContext(), 48)
								- AppContext.appContext.statusBarHeight) {
							// 点下一场演出
							if (nowItem != showList.size() - 1) {
								nowItem++;
								int position = nowItem;
								lv_img.smoothScrollToPositionFromTop(position,
										0, 100);
								lv_next.smoothScrollToPositionFromTop(position,
										0, 100);
								lv_status.smoothScrollToPositionFromTop(
										position, 0, 100);
								lv_info.smoothScrollToPositionFromTop(position,
										0, 100);
								textAdatper(position);
							}
						} else {
							// 点击演出适配器
							int position = nowItem;
							lv_img.smoothScrollToPositionFromTop(position, 0);
							lv_next.smoothScrollToPositionFromTop(position, 0);
							lv_status.smoothScrollToPositionFromTop(position, 0);
							lv_info.smoothScrollToPositionFromTop(position, 0);
							if (ll_oldShow.getVisibility() == VISIBLE) {
								ll_oldShow.setVisibility(GONE);
							} else {
								if (showList != null && showList.size()>nowItem){
									clickCallback.onClick(
											showList.get(nowItem).show_id,
											showList.get(nowItem).is_live);
								}

							}
						}
					}
				} else {
					// Upward swipe. A drag of under 20 dp that took 300 ms or more snaps back, and
					// anything else advances one show, so a 15-px drag in 200 ms advances while
					// the same drag over 500 ms snaps back.
					if (yDownClick > y) {
						if (getItemTop() < refreshValue && time >= 300) {
							int position = nowItem;
							lv_img.smoothScrollToPositionFromTop(position, 0,
									100);
							lv_next.smoothScrollToPositionFromTop(position, 0,
									100);
							lv_status.smoothScrollToPositionFromTop(position,
									0, 100);
							lv_info.smoothScrollToPositionFromTop(position, 0,
									100);
						} else {
							if (nowItem == showList.size() - 1) {

							} else {
								nowItem++;
								int position = nowItem;
								lv_img.smoothScrollToPositionFromTop(position,
										0, 100);
								lv_next.smoothScrollToPositionFromTop(position,
										0, 100);
								lv_status.smoothScrollToPositionFromTop(
										position, 0, 100);
								lv_info.smoothScrollToPositionFromTop(position,
										0, 100);
								textAdatper(position);
							}
						}

					} else {
						// Downward swipe. Away from the top, lv_img_height minus getItemTop is how
						// much of the row above has come into view; under 20 dp with a slow drag
						// it snaps back, otherwise it steps back one show unless already at index
						// 0.
						int top = getLvScrollY();
						if (top > 0) {
							if (lv_img_height - getItemTop() < refreshValue
									&& time >= 300) {
								int position = nowItem;
								lv_img.smoothScrollToPositionFromTop(position,
										0, 100);
								lv_next.smoothScrollToPositionFromTop(position,
										0, 100);
								lv_status.smoothScrollToPositionFromTop(
										position, 0, 100);
								lv_info.smoothScrollToPositionFromTop(position,
										0, 100);
							} else {
								if (nowItem == 0) {

								} else {
									nowItem--;
									int position = nowItem;
									lv_img.smoothScrollToPositionFromTop(
											position, 0, 100);
									lv_next.smoothScrollToPositionFromTop(
											position, 0, 100);
									lv_status.smoothScrollToPositionFromTop(
											position, 0, 100);
									lv_info.smoothScrollToPositionFromTop(
											position, 0, 100);
									textAdatper(position);
								}
							}

						} else if (top == 0) {
							if (isShowOld) {
								ll_oldShow.setVisibility(VISIBLE);
							} else {
								ll_oldShow.setVisibility(GONE);
							}

						}

					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture realigns every list to the current show.
				int position = nowItem;
				lv_img.smoothScrollToPositionFromTop(position, 0);
				lv_next.smoothScrollToPositionFromTop(position, 0);
				lv_status.smoothScrollToPositionFromTop(position, 0);
				lv_info.smoothScrollToPositionFromTop(position, 0);
				break;
			}
			// Consumes every event once data is present, which is why no child view handles
			// touches.
			return true;
		}
	}

	/**
	 * Approximate total scroll of the image list, taken as nowItem full rows minus the first
	 * child's top. With nowItem 2, rows of 857 px and top 0 it gives 1714; at item 0 with top 0 it
	 * gives 0, which the touch code treats as the very top.
	 */
	private int getLvScrollY() {
		int itemTop = 0;
		View c = lv_img.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = nowItem;
			int top = c.getTop();
			itemTop = -top + c.getHeight() * firstVisiblePosition;
		}
		return itemTop;
	}

	/**
	 * Pixels of the first visible image row hidden above the list top, or 0 when the list has no
	 * children.
	 */
	private int getItemTop() {
		View c = lv_img.getChildAt(0);
		if (c != null) {
			return -c.getTop();
		}
		return 0;
	}

	public void setIsShowOld(boolean isShow) {
		isShowOld = isShow;
	}

	public interface ClickCallback {
		/**
		 * Receives show_id and is_live of the show at nowItem.
		 */
		void onClick(String showId, String isLive);
	}

	public interface ClickShowOldCallback {
		void onClick(View view);
	}

	public void setClickListener(ClickCallback callback) {
		this.clickCallback = callback;
	}

	public void setShowOldClickListener(ClickShowOldCallback callback) {
		this.clickShowOldCallback = callback;
	}

	public interface ClickFollowCallback {
		void onClick(CheckBox checkBox, String showId);
	}

	public void setClickFollowCallback(ClickFollowCallback callback) {
		this.clickFollowCallback = callback;
	}

	/**
	 * Prepends older shows: the given list gets the current items appended, and the shared list is
	 * then refilled from it, so old [a, b] and current [c, d] become [a, b, c, d]. The argument
	 * list is modified, and all adapters are rebuilt.
	 */
	public void adapterOldlist(List<JsonShow.ShowList> showLists) {
		showLists.addAll(showList);
		showList.clear();
		showList.addAll(showLists);
		dataAdatper(showList);

	}

	/**
	 * Flips the current show's attention flag and takes the vote count as given rather than
	 * computing it.
	 */
	public void updateLike(String num) {
		showList.get(nowItem).user_attention = showList.get(nowItem).user_attention == 1 ? 0
				: 1;
		showList.get(nowItem).vote_count = num;
		tv_info_fvorite.setText(num);
		if (showList.get(nowItem).user_attention == 0) {
			tv_info_fvorite.setChecked(false);
		} else {
			tv_info_fvorite.setChecked(true);
		}
	}

	/**
	 * Flips the attention flag and moves the count by one to match, so "12" unattended becomes
	 * "13" attended; vote_count has to parse as an int.
	 */
	public void updateLike() {
		showList.get(nowItem).user_attention = showList.get(nowItem).user_attention == 1 ? 0
				: 1;
		showList.get(nowItem).vote_count = showList.get(nowItem).user_attention == 1 ? String
				.valueOf(Integer.parseInt(showList.get(nowItem).vote_count) + 1)
				: String.valueOf(Integer
						.parseInt(showList.get(nowItem).vote_count) - 1);
		tv_info_fvorite.setText(showList.get(nowItem).vote_count);
		if (showList.get(nowItem).user_attention == 0) {
			tv_info_fvorite.setChecked(false);
		} else {
			tv_info_fvorite.setChecked(true);
		}
	}

	/**
	 * An empty status is ignored; otherwise the current show's status is stored and the label
	 * mapped as in textAdatper.
	 */
	public void updateStatus(String status) {
		if (TextUtils.isEmpty(status)) {
			return;
		}
		showList.get(nowItem).show_status = status;
		// tv_num keeps whatever it showed before.
		if (status.equals("0")) {
			tv_status.setText(R.string.ticket_status_1);
		} else if (status.equals("1")) {
			tv_status.setText(R.string.ticket_status_2);
		}else if (status.equals("2")) {
			tv_status.setText(R.string.ticket_status_4);
		} else if (status.equals("10")) {
			tv_status.setText("On Live 正在直播");
		} else {
			tv_status.setText(R.string.ticket_status_3);
		}
	}

	/**
	 * Changes only the count; the attention flag and checked state stay as they are.
	 */
	public void updateNum(String num) {
		showList.get(nowItem).vote_count = num;
		tv_info_fvorite.setText(num);
	}

	private class ScrollListener implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires whenever the last image row is visible, and onScroll keeps arriving while it
			// stays in view, so the listener can be called more than once for the same end of the
			// list.
			int lastItemid = lv_img.getLastVisiblePosition();
			if ((lastItemid + 1) == totalItemCount) {
				listViewListener.onListView();
			}
		}
	}

	/**
	 * Needs to be set before dataAdatper attaches the scroll listener, since onScroll calls it
	 * without a null check.
	 */
	public void setListViewListener(ListViewListener listener) {
		this.listViewListener = listener;
	}

	public interface ListViewListener {
		public void onListView();
	}
}
