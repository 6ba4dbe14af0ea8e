/*
 * Base for the app's screens: it registers each activity with AppManager, wraps the subclass
 * layout under a shared toolbar and then calls the subclass hooks. setContentView builds a
 * vertical root holding header and content, sends header clicks to the subclass onClick, and runs
 * initHeaderView, initView, setListener and getData in that order. For that reason subclasses call
 * it from onCreate after super.onCreate. Helpers swap the content for error or empty views, keep a
 * queue of loading dialogs, show toasts and start activities.
 */
package com.jalterel.yanguang.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterel.yanguang.R;
import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.app.AppManager;
import com.jalterel.yanguang.common.DensityUtils;
import com.jalterel.yanguang.common.SystemBarHelper;
import com.jalterel.yanguang.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:基类Activity<br>
 */
public abstract class BaseActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * AppContext上下文
     */
    public AppContext mAppContext;
    /**
     * 主体内容布局
     */
    public LinearLayout mGroupView;
    /**
     * 导航头部布局
     */
    private View mHeaderView;
    /**
     * 内容布局
     */
    private View mContentView;
    /**
     * 错误布局
     */
    private View mErrorView;
    /**
     * 为空布局
     */
    private View mEmptyView;
    /**
     * 存放上下文进度条
     */
    private List<LoadingDialog> loadingDialogList = new ArrayList<>();
    /**
     * 需要权限
     */
    protected String[] Permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 是否已经请求了权限
     */
    protected boolean isReuestPermissions = false;
    /**
     * 主体布局是否设置 fitsSystemWindows
     */
    protected boolean isBaseFitsSystemWindows = true;
    /**
     * Resource id of the root background; a subclass has to change it before setContentView for it
     * to take effect.
     */
    protected int defaultColor = R.color.colorGrayCommon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden on every screen, even when a field would take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mAppContext = (AppContext) getApplication();
        // Registered here; onDestroy hands the activity back to AppManager through finishActivity.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every plain setContentView from a subclass goes through the header-wrapping path with
        // the toolbar shown.
        setContentView(layoutResID, true);
    }

    /**
     * @param layoutResID ：内容布局资源文件
     */
    public void setContentView_old(int layoutResID) {
        // Sets the layout directly with no toolbar or wrapper, skips initHeaderView, and runs the
        // other three hooks.
        super.setContentView(layoutResID);
        initView();
        setListener();
        getData();
    }

    /**
     * @param layoutResID ：内容布局资源文件
     * @param showHeader  :是否显示导航栏
     */
    public void setContentView(int layoutResID, boolean showHeader) {
        mGroupView = new LinearLayout(this);
        mGroupView.setBackgroundColor(getResources().getColor(defaultColor));
        // The flag is read here, so a subclass must set isBaseFitsSystemWindows before calling
        // setContentView.
        if (isBaseFitsSystemWindows) {
            mGroupView.setFitsSystemWindows(true);
        }
        // mAppContext is only set in onCreate, so this check covers a call made before it.
        if (mAppContext != null)
            mAppContext.initPhoneInfo();//初始化手机信息
        LayoutInflater factory = LayoutInflater.from(BaseActivity.this);
        mGroupView.setOrientation(LinearLayout.VERTICAL);
        mGroupView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Inflated with the root as parent but not attached, so the layout params apply and the
        // views can be added, removed and re-added later.
        mHeaderView = factory.inflate(R.layout.layout_toolbar, mGroupView, false);
        mContentView = factory.inflate(layoutResID, mGroupView, false);
        // All three header buttons report to the subclass onClick, which switches on their ids.
        mHeaderView.findViewById(R.id.iv_left).setOnClickListener(this);
        mHeaderView.findViewById(R.id.tv_right).setOnClickListener(this);
        mHeaderView.findViewById(R.id.iv_right_music).setOnClickListener(this);
        SystemBarHelper.immersiveStatusBar(this, 0);//设置状态栏
        // With showHeader false the header is still inflated and still passed to initHeaderView,
        // but only the content goes into the root.
        if (showHeader) {
            mGroupView.addView(mHeaderView);
        }
        mGroupView.addView(mContentView);
        super.setContentView(mGroupView);
        initHeaderView(mHeaderView);//初始化导航View
        initView();//初始化视图
        setListener();//控件监听事件
        getData();//获取数据
    }

    /**
     * 初始化头布局
     */
    protected abstract void initHeaderView(View headerView);

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 控件监听事件
     */
    protected abstract void setListener();

    /**
     * 获取数据
     */
    protected abstract void getData();


    /**
     * 显示短暂的Toast
     *
     * @param message 提示信息
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示短暂的Toast,并将resId转换成String
     *
     * @param resId
     */
    public void showToast(int resId) {
        // Resource ids are resolved to text here, so both overloads end in the same short toast.
        String text = getResources().getString(resId);
        showToast(text);
    }

    /**
     * 显示进度条
     */
    public void showLoadDialog() {
        // Dialogs form a queue: each show adds one and each cancel closes the oldest. Example: two
        // shows and then one cancel leave the second dialog open.
        synchronized (this) {
            LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            loadingDialogList.add(loadingDialog);
        }
    }

    /**
     * 关闭进度条
     */
    public void cancelLoadDialog() {
        synchronized (this) {
            if (loadingDialogList != null && loadingDialogList.size() > 0) {
                loadingDialogList.get(0).cancel();
                loadingDialogList.remove(0);
            }
        }
    }

    /**
     * 显示错误View界面
     *
     * @param onClickListener 点击事件
     */
    public void showErrorView(View.OnClickListener onClickListener) {
        // An error view already shown is taken down first, so it is replaced, not joined by a
        // second one.
        cancelErrorView();
        LayoutInflater factory = LayoutInflater.from(BaseActivity.this);
        mErrorView = factory.inflate(R.layout.layout_error, mGroupView, false);
        TextView textView = (TextView) mErrorView.findViewById(R.id.textView);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_update);
        // The icon is sized to 46dp square, converted to pixels for the device.
        drawable.setBounds(0, 0, DensityUtils.dp2px(mAppContext, 46), DensityUtils.dp2px(mAppContext, 46));
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setText("网络异常点击重试");
        textView.setOnClickListener(onClickListener);
        if (mGroupView.getChildCount() == 1) {
            mGroupView.removeView(mContentView);
            mGroupView.addView(mErrorView);
        } else {
            mGroupView.removeView(mContentView);
            mGroupView.addView(mErrorView);
        }
    }

    /**
     * 移除 Error View 加载成功View
     */
    public void cancelErrorView() {
        // Does nothing unless an error view is shown. The content view is added back at the end
        // of the group.
        if (null != mErrorView) {
            mGroupView.removeView(mErrorView);
            mGroupView.addView(mContentView);
            mErrorView = null;
        }
    }

    /**
     * 显示空的View ：mEmptyView：页面没有数据显示
     */
    public void showEmptyView(int textResId) {
        // An empty view already shown is taken down first, so it is replaced, not joined by a
        // second one.
        canceEmptyView();
        LayoutInflater factory = LayoutInflater.from(BaseActivity.this);
        mEmptyView = factory.inflate(R.layout.layout_empty, mGroupView, false);
        TextView textView = (TextView) mEmptyView.findViewById(R.id.textView);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_exclamation);
        drawable.setBounds(0, 0, DensityUtils.dp2px(mAppContext, 46), DensityUtils.dp2px(mAppContext, 46));
        textView.setCompoundDrawables(null, drawable, null, null);
        // Two titles have fixed texts; any other resource id shows "暂无" followed by its string.
        if (textResId == R.string.slidemenu_follow) {
            textView.setText("暂无关注的演出");
        } else if (textResId == R.string.slidemenu_coupon) {
            textView.setText("暂无优惠券");
        } else {
            textView.setText("暂无" + getResources().getString(textResId));
        }
        // A single child means the toolbar was left out, so it is added back with textResId as its
        // title and a close icon, ahead of the empty view.
        if (mGroupView.getChildCount() == 1) {
            mGroupView.removeView(mContentView);
            mGroupView.addView(mHeaderView);
            TextView tv_title = (TextView) mHeaderView.findViewById(R.id.tv_title);
            tv_title.setText(textResId);
            ImageView iv_left = (ImageView) mHeaderView.findViewById(R.id.iv_left);
            iv_left.setImageResource(R.mipmap.ic_close);
            mGroupView.addView(mEmptyView);
        } else {
            mGroupView.removeView(mContentView);
            mGroupView.addView(mEmptyView);
        }
    }

    /**
     * Like cancelErrorView: it only acts when an empty view is shown, and it puts the content back
     * at the end of the group.
     */
    public void canceEmptyView() {
        if (null != mEmptyView) {
            mGroupView.removeView(mEmptyView);
            mGroupView.addView(mContentView);
            mEmptyView = null;
        }
    }


    /**
     * 打开Activity
     *
     * @param pClass : Activity.class
     * @param pIntent : 携带参数的Intent，可为null
     */
    public void openActivity(Class<?> pClass, Intent pIntent) {
        // A null intent is replaced with an empty one; for a passed intent, only its target class
        // is set.
        if (pIntent == null) {
            pIntent = new Intent();
        }
        pIntent.setClass(this, pClass);
        startActivity(pIntent);
    }

    public void openActivity(Class<?> pClass) {
        openActivity(pClass,null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every queued dialog is cancelled on stop, but the entries stay in the list, so later
        // cancelLoadDialog calls take them first, in order.
        if (loadingDialogList != null && loadingDialogList.size() > 0) {
            for (LoadingDialog dialog : loadingDialogList) {
                dialog.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }


}
