/*
 * Shows the seat map of one area of a show and lets the user pick seats into a selection shared
 * through static members of RegionSelectionSeatActivity with the ticket list and other areas. Each
 * onResume requests the area's seats, pads the grid with four empty rows on top, and turns each
 * entry into a Seat plus a condition code (0 gap, 1 available, 2 sold, 3 chosen). It hands these
 * to the SeatView with the remaining quota, then marks as chosen the seats of this area already
 * held in seatMarks. Seat clicks add or remove SeatMark entries, and removals from the shared
 * ticket list come back through adapter callbacks to free seats on the map. The order button is
 * enabled or disabled from the selection count at each change, and opens the order form.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.SelectTickListAdapter;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.JsonSeatInfo;
import com.jalterel.yanguang.seat.OnSeatClickListener;
import com.jalterel.yanguang.seat.SSThumView;
import com.jalterel.yanguang.seat.Seat;
import com.jalterel.yanguang.seat.SeatInfo;
import com.jalterel.yanguang.seat.SeatView;

import java.util.ArrayList;

/***
 * @Description: 座位图
 */
public class SeatActivity extends BaseActivity {

    /**
     * Row count after the four padding rows are inserted, so it is always at least four more than
     * the rows the server sent.
     */
    private int ROW;
    /**
     * Column count, taken from the first row after padding, which has the same length as the first
     * row the server sent.
     */
    private int EACH_ROW_COUNT;
    private SeatView mSSView;
    private SSThumView mSSThumView;
    private ArrayList<SeatInfo> list_seatInfos;
    /**
     * One list of condition codes per row, parallel to list_seatInfos and indexed like the padded
     * server grid.
     */
    private ArrayList<ArrayList<Integer>> list_seat_conditions;
    private ImageView imageView;
    private String showid, areaid, time, showname;
    /**
     * Tracks whether the selected-ticket popup is shown; flipped only by
     * showOrHiddenSelectTickList.
     */
    private boolean isOpen = false;
    private GridView gridview;
    private TextView tv_num;
    private LinearLayout ll_pop, ll_bottom;
    private ListView listView_tickInfor;
    private Button btn_statement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat);
    }

    @Override
    protected void initHeaderView(View headerView) {
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.selection_region);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        showid = intent.getStringExtra("showid");
        areaid = intent.getStringExtra("areaid");
        time = intent.getStringExtra("time");
        showname = intent.getStringExtra("showname");

        imageView = (ImageView) findViewById(R.id.imageView);
        tv_num = (TextView) findViewById(R.id.tv_num);
        // Shows the size of the whole shared selection, which may include seats of other areas.
        tv_num.setText(RegionSelectionSeatActivity.seatMarks.size() + "");
        ll_pop = (LinearLayout) findViewById(R.id.ll_pop);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        btn_statement = (Button) findViewById(R.id.btn_statement);
        btn_statement.setTextColor(Color.WHITE);

        mSSView = (SeatView) findViewById(R.id.mSSView);
        mSSThumView = (SSThumView) findViewById(R.id.ss_ssthumview);
        gridview = (GridView) findViewById(R.id.gridview);
        // Legend and ticket list reuse adapters held statically by RegionSelectionSeatActivity, so
        // this screen shows the same data as that one.
        gridview.setAdapter(RegionSelectionSeatActivity.pricelegendAdapter);

        listView_tickInfor = (ListView) findViewById(R.id.listView_tickInfor);
        listView_tickInfor.setAdapter(RegionSelectionSeatActivity.mAdapter);

        //mAdapter里 item的数量改变监听事件
        RegionSelectionSeatActivity.mAdapter.setOnItemCountListener(new SelectTickListAdapter.ItemCountListener() {
            @Override
            public void onItemCountChange(int itemCount) {
                // Any item in the shared ticket list enables the order button; an empty list greys
                // it out and disables it.
                if (itemCount > 0) {
                    btn_statement.setBackgroundColor(getResources().getColor
                            (R.color.colorDarkOrange));
                    btn_statement.setEnabled(true);
                } else {
                    btn_statement.setBackgroundColor(getResources().getColor
                            (R.color.colorTabline));
                    btn_statement.setEnabled(false);
                }
            }
        });

        // Applies the same rule once at start, because the listener only fires on later count
        // changes.
        if (RegionSelectionSeatActivity.mAdapter.getCount() > 0) {
            btn_statement.setBackgroundColor(getResources().getColor
                    (R.color.colorDarkOrange));
            btn_statement.setEnabled(true);
        } else {
            btn_statement.setBackgroundColor(getResources().getColor
                    (R.color.colorTabline));
            btn_statement.setEnabled(false);
        }

        //移除item的回调
        RegionSelectionSeatActivity.mAdapter.setItemRemoveListener(new SelectTickListAdapter.ItemRemoveListener() {
            @Override
            public void onItemRemove(int position, int y, int x) {
                tv_num.setText(RegionSelectionSeatActivity.seatMarks.size() + "");
                // y and x are the padded row and column of the removed seat, which may be of another
                // area (the list holds them all): only a chosen seat of this area that no remaining
                // mark of this area holds goes back to available. The remaining quota grows by one.
                ArrayList<ArrayList<Integer>> mconditions = SeatView
                        .getSeatConditions(mSSView);
                // Checks bounds first because y and x may come from another area whose grid is
                // larger; only code 3 counts as a chosen seat here.
                boolean ours = y < mconditions.size() && x < mconditions.get(y).size() && mconditions.get(y).get(x) == 3;
                for (RegionSelectionSeatActivity.SeatMark mark : RegionSelectionSeatActivity.seatMarks)
                    ours = ours && !(mark.areaid.equals(areaid) && mark.x == x && mark.y == y);
                // 1: 可选
                if (ours) mconditions.get(y).set(x, 1);
                SeatView.setRefresh(mSSView, true);
                mSSView.postInvalidate();
                // Gives the map back one seat of quota for each removal, whatever area the removed
                // seat belonged to.
                mSSView.setImaxPay(mSSView.getImaxPay() + 1);
                // Hides the popup once nothing is selected, since the list it shows would be
                // empty.
                if (RegionSelectionSeatActivity.seatMarks.size() == 0) {
                    ll_pop.setVisibility(View.GONE);
                    ll_bottom.setFocusable(true);
                }
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    /**
     * Rebuilds both seat lists from scratch on each call, so repeated calls from onResume do not
     * append to old rows.
     */
    protected void getData(boolean mark) {
        list_seatInfos = new ArrayList<SeatInfo>();
        list_seat_conditions = new ArrayList<ArrayList<Integer>>();
        ApiStart.getSeatList(showid, areaid, new RestCallback<JsonSeatInfo>(
                this) {
            @Override
            public void onSuccessCallback(JsonSeatInfo response, boolean isFromCache) {
                // The stage direction must parse as an integer or parseInt throws; values outside
                // 1 to 8 leave the arrow image unchanged.
                switch (Integer.parseInt(response.stage_direction)) {
                    case 1:
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_1));
                        break;
                    case 2:
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_2));
                        break;
                    case 3:
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_3));
                        break;
                    case 4:
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_4));
                        break;
                    case 5:
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_5));
                        break;
                    case 6:
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_6));
                        break;
                    case 7:
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_7));
                        break;
                    case 8:
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_8));
                        break;
                }
                // Needs at least one row in the response; the padding rows get as many entries as
                // the first row has.
                int rownum = response.seatinfo.get(0).size();
                ArrayList<JsonSeatInfo.SeatInfo> seat = new ArrayList<>();
                for (int i = 0; i < rownum; i++) {
                    seat.add(null);
                }
                // 在顶部插入四行空座位
                response.seatinfo.add(0, seat);
                response.seatinfo.add(1, seat);
                response.seatinfo.add(2, seat);
                response.seatinfo.add(3, seat);


                // Sizes are read after padding, so setSeatInfo walks the padding rows too and
                // turns them into gaps.
                ROW = response.seatinfo.size();
                EACH_ROW_COUNT = response.seatinfo.get(0).size();
                setSeatInfo(response);
                // The view is given three more rows than the data holds, and the seats still free
                // to pick: for a quota of 6 with 2 seats already marked, 4.
                mSSView.init(EACH_ROW_COUNT, ROW + 3, list_seatInfos,
                        list_seat_conditions, mSSThumView, ShowActivity.quota - RegionSelectionSeatActivity.seatMarks.size(), response);
                mSSView.setOnSeatClickListener(new OnSeatClickListener() {

                    @Override
                    public boolean onSeatSelected(int column_num, int row_num,
                                                  boolean state) {
                        //选中座位之后的处理
                        if (RegionSelectionSeatActivity.seatMarks.size() <= ShowActivity.quota) {
                            // row_num and column_num index the padded grid, so the stored seatInfo
                            // is the raw server entry at that place.
                            RegionSelectionSeatActivity.SeatMark seatMark = new RegionSelectionSeatActivity.SeatMark();
                            seatMark.areaid = areaid;
                            seatMark.x = column_num;
                            seatMark.y = row_num;
                            seatMark.area_name = response.area_name;
                            seatMark.seatInfo = response.seatinfo.get(row_num).get(column_num);
                            RegionSelectionSeatActivity.seatMarks.add(seatMark);
                            tv_num.setText(RegionSelectionSeatActivity.seatMarks.size() + "");
                        }

                        // The ticket list reads seatMarks, so it is redrawn after each change to
                        // them.
                        RegionSelectionSeatActivity.mAdapter.notifyDataSetChanged();
                        if (RegionSelectionSeatActivity.seatMarks.size() > 0) {
                            btn_statement.setBackgroundColor(getResources().getColor
                                    (R.color.colorDarkOrange));
                            btn_statement.setEnabled(true);
                        } else {
                            btn_statement.setBackgroundColor(getResources().getColor
                                    (R.color.colorTabline));
                            btn_statement.setEnabled(false);
                        }

                        // Both handlers return false whatever they did with seatMarks.
                        return false;
                    }

                    @Override
                    public boolean onSeatDeselected(int column_num, int row_num,
                                                    boolean state) {
                        //取消选中座位之后的处理
                        for (int i = 0; i < RegionSelectionSeatActivity.seatMarks.size(); i++) {
                            if (RegionSelectionSeatActivity.seatMarks.get(i).areaid.equals(areaid)) {
                                if (RegionSelectionSeatActivity.seatMarks.get(i).y == row_num) {
                                    if (RegionSelectionSeatActivity.seatMarks.get(i).x == column_num) {
                                        RegionSelectionSeatActivity.seatMarks.remove(i);
                                        tv_num.setText(RegionSelectionSeatActivity.seatMarks.size() + "");
                                    }
                                }
                            }
                        }
                        RegionSelectionSeatActivity.mAdapter.notifyDataSetChanged();
                        if (RegionSelectionSeatActivity.seatMarks.size() > 0) {
                            btn_statement.setBackgroundColor(getResources().getColor
                                    (R.color.colorDarkOrange));
                            btn_statement.setEnabled(true);
                        } else {
                            btn_statement.setBackgroundColor(getResources().getColor
                                    (R.color.colorTabline));
                            btn_statement.setEnabled(false);
                        }
                        return false;
                    }

                    @Override
                    public void onSelectionCleared() {
                        //清空选择之后的处理
                    }
                });
                // Runs after init so the chosen marks overwrite the codes the view was given.
                setSeatChoosed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_option:
                gridview.setVisibility(gridview.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
                break;
            case R.id.rl_shop:
                showOrHiddenSelectTickList();
                break;
            // Passes show name and time in a Bundle and the show id as a separate extra; the seats
            // themselves stay in the static seatMarks.
            case R.id.btn_statement:
                Intent intent = new Intent();
                intent.setClass(this, FillinOrderNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("showname", showname);
                bundle.putString("time", time);
                intent.putExtra("show_id", showid);
                intent.putExtras(bundle);
                openActivity(FillinOrderNewActivity.class, intent);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Expects every server row to have at least EACH_ROW_COUNT entries, or get(j) throws.
     */
    private void setSeatInfo(JsonSeatInfo response) {
        for (int i = 0; i < ROW; i++) {
            SeatInfo mSeatInfo = new SeatInfo();
            ArrayList<Seat> mSeatList = new ArrayList<Seat>();
            ArrayList<Integer> mConditionList = new ArrayList<Integer>();
            for (int j = 0; j < EACH_ROW_COUNT; j++) {
                Seat mSeat = new Seat();
                // A null entry is a gap, either from padding or from the server, and gets the
                // placeholder number Z.
                if (response.seatinfo.get(i).get(j) == null) {
                    mSeat.setN("Z");
                    // 0: 空位
                    mConditionList.add(0);
                } else {
                    // The seat number shown is the column index minus two: column 5 gets "3",
                    // column 2 gets "0".
                    mSeat.setN(String.valueOf(j - 2));
                    // The status s must parse as an integer; 0 means available and any other value
                    // is treated as sold.
                    if (Integer.valueOf(response.seatinfo.get(i).get(j).s) == 0) {
                        // 1: 可选
                        mConditionList.add(1);
                    } else {
                        // 2: 已售
                        mConditionList.add(2);
                    }
                }
                // No seat is marked damaged or as a paired seat in this conversion.
                mSeat.setDamagedFlg("");
                mSeat.setLoveInd("0");
                mSeatList.add(mSeat);
            }
            // Rows are numbered from 1 in grid order, so the first padding row is 1 and server row
            // 0 is 5.
            mSeatInfo.setDesc(String.valueOf(i + 1));
            mSeatInfo.setRow(String.valueOf(i + 1));
            mSeatInfo.setSeatList(mSeatList);
            list_seatInfos.add(mSeatInfo);
            list_seat_conditions.add(mConditionList);
        }
    }

    /***
     * 弹出或者收起 已选票务list
     */
    private void showOrHiddenSelectTickList() {
        // Does nothing while the selection is empty, so the popup cannot be opened with no tickets
        // in it.
        if (RegionSelectionSeatActivity.seatMarks.size() != 0) {
            if (!isOpen) {
                ll_pop.setVisibility(View.VISIBLE);
                ll_bottom.setFocusable(false);
            } else {
                ll_pop.setVisibility(View.GONE);
                ll_bottom.setFocusable(true);
            }
            // Flipped only after a real toggle, so isOpen stays in step with ll_pop's visibility
            // here.
            isOpen = !isOpen;
        }

    }

    private void setSeatChoosed() {

        for (int i = 0; i < RegionSelectionSeatActivity.seatMarks.size(); i++) {
            // Marks of other areas are skipped because their row and column refer to a different
            // grid.
            if (RegionSelectionSeatActivity.seatMarks.get(i).areaid.equals(areaid)) {
                ArrayList<ArrayList<Integer>> mconditions = SeatView
                        .getSeatConditions(mSSView);
                // Reads the grid from the view, not list_seat_conditions, and needs each stored y
                // and x to lie inside it.
                ArrayList<Integer> mconditionList = mconditions.get(RegionSelectionSeatActivity.seatMarks.get(i).y);
                // 3: 已选
                mconditionList.set(RegionSelectionSeatActivity.seatMarks.get(i).x, 3);
            }
        }
        // Sets the refresh flag before postInvalidate so the view redraws with the new codes.
        SeatView.setRefresh(mSSView, true);
        mSSView.postInvalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The seat map is requested again on each resume, so picks made on other screens show up.
        getData(true);
        if (RegionSelectionSeatActivity.mAdapter.getCount() > 0) {
            btn_statement.setBackgroundColor(getResources().getColor
                    (R.color.colorDarkOrange));
            btn_statement.setEnabled(true);
        } else {
            btn_statement.setBackgroundColor(getResources().getColor
                    (R.color.colorTabline));
            btn_statement.setEnabled(false);
        }
        // Redraws the shared list and count in case the selection changed while this screen was
        // hidden.
        RegionSelectionSeatActivity.mAdapter.notifyDataSetChanged();
        tv_num.setText(RegionSelectionSeatActivity.seatMarks.size() + "");
    }
}
