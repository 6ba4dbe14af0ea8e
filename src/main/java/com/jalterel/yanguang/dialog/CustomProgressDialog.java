package com.jalterel.yanguang.dialog;

import android.content.Context;

/**
 * 缓冲加载框 (audio buffering): the same spinner as LoadingDialog
 */
public class CustomProgressDialog extends LoadingDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
