// Stand-in for okhttputils, written for this app: only the init call the app makes; the app
// makes its requests through Retrofit.
package com.lzy.okhttputils;

import android.app.Application;

public class OkHttpUtils {

    public static void init(Application app) {
    }
}
