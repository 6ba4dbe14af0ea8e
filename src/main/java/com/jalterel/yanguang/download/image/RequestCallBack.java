/*
 * Reports a request's outcome: a path on success, or an exception plus a string on failure.
 */
package com.jalterel.yanguang.download.image;

public interface RequestCallBack {

    void onSuccess(String path);

    void onFailure(Exception e, String s);
}
