package com.jalterel.yanguang.common;

/**
 * Outcome of a pay started through H5PayHelper.
 */
public interface PayCallBack {
    void paySuccess();

    void payFail();
}
