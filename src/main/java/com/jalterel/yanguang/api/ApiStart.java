/*
 * Builds and sends signed form requests for accounts, addresses, shows, tickets, orders, payments,
 * email, music, live streams and social bindings. Each public request method fills a fresh TreeMap
 * with its fields and passes it to setKeySecr, or setKeySecr2 for the one map that holds a List.
 * The signer adds the stored user's uuid and a digest called secr over all sorted pairs. The
 * signed map then goes to ApiClient.getAPI() or, for payment calls, PayApiClient.getAPI(), and the
 * returned Retrofit Call is enqueued so the reply arrives later through the caller's RestCallback.
 * The class keeps no state between calls; the only shared input is AppContext.appContext.userInfo,
 * read on every signing.
 */
package com.jalterel.yanguang.api;

import android.content.Context;
import android.text.TextUtils;

import com.jalterel.yanguang.app.AppContext;
import com.jalterel.yanguang.bean.BaseJson;
import com.jalterel.yanguang.bean.JsonAblumInfor;
import com.jalterel.yanguang.bean.JsonAbout;
import com.jalterel.yanguang.bean.JsonAddress;
import com.jalterel.yanguang.bean.JsonAddressInfo;
import com.jalterel.yanguang.bean.JsonAlipay;
import com.jalterel.yanguang.bean.JsonCHongZhi;
import com.jalterel.yanguang.bean.JsonChongZhiCreat;
import com.jalterel.yanguang.bean.JsonCode;
import com.jalterel.yanguang.bean.JsonCoupon;
import com.jalterel.yanguang.bean.JsonLiveInfo;
import com.jalterel.yanguang.bean.JsonLoginNew;
import com.jalterel.yanguang.bean.JsonMusic;
import com.jalterel.yanguang.bean.JsonOrderCreate;
import com.jalterel.yanguang.bean.JsonOrderDetail;
import com.jalterel.yanguang.bean.JsonOrderGetusable;
import com.jalterel.yanguang.bean.JsonOrderList;
import com.jalterel.yanguang.bean.JsonOrderSelect;
import com.jalterel.yanguang.bean.JsonPayResult;
import com.jalterel.yanguang.bean.JsonProductOrderDetail;
import com.jalterel.yanguang.bean.JsonQiNiu;
import com.jalterel.yanguang.bean.JsonReg;
import com.jalterel.yanguang.bean.JsonRegionMap;
import com.jalterel.yanguang.bean.JsonRegist;
import com.jalterel.yanguang.bean.JsonSeatInfo;
import com.jalterel.yanguang.bean.JsonSelOrder;
import com.jalterel.yanguang.bean.JsonSendGift;
import com.jalterel.yanguang.bean.JsonShow;
import com.jalterel.yanguang.bean.JsonShowInfo;
import com.jalterel.yanguang.bean.JsonShowNews;
import com.jalterel.yanguang.bean.JsonShowTips;
import com.jalterel.yanguang.bean.JsonSpecialEvent;
import com.jalterel.yanguang.bean.JsonTick;
import com.jalterel.yanguang.bean.JsonUpdate;
import com.jalterel.yanguang.bean.JsonWaterFall;
import com.jalterel.yanguang.bean.JsonWechatPay;
import com.jalterel.yanguang.common.MD5;
import com.jalterel.yanguang.common.ShaUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;

/**
 * Holds only static methods and one constant, so it is used without an instance and carries no
 * per-request state; every method returns before the server replies.
 */
public class ApiStart {

    /**
     * Page size of 10, used only by messageList; the other paged calls hard-code "5", or "15" in
     * showList.
     */
    private static final String PAGESIZE = "10";

    /**
     * Signs a string-valued request map in place and returns the same map instance. Every
     * String-map request method in this class routes its parameters through here before handing
     * them to Retrofit.
     */
    public static TreeMap<String, String> setKeySecr(TreeMap<String, String> params) {

        // AppContext.appContext and its userInfo must already be set before any request is built,
        // otherwise this dereference throws a NullPointerException.
        String Uuid = AppContext.appContext.userInfo.getUuid();
        // A missing or empty uuid is sent as "" rather than left out, so the key is always present
        // and always part of the signed text. Any uuid the caller already put in the map is
        // replaced here by the stored user's uuid.
        if (TextUtils.isEmpty(Uuid)) {
            params.put("uuid", "");
        } else {
            params.put("uuid", Uuid);
        }

        // The signed text starts with a fixed secret prefix, then gets one "&key=value" pair per
        // entry.
        StringBuffer stringBuffer = new StringBuffer("YOUR_API_SECRET");
        // TreeMap walks its keys in ascending string order, so the text does not depend on the
        // order of the put calls. For checkMobile with mobile "123" and uuid "u1", the text is the
        // prefix followed by "&mobile=123&uuid=u1".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null and empty values are treated alike and written as "key=" with nothing after the
            // equals sign, so a null field still counts in the digest.
            if (TextUtils.isEmpty(entry.getValue())) {
                stringBuffer.append("&" + entry.getKey() + "=");

            } else {
                stringBuffer.append("&" + entry.getKey() + "=" + entry.getValue());

            }
        }

