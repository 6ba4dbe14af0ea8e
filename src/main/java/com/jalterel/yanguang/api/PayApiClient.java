package com.jalterel.yanguang.api;

import com.jalterel.yanguang.bean.URLS;

/**
 * The Retrofit service on the payment base: the same setting as ApiClient with the payment
 * context path, or URLS.PAY without it.
 */
public class PayApiClient {

    public static API getAPI() {
        return ApiClient.getAPI("dx-payment/resources/", URLS.PAY);
    }
}
