/*
 * Shows one shipping address and lets the user view it, edit it, add a new one, make it the
 * default, delete it or, for an order, apply it as the delivery address. Intent extras read in
 * initView set the mode. isAdd or isChoose start a blank form; otherwise the passed addressInfo is
 * shown read-only, and isOrder turns the main button into the order-address change. BaseActivity's
 * setContentView runs initHeaderView, then initView, then setListener, so tv_title already exists
 * when initView retitles it. Region picks arrive through setCity, which writes ids and names into
 * addressInfo, and onClick later sends those together with the text fields to the ApiStart calls.
 */
package com.jalterel.yanguang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.api.ApiStart;
import com.jalterel.yanguang.api.RestCallback;
import com.jalterel.yanguang.app.AppManager;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.EventAddress;
import com.jalterel.yanguang.bean.JsonAddress;
import com.jalterel.yanguang.common.DialogUtil;
import com.jalterel.yanguang.common.MoblieUtil;
import com.jalterel.yanguang.dialog.AddressDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述:地址编辑<br>
 */
public class AddressDetailActivity extends BaseActivity implements
        View.OnLayoutChangeListener {

    private TextView tv_right, tv_address, tv_home, tv_title, tv_copyright;
    private EditText et_name, et_phone, et_address_, et_original, et_remarks;
    private Button btn_default, btn_delete;
    private LinearLayout ll_inner;
    /**
     * Server id of the shown address, copied from addressInfo in view mode; it stays null when
     * adding, and it is what delete and set-default send.
     */
    private String id;
    private ScrollView scrollView;
     /**
      * Read from the intent; in order mode it picks _morderaddress instead of morderaddress, with
      * the same arguments.
      */
     private boolean zhouBian;
    /**
     * 地址选择器
     */
    private AddressDialog mAddressDialog;
    //地址信息
    private JsonAddress.Addresslist addressInfo;
 /**
  * Only read when isOrder is set, and passed only to the order-address calls.
  */
 private String	order_id;
    /**
     * 已选
     */
    private boolean isChoose;
    /**
     * 新增
     */
    private boolean isAdd;
    /**
     * 判断是否是修改订单
     */
    private boolean isOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseActivity's one-argument override, which wraps the layout under the
        // header and then runs the init hooks, so nothing else is needed here.
        setContentView(R.layout.activity_addressdetail);

    }

    @Override
    protected void initHeaderView(View headerView) {
        // The header is inflated and handled before initView runs, so these views are ready when
        // initView changes the title and hides tv_right for add mode.
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.sendAddress);
        tv_right = (TextView) headerView.findViewById(R.id.tv_right);
        tv_right.setText(R.string.edit);
        tv_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        Intent intent =getIntent();
        zhouBian=intent.getBooleanExtra("zhouBian", false);
        isChoose = intent.getBooleanExtra("isChoose", false);
        isAdd = intent.getBooleanExtra("isAdd", false);
        isOrder = intent.getBooleanExtra("isOrder", false);
        btn_default = (Button) findViewById(R.id.btn_default);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        ll_inner = (LinearLayout) findViewById(R.id.ll_inner);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_copyright = (TextView) findViewById(R.id.tv_copyright);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address_ = (EditText) findViewById(R.id.et_address_);
        et_original = (EditText) findViewById(R.id.et_original);
        tv_address = (TextView) findViewById(R.id.tv_address);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        scrollView = (ScrollView) findViewById(R.id.sv);
        // A blank record is the default so that setCity has a target in add and choose modes; view
        // mode replaces it with the serialized record from the intent.
        addressInfo = new JsonAddress.Addresslist();
        // View mode: the fields start disabled and are filled from the passed record, and tv_right
        // later toggles them into editing.
        if (!isAdd && !isChoose) {
            addressInfo = (JsonAddress.Addresslist) intent.getSerializableExtra("addressInfo");
            et_name.setEnabled(false);
            et_phone.setEnabled(false);
            et_original.setEnabled(false);
            et_remarks.setEnabled(false);
            et_address_.setEnabled(false);
            tv_address.setEnabled(false);
            et_name.setText(addressInfo.consignee);
            et_phone.setText(addressInfo.mobile);
            et_original.setText(addressInfo.zipcode);
            et_remarks.setText(addressInfo.tag);
            et_address_.setText(addressInfo.address_detail);
            tv_address.setText(addressInfo.province_name + " " + addressInfo.city_name + " " + addressInfo.area_name);
            id = addressInfo.id;
            // Outside order mode, an address whose is_default is "1" gets a greyed, disabled
            // button labelled as the default, so set-default cannot be sent for it.
            if (addressInfo.is_default.equals("1")&&!isOrder) {
                btn_default.setBackgroundResource(R.drawable.corners_btn_gray);
                btn_default.setEnabled(false);
                btn_default.setText(R.string.address_default_);
            }
        } else {
            tv_title.setText(R.string.add_address);
            tv_right.setVisibility(View.GONE);
            btn_default.setText(R.string.add_address);
            btn_delete.setVisibility(View.GONE);
        }
        // Order mode is applied after the branch above, so its title, button text and hidden
        // delete button override whatever that branch set.
        if (isOrder) {
            order_id = intent.getStringExtra("order_id");
            tv_title.setText("送货地址");
            btn_default.setText("设为收货地址");
            btn_delete.setVisibility(View.GONE);
        }
        mAddressDialog = new AddressDialog(this);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void setListener() {
        // The two shortcut labels that fill in a preset tag are visible only while the remarks
        // field has focus.
        et_remarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv_copyright.setVisibility(View.VISIBLE);
                    tv_home.setVisibility(View.VISIBLE);
                } else {
                    tv_copyright.setVisibility(View.GONE);
                    tv_home.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;

            case R.id.tv_right:
                // tv_right is a toggle keyed on et_name's enabled state. The first press unlocks
                // the fields and locks the default and delete buttons; the second press validates
                // and saves.
                if (!et_name.isEnabled()) {
                    tv_right.setText(getResources().getString(R.string.done));
                    et_name.setEnabled(true);
                    et_phone.setEnabled(true);
                    et_original.setEnabled(true);
                    et_remarks.setEnabled(true);
                    et_address_.setEnabled(true);
                    tv_address.setEnabled(true);
                    et_name.setFocusableInTouchMode(true);
                    btn_default.setEnabled(false);
                    btn_delete.setEnabled(false);
                    btn_delete.setBackgroundResource(R.drawable.corners_btn);
                } else {
                    // Name, phone, detail address and region must all be non-empty, while zipcode
                    // and remarks may be blank; the phone must also pass MoblieUtil's check.
                    if (!et_name.getText().toString().equals("") && !et_phone.getText().toString().equals("") && !et_address_.getText().toString().equals("") && !tv_address.getText().toString().equals("")) {
                        if (!MoblieUtil.isMobileNO(et_phone.getText().toString())) {
                            showToast(R.string.toast_1);
                            return;
                        }
                        // Region ids come from addressInfo, so the region picked through setCity
                        // is what gets saved, while the text fields are read fresh from the form.
                        ApiStart.reviseAddress(et_remarks.getText().toString(), "0", et_original.getText().toString(),
                                et_address_.getText().toString(), addressInfo.area_id, addressInfo.city_id, addressInfo.province_id, et_phone.getText().toString(),
                                et_name.getText().toString(), mAppContext.userInfo.getUuid(), addressInfo.id, new RestCallback(this) {
                                    @Override
                                    public void onSuccessCallback(Object response, boolean isFromCache) {
                                        super.onSuccessCallback(response, isFromCache);
                                        // In order mode the screen stays open and goes back to
                                        // read-only, re-enabling the buttons so the edited address
                                        // can then be applied to the order; in other modes it
                                        // closes.
                                        if (isOrder) {
                                            //设置不可编辑
                                            et_name.setEnabled(false);
                                            et_phone.setEnabled(false);
                                            et_original.setEnabled(false);
                                            et_remarks.setEnabled(false);
                                            et_address_.setEnabled(false);
                                            tv_address.setEnabled(false);
                                            et_name.setFocusable(false);
                                            btn_default.setEnabled(true);
                                            btn_delete.setEnabled(true);
                                            btn_delete.setBackgroundResource(R.drawable.corners_btn_green);
                                            tv_right.setText(getResources().getString(R.string.edit));
                                        } else {
                                            showToast(R.string.succeed_revise);
                                            finish();
                                        }

                                    }
                                });

                    } else {
                        showToast(R.string.add_address_error);
                    }
                }
                break;
            case R.id.btn_delete:
                DialogUtil.getInstance().deleteAddressDialog(this, id);
                break;
            case R.id.btn_default:
                // The same required-field and phone checks as saving an edit, applied before any
                // of the three actions below.
                if (!et_name.getText().toString().equals("") && !et_phone.getText().toString().equals("") && !et_address_.getText().toString().equals("") && !tv_address.getText().toString().equals("")) {
                    if (!MoblieUtil.isMobileNO(et_phone.getText().toString())) {
                        showToast(R.string.toast_1);
                        return;
                    }
                    // Add and choose modes create a new address. Only rtncode 1 counts as success;
                    // any other code shows the server's rtnmsg and keeps the form open.
                    if (isAdd || isChoose) {
                        ApiStart.addAddress(et_remarks.getText().toString(), "0", et_original.getText().toString(),
                                et_address_.getText().toString(), addressInfo.area_id, addressInfo.city_id, addressInfo.province_id, et_phone.getText().toString(),
                                et_name.getText().toString(), new RestCallback(this) {
                                    @Override
                                    public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                                        super.onSuccessCallback(response, isFromCache);
                                        if (response.rtncode == 1) {
                                            if (isChoose) {
                                                // In choose mode an EventAddress with no payload is
                                                // posted to EventBus subscribers before the screen
                                                // closes.
                                                EventBus.getDefault().post(new EventAddress(null));
                                                finish();
                                            } else {
                                                finish();
                                            }
                                        } else {
                                            showToast(response.rtnmsg);
                                        }
                                    }
                                });
                    } else if (isOrder) {
                        // Order mode asks for confirmation in a custom dialog before changing the
                        // order's delivery address.
                        AlertDialog alertDialog;
                        alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.show();
                        Window window = alertDialog.getWindow();
                        window.setContentView(R.layout.dialog_choose);
                        // These locals shadow the tv_title and tv_right fields and refer to the
                        // dialog's own views, not the header's.
                        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText("修改收货地址");
                        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
                        tv_content.setText("    确定要将收货地址更改为此地址吗？");
                        TextView tv_left = (TextView) window.findViewById(R.id.tv_left);
                        tv_left.setText("取消");
                        TextView tv_right = (TextView) window.findViewById(R.id.tv_right);
                        tv_right.setText("确定");
                        final AlertDialog finalAlertDialog = alertDialog;
                        tv_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finalAlertDialog.cancel();
                            }
                        });
                        tv_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finalAlertDialog.cancel();
                                // Both branches send the same names, text fields and order_id;
                                // zhouBian only selects which endpoint is called. On success,
                                // PickUpAddressActivity is finished through AppManager as well as
                                // this screen.
                                if (zhouBian) {
                                    ApiStart._morderaddress(et_name.getText().toString(), et_phone.getText().toString(), addressInfo.province_name, addressInfo.city_name, addressInfo.area_name,et_address_.getText().toString(),order_id,new RestCallback(AddressDetailActivity.this) {
                                        @Override
                                        public void onSuccessCallback(Object response, boolean isFromCache) {
                                            super.onSuccessCallback(response, isFromCache);
                                            showToast("收货地址修改成功");
                                            AppManager.getAppManager().finishActivity(PickUpAddressActivity.class);
                                            finish();
                                        }
                                    });
                                } else {
                                    ApiStart.morderaddress(et_name.getText().toString(), et_phone.getText().toString(), addressInfo.province_name, addressInfo.city_name, addressInfo.area_name,et_address_.getText().toString(),order_id,new RestCallback(AddressDetailActivity.this) {
                                        @Override
                                        public void onSuccessCallback(Object response, boolean isFromCache) {
                                            super.onSuccessCallback(response, isFromCache);
                                            showToast("收货地址修改成功");
                                            AppManager.getAppManager().finishActivity(PickUpAddressActivity.class);
                                            finish();
                                        }
                                    });
                                }

                            }
                        });
                    } else {
                        // Plain view mode marks this address as the default by id, and the screen
                        // closes only when rtncode is 1.
                        ApiStart.setdefaultAddress(id, new RestCallback(this) {


                            @Override
                            public void onSuccessCallback(BaseJson response, boolean isFromCache) {
                                super.onSuccessCallback(response, isFromCache);
                                if (response.rtncode == 1) {
                                    showToast(R.string.succeed_revise);
                                    finish();
                                }
                            }
                        });
                    }
                } else {
                    showToast(R.string.add_address_error);
                }
                break;
            case R.id.tv_address:
                // The keyboard is hidden before the region picker appears at the bottom of
                // R.id.ll.
                View view = getWindow().peekDecorView();
                if (null != view) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                mAddressDialog.showAtLocation((View) findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_home:
                et_remarks.setText(R.string.mark_home);
                et_remarks.setSelection(et_remarks.length());
                imm.hideSoftInputFromWindow(et_remarks.getWindowToken(), 0); //强制隐藏键盘
                break;
            case R.id.tv_copyright:
                et_remarks.setText(R.string.mark_copyright);
                et_remarks.setSelection(et_remarks.length());
                imm.hideSoftInputFromWindow(et_remarks.getWindowToken(), 0);
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Each layout change of the watched view scrolls the form to its end.
        scrollToBottom(scrollView);
    }

    public void scrollToBottom(final View scroll) {
        // The scroll is posted rather than done at once, so it runs after the current layout work.
        // Example: an inner height of 1200 in an 800-pixel scroll view gives offset 400; an inner
        // height of 600 gives -200, which is clamped to 0 so the view never scrolls above the top.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scroll != null) {
                    int offset = getInnerHeight() - scroll.getHeight();
                    if (offset < 0) {
                        offset = 0;
                    }
                    scroll.scrollTo(0, offset);
                }
            }
        });
    }

    public int getInnerHeight() {
        // Measuring with UNSPECIFIED in both directions gives the content's full natural height,
        // not one capped by the ScrollView; ll_inner is remeasured on every call.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        ll_inner.measure(w, h);
        return ll_inner.getMeasuredHeight();
    }

    /**
     * Stores a region pick. cityname is only displayed; the three int codes become strings
     * (province code 11 becomes "11") for the add and revise calls, and the names are used by the
     * order-address calls.
     */
    public void setCity(String cityname, String couny, String city, String province, int provincecode, int citycode, int counycode) {
        tv_address.setText(cityname);
        addressInfo.area_id = counycode + "";
        addressInfo.city_id = citycode + "";
        addressInfo.province_id = provincecode + "";
        addressInfo.area_name = couny;
        addressInfo.city_name = city;
        addressInfo.province_name = province;
    }
}
