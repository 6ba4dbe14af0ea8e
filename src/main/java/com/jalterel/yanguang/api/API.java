/*
 * Declares the Retrofit endpoints the app calls. Each one is a POST whose body is a raw Map of
 * parameters and whose Call yields a BaseJson envelope around a typed payload, or around an
 * untyped Map where only the status matters. Paths are relative, so Retrofit resolves them against
 * the base URL of whatever Retrofit instance builds this interface. A RestCallback<T> fits any of
 * these calls because it implements Callback<BaseJson<T>>, so rtncode checks and error toasts live
 * in one place. Endpoints from v1, v2 and v3 exist side by side, and some features have parallel
 * endpoints under different versions or prefixes.
 */
package com.jalterel.yanguang.api;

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

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface API {

    /**
     * Returns the same JsonShowNews payload type as showNews, but from the my/myinform path.
     */
    @POST("v1/my/myinform")
    Call<BaseJson<JsonShowNews>> messageList(@Body Map map);
    /**
     * Like most address calls, it returns BaseJson<Map>, so callers can read the status and
     * message but no typed data.
     */
    @POST("v1/address/modify")
    Call<BaseJson<Map>> reviseAddress(@Body Map map);
    @POST("v1/user/modifypwd")
    Call<BaseJson<Map>> revisePassword(@Body Map map);
    /**
     * The v1 path contains "address" twice and ends in "setdefaultv2"; it is used exactly as
     * written.
     */
    @POST("v1/address/address/setdefaultv2")
    Call<BaseJson<Map>> setdefaultAddress(@Body Map map);
    /**
     * Pairs with getProvince, since both return JsonAddressInfo and differ only in the clist and
     * plist paths.
     */
    @POST("v1/city/clist")
    Call<BaseJson<JsonAddressInfo>> getCity(@Body Map map);
    @POST("v1/address/delete")
    Call<BaseJson<Map>> deleteAddress(@Body Map map);
    @POST("v1/city/plist")
    Call<BaseJson<JsonAddressInfo>> getProvince(@Body Map map);

    /**
     * The only address call that returns a typed list payload, JsonAddress.
     */
    @POST("v1/address/list")
    Call<BaseJson<JsonAddress>> listAddress(@Body Map map);
    @POST("v1/address/add")
    Call<BaseJson<Map>> addAddress(@Body Map map);
    @POST("v1/user/checkmobile")
    Call<BaseJson<Map>> checkMobile(@Body Map map);
    /**
     * This is a different path from revisePassword: authmodifypwd here and modifypwd there.
     */
    @POST("v1/user/authmodifypwd")
    Call<BaseJson<Map>> setPassword(@Body Map map);

    //****************************个人中心****************************
    /** 登录 */
    @POST("v3/user/login")
    Call<BaseJson<JsonLoginNew>> login(@Body Map map);
    /** 密码登录 */
    @POST("v1/user/login")
    Call<BaseJson<JsonLoginNew>> signIn(@Body Map map);
    /** 新浪微博登录 */
    @POST("v3/user/wblogin")
    Call<BaseJson<JsonLoginNew>> sinaLogin(@Body Map map);
    /** 微信登录 */
    @POST("v3/user/wxlogin")
    Call<BaseJson<JsonLoginNew>> wechatLogin(@Body Map map);

    /**
     * 微信绑定*
     */
    @POST("v3/user/wxbind")
    Call<BaseJson<Map>> wxBind(@Body Map map);

    /**
     * 新浪绑定*
     */
    @POST("v3/user/wbbind")
    Call<BaseJson<Map>> wbBind(@Body Map map);

    /** 注册 */
    @POST("v1/user/register")
    Call<BaseJson<JsonRegist>> signUp(@Body Map map);

    /**
     * Email-code check, the counterpart of checkIdentifying for SMS codes.
     */
    @POST("v2/email/verifyemailcode")
    Call<BaseJson<Map>> checkEmailIdentifying(@Body Map map);
    /**
     * Email counterpart of setPassword, sent to v2.
     */
    @POST("v2/user/authmodifypwdByEmail")
    Call<BaseJson<Map>> setEmailPassword(@Body Map map);
    /** 手机号注册 */
    @POST("v3/user/loginidreg")
    Call<BaseJson<JsonReg>> mobileReg(@Body Map map);
    /**
     * A v3 call whose data comes back as an untyped Map.
     */
    @POST("v3/user/gettoken")
    Call<BaseJson<Map>> gettoken(@Body Map map);
        /** 邮箱注册 */
    @POST("v3/user/emailreg")
    Call<BaseJson<JsonReg>> emailReg(@Body Map map);
    /**
     * Sends the email code that checkEmailIdentifying later verifies.
     */
    @POST("v2/email/sendemail")
    Call<BaseJson<Map>> getEmailIdentifying(@Body Map map);
    /**
     * The v2 email sign-up returns JsonRegist, like signUp, whereas the v3 emailReg returns
     * JsonReg.
     */
    @POST("v2/user/emailreg")
    Call<BaseJson<JsonRegist>> emailSignUp(@Body Map map);

    /**
     * Email change, sent to v2 with an untyped Map result.
     */
    @POST("v2/user/modifyEmail")
    Call<BaseJson<Map>> modifyEmail(@Body Map map);

    /**
     * Email check, with an untyped Map result like checkMobile.
     */
    @POST("v2/user/checkEmail")
    Call<BaseJson<Map>> checkEmail(@Body Map map);
    /** 新浪微博注册 */
    @POST("v3/user/wbreg")
    Call<BaseJson<JsonReg>> sinaReg(@Body Map map);
    /** 微信注册 */
    @POST("v3/user/wxreg")
    Call<BaseJson<JsonReg>> wxReg(@Body Map map);
    /** 获取验证码  */
    @POST("v1/note/sendnote")
    Call<BaseJson<Map>> getIdentifying(@Body Map map);
    /** 验证手机收到的验证码  */
    @POST("v1/note/verifynote")
    Call<BaseJson<Map>> checkIdentifying(@Body Map map);
    /** 修改用户信息  */
    @POST("v3/user/modifyinfo")
    Call<BaseJson<Map>> changeInfo(@Body Map map);
    /** 修改手机号码  */
    @POST("v1/user/modifymobile")
    Call<BaseJson<Map>> modifymobile(@Body Map map);
    /** 检验邀请的码是否正确  */
    @POST("v1/user/checkinvite")
    Call<BaseJson<Map>> checkInvite(@Body Map map);
    /** 是否需要校验邀请码  */
    @POST("v1/user/ischeckinvite")
    Call<BaseJson> isCheckInvite(@Body Map map);
    /**
     * v3 login-id change; only the status is typed.
     */
    @POST("v3/user/modifyloginid")
    Call<BaseJson<Map>> modifyloginid(@Body Map map);

    /**
     * Returns a JsonQiNiu payload from the qiniu/token path.
     */
    @POST("v1/qiniu/token")
    Call<BaseJson<JsonQiNiu>> qiniu(@Body Map map);

    //****************************话剧大全****************************
    /**
     * 话剧瀑布流
     */
    @POST("v1/shows/getshowwaterfallflow")
    Call<BaseJson<JsonWaterFall>> getWaterfallflow(@Body Map map);

    /** 话剧详情  */
    @POST("v3/shows/getshowdesc")
    Call<BaseJson<JsonShowInfo>> showInfo(@Body Map map);
    /** 话剧购票信息  */
    @POST("v1/shows/getshowbuyinfo")
    Call<BaseJson<JsonShowTips>> showTips(@Body Map map);
    /** 话剧列表  */
    @POST("v3/shows/getshowslst")
    Call<BaseJson<JsonShow>> showList(@Body Map map);
    /** 我的关注话剧  */
    @POST("v2/my/followshow")
    Call<BaseJson<JsonShow>> followList(@Body Map map);
    /** 已买到的话剧  */
    @POST("v2/my/getmyshowslst")
    Call<BaseJson<JsonShow>> tickList(@Body Map map);
    /** 获取当前的票务信息  */
    @POST("v1/my/getMyCurrentTickInfo")
    Call<BaseJson<JsonTick>> showTick(@Body Map map);

    /** 获取话剧+VR直播票数和话剧购票数  */
    @POST("v2/ticks/getUsableTicketsCount")
    Call<BaseJson<JsonOrderGetusable>> usableTick(@Body Map map);

    /** 话剧+VR直播话剧选座 */
    @POST("v2/ticks/getVirtualVenueArea")
    Call<BaseJson<JsonOrderSelect>> selectTick(@Body Map map);

    //****************************话剧资讯****************************
    /** 订单详情  */
    @POST("v2/my/orderdetails")
    Call<BaseJson<JsonOrderDetail>> orderDetail(@Body Map map);
    /** 已关注话剧新消息。  */
    @POST("v2/follow/shownoticefollow")
    Call<BaseJson<Map>> followNews(@Body Map map);
    /** 取消关注资讯  */
    @POST("v2/follow/unshownoticefollow")
    Call<BaseJson<Map>> unfollowNews(@Body Map map);
    /** 关注话剧  */
    @POST("v2/follow/showfollow")
    Call<BaseJson<Map>> follow(@Body Map map);
    /** 取消关注话剧  */
    @POST("v2/follow/unshowfollow")
    Call<BaseJson<Map>> unfollow(@Body Map map);
    /** 资讯列表  */
    @POST("v2/shows/getshownotics")
    Call<BaseJson<JsonShowNews>> showNews(@Body Map map);
    /** 获取下单页面话剧座位信息 */
    @POST("v1/venue/seatlist")
    Call<BaseJson<JsonSeatInfo>> seatlist(@Body Map map);
    /** 获取场馆区域总览 */
    @POST("v1/venue/pandect")
    Call<BaseJson<JsonRegionMap>> getRegionSeatInfor(@Body Map map);
    /** 选座下单 */
    @POST("v2/selorder/placeSelOrder")
    Call<BaseJson<JsonSelOrder>> placeSelOrder(@Body Map map);
    /** 订单创建接口 */
    @POST("v2/selorder/placeOrder")
    Call<BaseJson<JsonOrderCreate>> orderCreate(@Body Map map);
    /** 我的订单 */
    @POST("v3/my/myshowsorder")
    Call<BaseJson<JsonOrderList>> orderList(@Body Map map);
    /** 我的所有订单 */
    @POST("v3/my/myttmallorder")
    Call<BaseJson<JsonOrderList>> orderTtmallList(@Body Map map);
    /** 取消订单 */
    @POST("v2/selorder/cancleOrder")
    Call<BaseJson<Map>> orderCancle(@Body Map map);

    /**
     * Cancels under the tmallorder path, unlike orderCancle, which uses selorder.
     */
    @POST("v2/tmallorder/cancelOrder")
    Call<BaseJson<Map>> orderCancle2(@Body Map map);

    /** 版本升级 */
    @POST("v1/sys/version")
    Call<BaseJson<JsonUpdate>> upDate(@Body Map map);
    /** 关于演出 */
    @POST("v1/about/android")
    Call<BaseJson<JsonAbout>> about(@Body Map map);
    /** 活动列表 */
    @POST("v2/activity/list")
    Call<BaseJson<JsonSpecialEvent>> specialList(@Body Map map);
    /** 优惠券 */
    @POST("v1/coupon/couponlist")
    Call<BaseJson<JsonCoupon>> couponList(@Body Map map);

    /**
     * Uses the same JsonCoupon payload as couponList, but reads from the usablelist path.
     */
    @POST("v1/coupon/usablelist")
    Call<BaseJson<JsonCoupon>> usableCouponList(@Body Map map);
    /** 兑换码*/
    @POST("v1/fiment/exchangecode")
    Call<BaseJson<JsonCode>> exchangeCode(@Body Map map);
    /** 充值专区 */
    @POST("v1/fiment/getFimentRechargeList")
    Call<BaseJson<JsonCHongZhi>> chongzhi(@Body Map map);
    /** 充值创建 */
    @POST("v1/fiment/createRechargeOrders")
    Call<BaseJson<JsonChongZhiCreat>> chongzhiCreat(@Body Map map);
    /** 赠送财富值*/
    @POST("v1/fiment/sendGift")
    Call<BaseJson<JsonSendGift>> sendGift(@Body Map map);
   /** 发送语音验证码 */
    @POST("v1/note/sendnotecall")
    Call<BaseJson<Map>> sendnotecall(@Body Map map);
    /**
     * Address change under selorder; _morderaddress does the same kind of change under tmallorder.
     */
    @POST("v2/selorder/morderaddress")
    Call<BaseJson<Map>> morderaddress(@Body Map map);
    /**
     *获取所有专辑信息 v2 *
     */
    @POST("v2/product/getAblumInfo")
    Call<BaseJson<JsonAblumInfor>> getAblumInfo(@Body Map map);
    /**
     *获取所有专辑信息 v1 *
     */
    @POST("v1/product/getAblumInfo")
    Call<BaseJson<JsonAblumInfor>> getAblumInfo_v1(@Body Map map);
    /**
    *获取专辑详情信息 v2*
    */
    @POST("v2/product/getMyMusicAndMVInfo")
    Call<BaseJson<JsonMusic>> getMusic(@Body Map map);

    /**
     * Reuses JsonOrderList, the payload type of orderList and orderTtmallList, for the
     * myMusicorder path.
     */
    @POST("v3/my/myMusicorder")
    Call<BaseJson<JsonOrderList>> ordermyMusicList(@Body Map map);
    /**
     *创建直播 *
     */
    @POST("v1/live/startlive")
    Call<BaseJson<JsonLiveInfo>> startlive(@Body Map map);

    /**
     * The payment paths have no version prefix, unlike the rest of this interface.
     */
    @POST("alipay/getAliPayinfo")
    Call<BaseJson<JsonAlipay>> aliPay(@Body Map map);
    /**
     * Returns a JsonWechatPay payload from the wxpay path.
     */
    @POST("wxpay/getWXPayinfo")
    Call<BaseJson<JsonWechatPay>> wechatPay(@Body Map map);
    /**
     * Result query for the wxpay path; alipayresult shares the same JsonPayResult type.
     */
    @POST("wxpay/wxOrderQuery")
    Call<BaseJson<JsonPayResult>> payresult(@Body Map map);
    /**
     * Alipay counterpart of payresult.
     */
    @POST("alipay/aliOrderQuery")
    Call<BaseJson<JsonPayResult>> alipayresult(@Body Map map);

    /**
     * Returns JsonProductOrderDetail, which is a different type from the JsonOrderDetail that
     * orderDetail returns.
     */
    @POST("v1/tmallorder/getOrderDetail")
    Call<BaseJson<JsonProductOrderDetail>> getOrderDetail(@Body Map map);

    /**
     * Leading-underscore name that sits beside morderaddress and posts to tmallorder instead of
     * selorder.
     */
    @POST("v1/tmallorder/modifyorderaddress")
    Call<BaseJson<Map>> _morderaddress(@Body Map map);
}
