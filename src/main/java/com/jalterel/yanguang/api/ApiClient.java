package com.jalterel.yanguang.api;

import com.jalterel.yanguang.bean.URLS;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service on the app's API base. The base comes from one setting, the system
 * property "yanguang.server" (the server root, e.g. "http://127.0.0.1:8080/"), followed by the
 * context path; without it the address in URLS is used.
 */
public class ApiClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final Map<String, API> APIS = new HashMap<>();

    public static API getAPI() {
        return getAPI("dx-interface-app/", URLS.URL_API_HOST);
    }

    /** One service per base URL, so a changed setting takes effect on the next call. */
    static synchronized API getAPI(String contextPath, String fallback) {
        String server = System.getProperty("yanguang.server");
        String base = server == null || server.isEmpty() ? fallback : (server.endsWith("/") ? server : server + "/") + contextPath;
        API api = APIS.get(base);
        if (api == null) {
            api = new Retrofit.Builder().baseUrl(base).client(CLIENT)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(API.class);
            APIS.put(base, api);
        }
        return api;
    }
}
