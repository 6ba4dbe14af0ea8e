/*
 * Shows one show's venue as a tappable area map and keeps a count of the seats already chosen.
 * getData fetches the region data, and setRegionMap turns each area's coordinate string into a
 * PathUnit polygon. It then loads the overview image through Fresco into a DataAdapter, which
 * draws onto iv_sv and is handed to the map view. Tapping an area that is not sold out opens
 * SeatActivity for that area. Chosen seats sit in the static seatMarks list behind the static
 * mAdapter, and onResume rebinds this screen's listener and redraws the checkout button and count
 * from it.
 */
package com.jalterel.yanguang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.adapter.DataAdapter;
import com.jalterel.yanguang.adapter.PricelegendAdapter;
import com.jalterel.yanguang.adapter.SelectTickListAdapter;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.bean.JsonRegionMap;
import com.jalterel.yanguang.bean.JsonSeatInfo;
import com.jalterel.yanguang.bean.PathUnit;
import com.jalterel.yanguang.view.InDoorSurfaceView;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 座位列表区域
 */
public class RegionSelectionSeatActivity extends BaseActivity {

    /**
     * Copied from the launching intent in initView; getStringExtra gives null for any extra that
     * is absent.
     */
    private String show_id, time, showname, weekofdate;
    private TextView tv_num;
    private InDoorSurfaceView regionMap;//地图
    private ImageView iv_sv;//底图
    /**
     * One PathUnit per area, appended by getOperationList; nothing in this class clears it.
     */
    private List<PathUnit> unitList = new ArrayList<>();
    private DataAdapter adapter = new DataAdapter();
    private GridView gridview;//图例
    private ImageView iv_option;
    private RelativeLayout rl_bottom;
    private LinearLayout ll_bottom;

    private RelativeLayout rl_shop;
    private LinearLayout ll_pop;  //已选列表布局
    private Button btn_statement; //结算
    /**
     * Flipped by showOrHiddenSelectTickList after each show or hide of ll_pop.
     */
    private boolean isOpen = false; //标记: false为关闭,true为打开
    private ListView listView_tickInfor;//票务信息列表
    /**
     * Public and static so code outside this activity can reach the same adapter, and so the same
     * selected-seat list.
     */
    public static SelectTickListAdapter mAdapter;
    /**
     * Selected seats; mAdapter is built over whatever list this field holds when initView runs.
     */
    public static ArrayList<SeatMark> seatMarks = new ArrayList<>();
    public static PricelegendAdapter pricelegendAdapter;
    private SelectTickListAdapter.ItemCountListener countListener; // SeatActivity replaces it on the shared mAdapter

    /**
     * One chosen seat: its x,y position, the area id and name it belongs to, the seat details, and
     * a sell flag.
     */
    public static class SeatMark {
        public boolean issell;
        public int x, y;
        public String areaid;
        public JsonSeatInfo.SeatInfo seatInfo;
        public String area_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings are applied before super.onCreate and before the content view is
        // set; the second keeps the screen on while the map is up.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_selectionseat);
    }