        // Stays "" if encoding fails, and the request is then sent with an empty secr.
        String secr = "";
        try {
            // The digest is taken over the UTF-8 bytes, so non-ASCII values such as Chinese names
            // or address text change the result according to their UTF-8 encoding.
            secr = MD5.getMessageDigest(stringBuffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        // secr is added after hashing, so it is never part of its own input. Every caller here
        // builds a fresh map, so no earlier secr is ever included in a later digest.
        params.put("secr", secr);

        // Returns the argument itself, now holding uuid and secr as well, so callers can pass the
        // call's result straight into the API method.
        return params;
    }

    /**
     * 订单地址
     * @param consignee
     * @param mobile
     * @param province_name
     * @param city_name
     * @param area_name
     * @param address
     * @param order_id
     * @param restCallback
     */
    public static void morderaddress(String consignee,String mobile,String province_name,String city_name,String area_name,String address,
                                     String order_id,RestCallback<Map> restCallback) {

        // Seven address fields for an order; TreeMap order decides how they appear in the signed
        // text, not the order of these put calls.
        TreeMap<String, String> params = new TreeMap();
        params.put("consignee", consignee);
        params.put("mobile", mobile);
        params.put("province_name", province_name);
        params.put("city_name",city_name);
        params.put("area_name",area_name);
        params.put("address",address);
        params.put("order_id",order_id);

        // ApiClient.getAPI() supplies the Retrofit interface; enqueue runs the request in the
        // background and later calls restCallback with the response or the failure, while this
        // method returns at once.
        Call<BaseJson<Map>> call = ApiClient.getAPI().morderaddress(setKeySecr(params));
        call.enqueue(restCallback);
    }

    /**
     * 订单地址
     * @param consignee
     * @param mobile
     * @param province_name
     * @param city_name
     * @param area_name
     * @param address
     * @param order_id
     * @param restCallback
     */
    public static void _morderaddress(String consignee,String mobile,String province_name,String city_name,String area_name,String address,
                                      String order_id,RestCallback<Map> restCallback) {

        // Same fields and signing as morderaddress; only the API method differs, _morderaddress
        // instead of morderaddress.
        TreeMap<String, String> params = new TreeMap();
        params.put("consignee", consignee);
        params.put("mobile", mobile);
        params.put("province_name", province_name);
        params.put("city_name",city_name);
        params.put("area_name",area_name);
        params.put("address",address);
        params.put("order_id",order_id);

        Call<BaseJson<Map>> call = ApiClient.getAPI()._morderaddress(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void upDate(String uuid, String code, RestCallback<JsonUpdate> restCallback) {
        // type is always "2"; code is sent as given next to it, and the uuid comes from
        // setKeySecr.
        TreeMap<String, String> params = new TreeMap();
        params.put("type", "2");
        params.put("code", code);
        Call<BaseJson<JsonUpdate>> call = ApiClient.getAPI().upDate(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void chongzhi(RestCallback<JsonCHongZhi> restCallback ) {
        // No fields of its own, so the signed text is just the prefix plus "&uuid=" and the stored
        // uuid.
        TreeMap<String, String> params = new TreeMap();
        Call<BaseJson<JsonCHongZhi>> call = ApiClient.getAPI().chongzhi(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void chongzhiCreat(String trade_money, String recharge_id ,String trade_fiment_money ,RestCallback<JsonChongZhiCreat> restCallback ) {
        // The three amounts are passed as strings exactly as the caller formatted them; no
        // conversion or rounding happens here.
        TreeMap<String, String> params = new TreeMap();
        params.put("recharge_id", recharge_id);
        params.put("trade_money", trade_money);
        params.put("trade_fiment_money", trade_fiment_money);
        Call<BaseJson<JsonChongZhiCreat>> call = ApiClient.getAPI().chongzhiCreat(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void login(Context context, String mobile, String identifying, RestCallback<JsonLoginNew> restCallback) {
        // Mobile-plus-code login. The mobile number goes under loginid and the code under
        // auth_code, and device details are attached next to them.
        TreeMap<String, String> params = new TreeMap();
        params.put("loginid", mobile);
        params.put("auth_code", identifying);
        params.put("unique_type", "IMEI");
        // context.getApplicationContext() must be an AppContext instance, or the cast throws
        // ClassCastException; the same cast is repeated for each of the four device fields.
        params.put("unique_code", ((AppContext) context.getApplicationContext()).phoneInfo.getImei());
        params.put("app_os", ((AppContext) context.getApplicationContext()).phoneInfo.getApp_os());
        params.put("os", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_os());
        params.put("phone_brand", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_brand());
        Call<BaseJson<JsonLoginNew>> call = ApiClient.getAPI().login(setKeySecr(params));
        call.enqueue(restCallback);
    }

    //密码登录
    public static void signIn(String loginid, String password, RestCallback<JsonLoginNew> restCallback) {
        // Password login under the loginid key.
        TreeMap<String, String> params = new TreeMap();
        params.put("loginid", loginid);
        // The password is sent only after ShaUtils.encryptByMD5 transforms it, and that
        // transformed value is what setKeySecr signs.
        params.put("password", ShaUtils.encryptByMD5(password));
        Call<BaseJson<JsonLoginNew>> call = ApiClient.getAPI().signIn(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void sinaLogin(Context context, String id, RestCallback<JsonLoginNew> restCallback) {
        // Weibo login. It uses the same four device fields and unique_type "IMEI" as the phone
        // login, with the external id under weibo_id.
        TreeMap<String, String> params = new TreeMap();
        params.put("weibo_id", id);
        params.put("unique_type", "IMEI");
        params.put("unique_code", ((AppContext) context.getApplicationContext()).phoneInfo.getImei());
        params.put("app_os", ((AppContext) context.getApplicationContext()).phoneInfo.getApp_os());
        params.put("os", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_os());
        params.put("phone_brand", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_brand());
        Call<BaseJson<JsonLoginNew>> call = ApiClient.getAPI().sinaLogin(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void sinaReg(String sex, String bind_login_id, String bind_auth_code, String face_url, String nick_name, String weibo_id, RestCallback<JsonReg> restCallback) {
        // Weibo registration that binds a login id and its auth code to the weibo_id, along with
        // sex, avatar URL and nickname.
        TreeMap<String, String> params = new TreeMap();
        params.put("sex", sex);
        params.put("bind_auth_code", bind_auth_code);
        params.put("bind_login_id", bind_login_id);
        params.put("face_url", face_url);
        params.put("nick_name", nick_name);
        params.put("weibo_id", weibo_id);
        Call<BaseJson<JsonReg>> call = ApiClient.getAPI().sinaReg(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void wechatLogin(Context context, String id, RestCallback<JsonLoginNew> restCallback) {
        // WeChat login, built like sinaLogin but with the id under weixin_id and sent to the
        // wechatLogin endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("weixin_id", id);
        params.put("unique_type", "IMEI");
        params.put("unique_code", ((AppContext) context.getApplicationContext()).phoneInfo.getImei());
        params.put("app_os", ((AppContext) context.getApplicationContext()).phoneInfo.getApp_os());
        params.put("os", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_os());
        params.put("phone_brand", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_brand());
        Call<BaseJson<JsonLoginNew>> call = ApiClient.getAPI().wechatLogin(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void wechatReg(String sex, String bind_login_id, String bind_auth_code, String face_url, String nick_name, String weixin_id, RestCallback<JsonReg> restCallback) {
        // WeChat registration; the fields match sinaReg except for weixin_id, and the request goes
        // to the wxReg API method.
        TreeMap<String, String> params = new TreeMap();
        params.put("sex", sex);
        params.put("bind_auth_code", bind_auth_code);
        params.put("bind_login_id", bind_login_id);
        params.put("face_url", face_url);
        params.put("nick_name", nick_name);
        params.put("weixin_id", weixin_id);
        Call<BaseJson<JsonReg>> call = ApiClient.getAPI().wxReg(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getIdentifying(String SMS, String mobile, RestCallback<Map> restCallback) {
        // Requests a verification code; the SMS argument is sent under the key "type", so the
        // caller chooses the code's purpose.
        TreeMap<String, String> params = new TreeMap();
        params.put("type", SMS);
        params.put("mobile", mobile);
        Call<BaseJson<Map>> call = ApiClient.getAPI().getIdentifying(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void checkIdentifying(String identifying, String SMS, String mobile, RestCallback<Map> restCallback) {
        // Checks a code under auth_code; type and mobile should match the ones used when the code
        // was requested.
        TreeMap<String, String> params = new TreeMap();
        params.put("type", SMS);
        params.put("mobile", mobile);
        params.put("auth_code", identifying);
        Call<BaseJson<Map>> call = ApiClient.getAPI().checkIdentifying(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void setPassword(String mobile, String identifying, String password, RestCallback<Map> restCallback) {
        // Resets a password by mobile and code; the new password is transformed by
        // ShaUtils.encryptByMD5 and sent as new_pwd.
        TreeMap<String, String> params = new TreeMap();
        params.put("mobile", mobile);
        params.put("auth_code", identifying);
        params.put("new_pwd", ShaUtils.encryptByMD5(password));
        Call<BaseJson<Map>> call = ApiClient.getAPI().setPassword(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void revisePassword(String old_password, String new_password, RestCallback<Map> restCallback) {
        // Both the old and new passwords go through the same transform, so the server compares
        // transformed values.
        TreeMap<String, String> params = new TreeMap();
        params.put("old_pwd", ShaUtils.encryptByMD5(old_password));
        params.put("new_pwd", ShaUtils.encryptByMD5(new_password));
        Call<BaseJson<Map>> call = ApiClient.getAPI().revisePassword(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void checkInvite(String invite_code, RestCallback<Map> restCallback) {
        // Sends only invite_code plus the uuid and secr that setKeySecr adds.
        TreeMap<String, String> params = new TreeMap();
        params.put("invite_code", invite_code);
        Call<BaseJson<Map>> call = ApiClient.getAPI().checkInvite(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void isCheckInvite(RestCallback restCallback) {
        // Uses raw RestCallback and BaseJson types, so the caller gets no compile-time type for
        // the reply body.
        TreeMap<String, String> params = new TreeMap();
        Call<BaseJson> call = ApiClient.getAPI().isCheckInvite(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void checkMobile(String mobile, RestCallback<Map> restCallback) {
        // Sends the mobile number alone to ask the server about it.
        TreeMap<String, String> params = new TreeMap();
        params.put("mobile", mobile);
        Call<BaseJson<Map>> call = ApiClient.getAPI().checkMobile(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void signUp(Context context, String invite_code, String password, String mobile, String identifying, RestCallback<JsonRegist> restCallback) {
        // Mobile registration. The transformed password and auth code go next to the invite code,
        // and device fields are taken from AppContext.phoneInfo.
        TreeMap<String, String> params = new TreeMap();
        params.put("invite_code", invite_code);
        params.put("password", ShaUtils.encryptByMD5(password));
        params.put("mobile", mobile);
        params.put("auth_code", identifying);
        params.put("unique_type", "IMEI");
        params.put("unique_code", ((AppContext) context.getApplicationContext()).phoneInfo.getImei());
        params.put("app_os", ((AppContext) context.getApplicationContext()).phoneInfo.getApp_os());
        params.put("os", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_os());
        params.put("phone_brand", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_brand());
        Call<BaseJson<JsonRegist>> call = ApiClient.getAPI().signUp(setKeySecr(params));
        call.enqueue(restCallback);
    }

    //获取个人收货地址
    public static void listAddress(Context context, String page, RestCallback<JsonAddress> restCallback) {
        // Paged list with page size "5". context is not used to build the request, and page is
        // sent as given under "p".
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        Call<BaseJson<JsonAddress>> call = ApiClient.getAPI().listAddress(setKeySecr(params));
        call.enqueue(restCallback);
    }
    //修改个人收货地址
    public static void reviseAddress(String tag, String is_default, String zipcode, String address_detail, String area_id,
                                     String city_id, String province_id, String mobile, String consignee, String Uuid, String id,
                                     RestCallback<Map> restCallback) {
        // Updates the address whose key is id; the other fields use the same keys as addAddress.
        TreeMap<String, String> params = new TreeMap();
        params.put("tag", tag);
        params.put("is_default", is_default);
        params.put("zipcode", zipcode);
        params.put("address_detail", address_detail);
        params.put("area_id", area_id);
        params.put("city_id", city_id);
        params.put("province_id", province_id);
        params.put("mobile", mobile);
        params.put("consignee", consignee);
        params.put("id", id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().reviseAddress(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void about(RestCallback<JsonAbout> restCallback) {
        // No fields of its own; only uuid and secr are sent.
        TreeMap<String, String> params = new TreeMap();
        Call<BaseJson<JsonAbout>> call = ApiClient.getAPI().about(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void couponList(String Uuid, String page, RestCallback<JsonCoupon> restCallback) {
        // Coupon page of size "5"; the user is identified by the uuid that setKeySecr inserts.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        Call<BaseJson<JsonCoupon>> call = ApiClient.getAPI().couponList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void usableCouponList(String page, String order_price, String order_type, String product_id, RestCallback<JsonCoupon> restCallback) {
        // order_type is sent under "type". The server gets the order price and product together
        // with the page, size "5".
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        params.put("order_price", order_price);
        params.put("type", order_type);
        params.put("product_id", product_id);
        Call<BaseJson<JsonCoupon>> call = ApiClient.getAPI().usableCouponList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void messageList(String Uuid, String page, RestCallback<JsonShowNews> restCallback) {
        // The only request that uses the PAGESIZE constant, so it asks for 10 items per page.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", PAGESIZE);
        Call<BaseJson<JsonShowNews>> call = ApiClient.getAPI().messageList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void orderList(String uuid, String page, RestCallback<JsonOrderList> restCallback) {
        // The uuid put here is replaced in setKeySecr by the stored user's uuid, or "" if none is
        // set.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        params.put("uuid",uuid);
        Call<BaseJson<JsonOrderList>> call = ApiClient.getAPI().orderList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void orderTtmallList(String uuid, String page ,  RestCallback<JsonOrderList> restCallback){
        // Same paging and uuid handling as orderList, sent to the orderTtmallList endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        params.put("uuid",uuid);
        Call<BaseJson<JsonOrderList>> call = ApiClient.getAPI().orderTtmallList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void ordermyMusicList(String uuid, String page ,  RestCallback<JsonOrderList> restCallback){
        // Same paging and uuid handling as orderList, sent to the ordermyMusicList endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        params.put("uuid",uuid);
        Call<BaseJson<JsonOrderList>> call = ApiClient.getAPI().ordermyMusicList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void specialList(String page,RestCallback<JsonSpecialEvent> restCallback){
        // Five items per page; only the page number varies between calls.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        Call<BaseJson<JsonSpecialEvent>> call = ApiClient.getAPI().specialList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void orderDetail(String order_id, RestCallback<JsonOrderDetail> restCallback) {
        // One order, looked up by order_id.
        TreeMap<String, String> params = new TreeMap();
        params.put("order_id", order_id);
        Call<BaseJson<JsonOrderDetail>> call = ApiClient.getAPI().orderDetail(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void showInfo(String uuid, String showid, RestCallback<JsonShowInfo> restCallback) {
        // Keyed by showid; the user is identified by the uuid that setKeySecr adds.
        TreeMap<String, String> params = new TreeMap();
        params.put("showid", showid);
        Call<BaseJson<JsonShowInfo>> call = ApiClient.getAPI().showInfo(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void showTips(String showid, RestCallback<JsonShowTips> restCallback) {
        // Only showid is sent, plus the signing fields.
        TreeMap<String, String> params = new TreeMap();
        params.put("showid", showid);

        Call<BaseJson<JsonShowTips>> call = ApiClient.getAPI().showTips(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void showNews(String showid, String uuid, String page, RestCallback<JsonShowNews> restCallback) {
        // Show-scoped news, five per page, keyed by showid.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("showid", showid);
        params.put("pagesize","5");
        Call<BaseJson<JsonShowNews>> call = ApiClient.getAPI().showNews(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void showList(String status, String page, String uuid, RestCallback<JsonShow> restCallback) {
        // Largest page size in the class, 15 per page, filtered by status.
        TreeMap<String, String> params = new TreeMap();
        params.put("status", status);
        params.put("p", page);
        params.put("pagesize","15");
        Call<BaseJson<JsonShow>> call = ApiClient.getAPI().showList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void selectTick(String showid, RestCallback<JsonOrderSelect> restCallback) {
        // Asks for the ticket choices of one show by showid.
        TreeMap<String, String> params = new TreeMap();
        params.put("showid", showid);
        Call<BaseJson<JsonOrderSelect>> call = ApiClient.getAPI().selectTick(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void usableTick(String price, String identity_id, String showid, RestCallback<JsonOrderGetusable> restCallback) {
        // Fixed type "1". identity_id is sent as product_id and showid as id, the same keys
        // usableCouponList uses for a typed product.
        TreeMap<String, String> params = new TreeMap();
        params.put("order_price", price);
        params.put("type", "1");
        params.put("product_id",identity_id);
        params.put("id",showid);
        Call<BaseJson<JsonOrderGetusable>> call = ApiClient.getAPI().usableTick(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void orderCreate(String virtual_id, String total_price, String tick_count, String coupon_id, String show_id
            , String price, String order_name, String ip, String buyer_id, String province_name, String city_name, String area_name, String address, String consigneem, String phone_tel, RestCallback<JsonOrderCreate> restCallback) {
        // Builds the order from ticket, price, buyer and delivery fields; each value is sent as
        // the caller's string and may be null, which is signed as "key=".
        TreeMap<String, String> params = new TreeMap();
        params.put("virtual_id", virtual_id);
        params.put("total_price", total_price);
        params.put("tick_count", tick_count);
        params.put("coupon_id", coupon_id);
        params.put("show_id", show_id);
        params.put("price", price);
        params.put("order_name", order_name);
        params.put("ip", ip);
        params.put("buyer_id", buyer_id);
        params.put("province_name", province_name);
        params.put("city_name", city_name);
        params.put("area_name", area_name);
        params.put("address", address);
        // The argument consigneem is stored under the key "consignee".
        params.put("consignee", consigneem);
        params.put("phone_tel", phone_tel);
        Call<BaseJson<JsonOrderCreate>> call = ApiClient.getAPI().orderCreate(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void aliPay(RestCallback<JsonAlipay> restCallback) {
        // Goes through PayApiClient, not ApiClient. Only uuid and secr are sent.
        TreeMap<String, String> params = new TreeMap();
        Call<BaseJson<JsonAlipay>> call = PayApiClient.getAPI().aliPay(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void wechatPay(String spbill_create_ip, String total_fee, String out_trade_no, String body, RestCallback<JsonWechatPay> restCallback) {
        TreeMap<String, String> params = new TreeMap();
        // trade_type is always "APP". The fee and trade number are passed through as the caller's
        // strings.
        params.put("trade_type", "APP");
        params.put("spbill_create_ip", spbill_create_ip);
        params.put("total_fee", total_fee);
        params.put("out_trade_no", out_trade_no);
        params.put("body", body);
        Call<BaseJson<JsonWechatPay>> call = PayApiClient.getAPI().wechatPay(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void followList(String Uuid, String page, RestCallback<JsonShow> restCallback) {
        // Five followed items per page; the uuid is again set by setKeySecr.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        params.put("uuid",Uuid);
        Call<BaseJson<JsonShow>> call = ApiClient.getAPI().followList(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void tickList(String Uuid, String page, RestCallback<JsonShow> restCallback) {
        // Same paging as followList, against the tickList endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("p", page);
        params.put("pagesize", "5");
        params.put("uuid",Uuid);
        Call<BaseJson<JsonShow>> call = ApiClient.getAPI().tickList(setKeySecr(params));
        call.enqueue(restCallback);

    }

    public static void qiniu(RestCallback<JsonQiNiu> restCallback) {
        // Fixed type "1" is the only field besides the signing pair.
        TreeMap<String, String> params = new TreeMap();
        params.put("type", "1");
        Call<BaseJson<JsonQiNiu>> call = ApiClient.getAPI().qiniu(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void changeInfo(String uuid, String user_name, String face_url, RestCallback<Map> restCallback) {
        // user_name is sent under the key nick_name, beside face_url.
        TreeMap<String, String> params = new TreeMap();
        params.put("uuid", uuid);
        params.put("nick_name", user_name);
        params.put("face_url", face_url);
        Call<BaseJson<Map>> call = ApiClient.getAPI().changeInfo(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void follow(String o_id, String r_id, String uuid, RestCallback<Map> restCallback) {
        // r_id is what identifies the show, sent as show_id.
        TreeMap<String, String> params = new TreeMap();
        params.put("uuid", uuid);
        params.put("show_id", r_id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().follow(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void unfollow(String o_id, String r_id, String uuid, RestCallback<Map> restCallback) {
        // Mirrors follow with the same keys, sent to the unfollow endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("uuid", uuid);
        params.put("show_id", r_id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().unfollow(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void followNews(String o_id, String r_id, String show_id, String uuid, RestCallback<Map> restCallback) {
        // r_id is sent as show_notice_id, together with the show_id it belongs to.
        TreeMap<String, String> params = new TreeMap();
        params.put("uuid", uuid);
        params.put("show_notice_id", r_id);
        params.put("show_id", show_id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().followNews(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void unfollowNews(String o_id, String r_id, String show_id, String uuid, RestCallback<Map> restCallback) {
        // Same keys as followNews, sent to the unfollowNews endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("uuid", uuid);
        params.put("show_notice_id", r_id);
        params.put("show_id", show_id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().unfollowNews(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void orderCancle(String order_id, RestCallback<Map> restCallback){
        // Cancels the order named by order_id.
        TreeMap<String, String> params = new TreeMap();
        params.put("order_id", order_id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().orderCancle(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void orderCancle2(String order_id, RestCallback<Map> restCallback){
        // Same single order_id field as orderCancle; only the endpoint differs.
        TreeMap<String, String> params = new TreeMap();
        params.put("order_id", order_id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().orderCancle2(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void payresult(String out_trade_no, String type, RestCallback<JsonPayResult> restCallback) {
        // Payment status lookup through PayApiClient, keyed by the trade number and a caller-given
        // type.
        TreeMap<String, String> params = new TreeMap();
        params.put("out_trade_no", out_trade_no);
        params.put("type", type);
        Call<BaseJson<JsonPayResult>> call = PayApiClient.getAPI().payresult(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void alipayresult(String out_trade_no, String type, RestCallback<JsonPayResult> restCallback) {
        // Same fields as payresult, sent to the alipayresult endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("out_trade_no", out_trade_no);
        params.put("type", type);
        Call<BaseJson<JsonPayResult>> call = PayApiClient.getAPI().alipayresult(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getProvince(RestCallback<JsonAddressInfo> restCallback) {
        // Only the signing fields are sent.
        TreeMap<String, String> params = new TreeMap();
        Call<BaseJson<JsonAddressInfo>> call = ApiClient.getAPI().getProvince(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getCity(String fid, RestCallback<JsonAddressInfo> restCallback) {
        // fid picks the parent region whose cities are returned.
        TreeMap<String, String> params = new TreeMap();
        params.put("fid", fid);
        Call<BaseJson<JsonAddressInfo>> call = ApiClient.getAPI().getCity(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getTick(String showid,RestCallback<JsonTick> restCallback){
        // Sent to the API method named showTick, keyed by showid.
        TreeMap<String, String> params = new TreeMap();
        params.put("showid", showid);
        Call<BaseJson<JsonTick>> call = ApiClient.getAPI().showTick(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void addAddress(String tag, String is_default, String zipcode, String address_detail, String area_id, String city_id, String province, String mobile, String consignee, RestCallback<Map> restCallback) {
        // The province argument is sent as province_id. No id is sent, which is how this differs
        // from reviseAddress.
        TreeMap<String, String> params = new TreeMap();
        params.put("tag", tag);
        params.put("is_default", is_default);
        params.put("zipcode", zipcode);
        params.put("address_detail", address_detail);
        params.put("area_id", area_id);
        params.put("city_id", city_id);
        params.put("province_id", province);
        params.put("mobile", mobile);
        params.put("consignee", consignee);
        Call<BaseJson<Map>> call = ApiClient.getAPI().addAddress(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void setdefaultAddress(String id, RestCallback<Map> restCallback) {
        // Only the address id is needed.
        TreeMap<String, String> params = new TreeMap();
        params.put("id", id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().setdefaultAddress(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void deleteAddress(String id, RestCallback<Map> restCallback) {
        // Deletes by address id alone.
        TreeMap<String, String> params = new TreeMap();
        params.put("id", id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().deleteAddress(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void modifymobile(String old_code, String new_code, String new_mobile, RestCallback<Map> restCallback) {
        // Needs the code for the old mobile and the code for the new one, so both must have been
        // requested before this call.
        TreeMap<String, String> params = new TreeMap();
        params.put("old_auth_code", old_code);
        params.put("new_auth_code", new_code);
        params.put("new_mobile", new_mobile);
        Call<BaseJson<Map>> call = ApiClient.getAPI().modifymobile(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getWaterfallflow(String showid, RestCallback<JsonWaterFall> restCallback) {
        // Sent with the key showid, the same spelling showInfo uses.
        TreeMap<String, String> params = new TreeMap();
        params.put("showid", showid);
        Call<BaseJson<JsonWaterFall>> call = ApiClient.getAPI().getWaterfallflow(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getRegionSeatInfor(String showid, RestCallback<JsonRegionMap> restCallback) {
        // Here the show key is show_id rather than showid, although the argument is named showid.
        TreeMap<String, String> params = new TreeMap();
        params.put("show_id", showid);
        Call<BaseJson<JsonRegionMap>> call = ApiClient.getAPI().getRegionSeatInfor(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getSeatList(String showid, String areaid, RestCallback<JsonSeatInfo> restCallback) {
        // Called getSeatList here but sent to the API method seatlist; area_id narrows the seats
        // to one area.
        TreeMap<String, String> params = new TreeMap();
        params.put("area_id", areaid);
        params.put("show_id", showid);
        Call<BaseJson<JsonSeatInfo>> call = ApiClient.getAPI().seatlist(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void placeSelOrder(String order_price, String tick_count, String coupon_id, String show_id, String order_name, String buyer_id,
                                     String province_name, String city_name, String area_name, String address, String consignee, String phone_tel
            , List seats, RestCallback<JsonSelOrder> restCallback) {
        // Object values are needed because seats is a List; that is why this map is signed by
        // setKeySecr2 rather than setKeySecr.
        TreeMap<String, Object> params = new TreeMap();
        // The order_price argument is sent under total_price, the same key orderCreate uses.
        params.put("total_price", order_price);
        params.put("tick_count", tick_count);
        params.put("coupon_id", coupon_id);
        params.put("show_id", show_id);
        params.put("order_name", order_name);
        params.put("buyer_id", buyer_id);


        params.put("province_name", province_name);
        params.put("city_name", city_name);
        params.put("area_name", area_name);
        // The List itself goes into the map; in the signed text it is written with its toString
        // form.
        params.put("seats", seats);
        params.put("address", address);
        params.put("consignee", consignee);
        params.put("phone_tel", phone_tel);

        // setKeySecr2 returns the same Object map, now holding uuid and secr.
        Call<BaseJson<JsonSelOrder>> call = ApiClient.getAPI().placeSelOrder(setKeySecr2(params));
        call.enqueue(restCallback);

    }

    /**
     * Same signing scheme as setKeySecr, for maps whose values are not all strings.
     */
    public static TreeMap<String, Object> setKeySecr2(TreeMap<String, Object> params) {

        String Uuid = AppContext.appContext.userInfo.getUuid();
        if (TextUtils.isEmpty(Uuid)) {
            params.put("uuid", "");
        } else {
            params.put("uuid", Uuid);
        }

        StringBuffer stringBuffer = new StringBuffer("YOUR_API_SECRET");
        // The entries are walked in sorted key order, so a map with only String values gives
        // exactly the text setKeySecr would.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Only null is checked here, yet an empty string appends the same "key=", so null and
            // "" still sign alike.
            if (entry.getValue() == null) {
                stringBuffer.append("&" + entry.getKey() + "=");

            } else {
                // String concatenation calls each value's toString; for an ArrayList holding "A1"
                // and "A2" this appends "&seats=[A1, A2]", so the server must rebuild that exact
                // text to match the digest.
                stringBuffer.append("&" + entry.getKey() + "=" + entry.getValue());
            }
        }

        String secr = "";
        try {
            secr = MD5.getMessageDigest(stringBuffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // As in setKeySecr, secr is added after hashing and stays "" if encoding fails.
        params.put("secr", secr);

        return params;
    }

    public static void getAblumInfo(String uuid, String productitemid, String productid, RestCallback<JsonAblumInfor> restCallback) {
        // Sends uuid, productitemid and productid; the uuid put here is replaced by the stored one
        // during signing.
        TreeMap<String, String> params = new TreeMap();
        params.put("uuid", uuid);
        params.put("productitemid", productitemid);
        params.put("productid", productid);
        Call<BaseJson<JsonAblumInfor>> call = ApiClient.getAPI().getAblumInfo(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getAblumInfo_v1(String uuid, String productitemid, String productid, RestCallback<JsonAblumInfor> restCallback) {
        // Same fields as getAblumInfo, sent to the getAblumInfo_v1 endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("uuid", uuid);
        params.put("productitemid", productitemid);
        params.put("productid", productid);
        Call<BaseJson<JsonAblumInfor>> call = ApiClient.getAPI().getAblumInfo_v1(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getOrderDetail(String orderid, RestCallback<JsonProductOrderDetail> restCallback) {
        // This detail request uses the key orderid, unlike orderDetail, which uses order_id.
        TreeMap<String, String> params = new TreeMap();
        params.put("orderid", orderid);
        Call<BaseJson<JsonProductOrderDetail>> call = ApiClient.getAPI().getOrderDetail(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void checkEmail(String email, RestCallback<Map> restCallback) {
        // Sends the email address alone to ask the server about it.
        TreeMap<String, String> params = new TreeMap();
        params.put("email", email);
        Call<BaseJson<Map>> call = ApiClient.getAPI().checkEmail(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getEmailIdentifying(String type ,String email,RestCallback<Map> restCallback) {
        // Email counterpart of getIdentifying; type is passed through as given.
        TreeMap<String, String> params = new TreeMap();
        params.put("type", type);
        params.put("email", email);
        Call<BaseJson<Map>> call = ApiClient.getAPI().getEmailIdentifying(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void checkEmailIdentifying(String email_code,String type ,String email, RestCallback<Map> restCallback){
        // Email code check; type and email should match the values used when the code was
        // requested.
        TreeMap<String, String> params = new TreeMap();
        params.put("type", type);
        params.put("email", email);
        params.put("auth_code", email_code);
        Call<BaseJson<Map>> call = ApiClient.getAPI().checkEmailIdentifying(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void emailSignUp(Context context, String invite_code, String password, String email, String identifying, RestCallback<JsonRegist> restCallback) {
        // Email registration with the same password transform and device fields as signUp, using
        // email in place of mobile.
        TreeMap<String, String> params = new TreeMap();
        params.put("invite_code", invite_code);
        params.put("password", ShaUtils.encryptByMD5(password));
        params.put("email", email);
        params.put("auth_code", identifying);
        params.put("unique_type", "IMEI");
        params.put("unique_code", ((AppContext) context.getApplicationContext()).phoneInfo.getImei());
        params.put("app_os", ((AppContext) context.getApplicationContext()).phoneInfo.getApp_os());
        params.put("os", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_os());
        params.put("phone_brand", ((AppContext) context.getApplicationContext()).phoneInfo.getPhone_brand());
        Call<BaseJson<JsonRegist>> call = ApiClient.getAPI().emailSignUp(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void modifyEmail(String old_auth_code, String new_auth_code, String new_email,RestCallback<Map> restCallback){
        // Needs codes for both the old and the new email, like modifymobile does for phone
        // numbers.
        TreeMap<String, String> params = new TreeMap();
        params.put("old_auth_code", old_auth_code);
        params.put("new_auth_code", new_auth_code);
        params.put("new_email", new_email);
        Call<BaseJson<Map>> call = ApiClient.getAPI().modifyEmail(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void setEmailPassword(String email, String email_code, String password, RestCallback<Map> restCallback) {
        // Resets the password by email and code; new_pwd is transformed like every other password
        // in this class.
        TreeMap<String, String> params = new TreeMap();
        params.put("email", email);
        params.put("auth_code", email_code);
        params.put("new_pwd", ShaUtils.encryptByMD5(password));
        Call<BaseJson<Map>> call = ApiClient.getAPI().setEmailPassword(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void sendnotecall(String type, String mobile, RestCallback<Map> restCallback) {
        // Same type and mobile keys as getIdentifying, sent to the sendnotecall endpoint.
        TreeMap<String, String> params = new TreeMap();
        params.put("type", type);
        params.put("mobile", mobile);
        Call<BaseJson<Map>> call = ApiClient.getAPI().sendnotecall(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void getMusic(String type, String page, RestCallback<JsonMusic> restCallback) {
        // Music page of five items, filtered by type.
        TreeMap<String, String> params = new TreeMap();
        params.put("type", type);
        params.put("p", page);
        params.put("pagesize", "5");
        Call<BaseJson<JsonMusic>> call = ApiClient.getAPI().getMusic(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void startlive(String show_id , RestCallback<JsonLiveInfo> restCallback){
        // Asks for live details of one show by show_id.
        TreeMap<String, String> params = new TreeMap();
        params.put("show_id", show_id);
        Call<BaseJson<JsonLiveInfo>> call = ApiClient.getAPI().startlive(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void sendGift(int gift_count, String gift_id , String gift_amount,String accept_acount_id,RestCallback<JsonSendGift> restCallback){
        TreeMap<String, String> params = new TreeMap();
        // The int count is turned into text by concatenation, so 3 becomes "3" in both the request
        // and the signed text.
        params.put("gift_count", ""+gift_count);
        params.put("gift_id", gift_id);
        params.put("gift_amount", gift_amount);
        params.put("accept_acount_id",accept_acount_id);
        Call<BaseJson<JsonSendGift>> call = ApiClient.getAPI().sendGift(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void exchangeCode(String exchangecode,RestCallback<JsonCode> restCallback){
        // Sends the code under exchangecode.
        TreeMap<String, String> params = new TreeMap();
        params.put("exchangecode", exchangecode);
        Call<BaseJson<JsonCode>> call = ApiClient.getAPI().exchangeCode(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void mobileReg(String mobile,String facr_url,String nick_name,RestCallback<JsonReg> restCallback){
        // The mobile number is sent as loginid, and the argument facr_url as face_url.
        TreeMap<String,String> params=new TreeMap<String,String>();
        params.put("loginid",mobile);
        params.put("face_url",facr_url);
        params.put("nick_name",nick_name);
        Call<BaseJson<JsonReg>> call = ApiClient.getAPI().mobileReg(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void wbBind(String action, String weibo_id, RestCallback<Map> restCallback){
        TreeMap<String,String> params=new TreeMap<String,String>();
        // action chooses what to do with the weibo_id binding; the value is passed through
        // unchecked.
        params.put("action",action);
        params.put("weibo_id",weibo_id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().wbBind(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void wxBind(String action, String weixin_id,RestCallback<Map> restCallback){
        TreeMap<String,String> params=new TreeMap<String,String>();
        // Same shape as wbBind, for the weixin_id binding.
        params.put("action",action);
        params.put("weixin_id",weixin_id);
        Call<BaseJson<Map>> call = ApiClient.getAPI().wxBind(setKeySecr(params));
        call.enqueue(restCallback);
    }

    public static void modifyloginid(String new_login_id, String new_auth_code,RestCallback<Map> restCallback){
        TreeMap<String,String> params=new TreeMap<String,String>();
        // Changes the login id; new_auth_code must be the code issued for the new id.
        params.put("new_login_id",new_login_id);
        params.put("new_auth_code",new_auth_code);
        Call<BaseJson<Map>> call = ApiClient.getAPI().modifyloginid(setKeySecr(params));
        call.enqueue(restCallback);
    }
    public static void gettoken(String face_url, String nick_name,RestCallback<Map> restCallback){
        // Sends face_url and nick_name, signed like every other String-map request.
        TreeMap<String,String> params=new TreeMap<String,String>();
        params.put("face_url",face_url);
        params.put("nick_name",nick_name);
        Call<BaseJson<Map>> call = ApiClient.getAPI().gettoken(setKeySecr(params));
        call.enqueue(restCallback);
    }
}