    @Override
    protected void initHeaderView(View headerView) {
        TextView tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.selection_region);
        ImageView iv_left = (ImageView) headerView.findViewById(R.id.iv_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_option: //点击右边的区域按钮
                gridview.setVisibility(gridview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.rl_shop: // 点击底部栏右边
                showOrHiddenSelectTickList();
                break;
            case R.id.btn_statement://底部栏结算
                // show_id goes in as a direct extra while showname and time go in through a
                // Bundle, and both end up in the same intent extras.
                Intent intent = new Intent();
                intent.setClass(RegionSelectionSeatActivity.this, FillinOrderNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("showname", showname);
                bundle.putString("time", time);
                intent.putExtra("show_id", show_id);
                intent.putExtras(bundle);
                openActivity(FillinOrderNewActivity.class,intent);
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        show_id = intent.getStringExtra("show_id");
        time = intent.getStringExtra("time");
        showname = intent.getStringExtra("showname");
        weekofdate = intent.getStringExtra("weekofdate");
        tv_num = (TextView) findViewById(R.id.tv_num);

        regionMap = (InDoorSurfaceView) findViewById(R.id.regionMap);
        iv_sv = (ImageView) findViewById(R.id.iv_sv);
        gridview = (GridView) findViewById(R.id.gridview);
        iv_option = (ImageView) findViewById(R.id.iv_option);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
        ll_pop = (LinearLayout) findViewById(R.id.ll_pop);
        btn_statement = (Button) findViewById(R.id.btn_statement);
        btn_statement.setTextColor(Color.WHITE);
        listView_tickInfor = (ListView) findViewById(R.id.listView_tickInfor);

        iv_option.setOnClickListener(this);
        rl_shop.setOnClickListener(this);

        mAdapter = new SelectTickListAdapter(this, seatMarks);
        // Kept in countListener so onResume can put it back on the shared adapter; for example a
        // count of 2 turns the button orange and enables it, and 0 turns it grey and disables it.
        mAdapter.setOnItemCountListener(countListener = new SelectTickListAdapter.ItemCountListener() {
            @Override
            public void onItemCountChange(int itemCount) {//可以立即刷新
                if (itemCount > 0) {
                    btn_statement.setBackgroundColor(getResources().getColor(R.color.colorDarkOrange));
                    btn_statement.setEnabled(true);
                } else {
                    btn_statement.setBackgroundColor(getResources().getColor(R.color.colorTabline));
                    btn_statement.setEnabled(false);
                }
            }
        });
        listView_tickInfor.setAdapter(mAdapter);

    }


    @Override
    protected void setListener() {
    }

    @Override
    protected void getData() {
        // The callback's super call runs before the map is built; isFromCache does not change what
        // is drawn.
        ApiStart.getRegionSeatInfor(show_id, new RestCallback<JsonRegionMap>(this) {
            @Override
            public void onSuccessCallback(JsonRegionMap response, boolean isFromCache) {
                super.onSuccessCallback(response, isFromCache);
                setRegionMap(response);//显示成功
            }
        });
    }

    /**
     * Polygons are built before the image is requested, so unitList is already full when the
     * bitmap callback hands it to the adapter; w and h must be integer strings such as "1080" and
     * "720", or Integer.parseInt throws NumberFormatException.
     */
    private void setRegionMap(JsonRegionMap response) {
        getOperationList(response.arealist);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(response.pandect_img))
                .setResizeOptions(new ResizeOptions(Integer.parseInt(response.w), Integer.parseInt(response.h)))
                .setProgressiveRenderingEnabled(true)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(
                imageRequest, this);

        DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // getResult can be null, in which case nothing is drawn and nothing is closed
                // here.
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    try {
                        CloseableImage image = imageReference.get();
                        // Only static bitmaps are used; any other decoded image type is ignored.
                        if (image != null && image instanceof CloseableStaticBitmap) {
                            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                            Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                            if (bitmap != null) {
                                // The bitmap is set first, then the polygons, then refreshData
                                // draws them onto the base ImageView.
                                adapter.setBmp(bitmap);
                                adapter.setList(unitList);
                                adapter.refreshData(iv_sv);
                            }

                        }
                    } finally {
                        // These run whether or not a bitmap was found: the data source and image
                        // reference are closed and the pipeline's memory caches are emptied.
                        dataSource.close();
                        CloseableReference.closeSafely(imageReference);
                        imagePipeline.clearMemoryCaches();
                    }
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // The failure cause is read and nothing else happens, so on failure the base image
                // stays undrawn.
                Throwable throwable = dataSource.getFailureCause();
            }
        };

        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, not
        // necessarily the main thread.
        dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());

        // The adapter is attached before its bitmap arrives; the image callback fills it in later.
        regionMap.setAdapter(adapter);
        regionMap.setOnClickMapListener(new InDoorSurfaceView.onClickMapListener() {
            @Override
            public void onClick(PathUnit region) {
                // A sell_status of "1" is treated as sold out and only shows a toast; sell_status
                // must be non-null or equals throws.
                if (region.sell_status.equals("1")) {
                    showToast("该区域已售完,请选择其他区域");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(RegionSelectionSeatActivity.this, SeatActivity.class);
                    // The key here is "showid", unlike the "show_id" key this activity reads from
                    // its own intent.
                    intent.putExtra("showid", show_id);
                    intent.putExtra("areaid", region.area_id);
                    intent.putExtra("time", time);
                    intent.putExtra("showname",showname);
                    openActivity(SeatActivity.class,intent);
                }
            }
        });

        // Static like mAdapter, so the price legend adapter is reachable from outside this
        // activity.
        pricelegendAdapter = new PricelegendAdapter(this, response.pricelegend);
        gridview.setAdapter(pricelegendAdapter);

    }

    /**
     * 坐标集合
     *
     * @param arealist
     */
    private void getOperationList(List<JsonRegionMap.AreaData> arealist) {
        // Areas are added in server order; a null arealist throws here.
        for (int i = 0; i < arealist.size(); i++) {
            JsonRegionMap.AreaData data = arealist.get(i);
            PathUnit unit = new PathUnit(getList(data), data.area_id, data.sell_status);
            unitList.add(unit);
        }
    }


    /**
     * Parses "x,y|x,y|..." into points: for example "10,20|30,40|bad" gives (10,20) and (30,40),
     * with "bad" skipped for having no comma. Only the first two numbers count, so "1,2,3" gives
     * (1,2), and a part such as "a,b" makes Float.parseFloat throw. With ratio 1 the coordinates
     * are kept unchanged, and a null xylist throws.
     */
    private List<PointF> getList(JsonRegionMap.AreaData data) {
        float ratio = 1f;
        List<PointF> list = new ArrayList<>();
        String xys = data.xylist;
        String[] xysArr = xys.split("\\|"); //每2个坐标
        for (int i = 0; i < xysArr.length; i++) {
            String xy = xysArr[i];
            if (xy == null) {
                continue;
            }
            if (xy.contains(",") == false) {
                continue;
            }
            String[] xyArr = xy.split(","); //每一个坐标
            if (xyArr == null || xyArr.length < 2) {
                continue;
            }
            float x = Float.parseFloat(xyArr[0]);
            float y = Float.parseFloat(xyArr[1]);
            list.add(new PointF(x * ratio, y * ratio));
        }
        return list;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the map view along with the activity.
        regionMap.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base image is made visible before the map's onResume receives it.
        iv_sv.setVisibility(View.VISIBLE);
        regionMap.onResume(iv_sv);

        // seatMarks may have changed while another screen was in front, so the button state and
        // count are rebuilt from it on every resume, and the list's listeners are this screen's again.
        mAdapter.setOnItemCountListener(countListener);
        mAdapter.setItemRemoveListener(null);
        if (mAdapter.getCount() > 0) {
            btn_statement.setBackgroundColor(getResources().getColor(R.color.colorDarkOrange));
            btn_statement.setEnabled(true);
        } else {
            btn_statement.setBackgroundColor(getResources().getColor(R.color.colorTabline));
            btn_statement.setEnabled(false);
        }
        mAdapter.notifyDataSetChanged();
        // Shows the size of the static list; for example three stored seats show "3".
        tv_num.setText("" + seatMarks.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The old list is emptied before the field is pointed at a fresh one, and mAdapter still
        // holds the emptied list until a later initView builds a new adapter.
        seatMarks.clear();
        seatMarks = new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Opening shows the selected-ticket list and makes the bottom bar non-focusable, and closing
     * reverses both; the flag flips after either branch.
     */
    private void showOrHiddenSelectTickList() {
        if (!isOpen) {//弹出列表
            ll_pop.setVisibility(View.VISIBLE);
            ll_bottom.setFocusable(false);
        } else {//收起
            ll_pop.setVisibility(View.GONE);
            ll_bottom.setFocusable(true);
        }
        isOpen = !isOpen;
    }
}
