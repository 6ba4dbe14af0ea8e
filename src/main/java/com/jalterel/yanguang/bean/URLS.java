/*
 * Gathers the app's server endpoints as constants; every field of an interface is implicitly
 * public, static and final, so callers read them as URLS.LOGIN and so on. Most endpoints are
 * URL_API_HOST followed by a path, while the three payment URLs are written out in full and PAY is
 * a separate base.
 */
package com.jalterel.yanguang.bean;

public interface URLS {

    /**
     * Not part of URL_API_HOST, so none of the endpoints built below carry this prefix.
     */
    String VERSION="v1/";//接口版本号

    /**
     * Holds the same host, port and path as URL_API_HOST without the scheme, so HTTP + HOST gives
     * exactly URL_API_HOST.
     */
    String HOST="api.tickets.example:9878/dx-interface-app/";//域名
    /**
     * Ends with a slash, so each path appended below starts without one; for example, LOGIN is
     * this value followed by user/login.
     */
    String URL_API_HOST="http://api.tickets.example:9878/dx-interface-app/";//服务器地址

    /**
     * Base for the payment service on a different host than URL_API_HOST; the WeChat, Alipay and
     * result-query URLs are written out in full rather than built from it.
     */
    String PAY="http://gateway.tickets.example:80/dx-payment/resources/";//支付服务器

    String HTTP="http://";
    /** 微信支付 */
    String WECHATPAY	=	"https://203.0.113.10/dx-payment/resources/wxpay/getWXPayinfo";
    /** 支付宝支付 */
    String ALIPAY	  =		"https://203.0.113.10/dx-payment/resources/alipay/getAliPayinfo";
    /** 查询订单支付结果 */
    String PAYRESULT	=	"https://203.0.113.10/dx-payment/resources/wxpay/wxOrderQuery";

    /** 用户登入 */
    String LOGIN	=	URL_API_HOST	+ "user/login";
    /** 用户登出 */
    String LOGOUT	=	URL_API_HOST	+ "user/logout";
    /** 用户注册 */
    String REGISTER	=	URL_API_HOST	+ "user/register";
    /** 校验昵称是否可用 */
    String CHECKNICKNAME	=	URL_API_HOST	+ "user/checknickname";
    /** 校验用户名和是否可用 */
    String CHECKUSERNAME	=	URL_API_HOST	+ "user/checkusername";
    /** 校验手机号是否可用 */
    String CHECKMOBILE	=	URL_API_HOST	+ "user/checkmobile";
    /** 是否需要校验邀请码 */
    String ISCHECKINVITE	=	URL_API_HOST	+ "user/ischeckinvite";
    /** 校验邀请码 */
    String CHECKINVITE	  =	          	URL_API_HOST	+ "user/checkinvite";
    /** 认证原密码 */
    String AUTHMODIFYPSWD=	          	URL_API_HOST	+ "user/authmodifypwd";
    /** 修改密码 */
    String MODIFYPSWD		  =	URL_API_HOST	+ "user/modifypwd";
    /** 校验手机 */
    String CHECKMOBILEOWN =	          	URL_API_HOST	+ "user/checkmobileown";
    /** 更新手机 */
    String MODIFYMOBILE	  =	          	URL_API_HOST	+ "user/modifymobile";
    /** 修改用户信息 */
    String MODIFYINFO	  =	          	URL_API_HOST	+ "user/modifyinfo";

    /** 地址列表 */
    String ADDRESS_LIST	=		URL_API_HOST	+ "address/list";
    /** 设置默认地址 */
    String ADDRESS_SETDEFAULT= URL_API_HOST	+ "address/setdefault";
    /** 删除地址 */
    String ADDRESS_DELETE	 =		URL_API_HOST	+ "address/delete";
    /** 新增地址 */
    String ADDRESS_ADD	   =		URL_API_HOST	+ "address/add";
    /** 修改地址 */
    String ADDRESS_MODIFY	 =		URL_API_HOST	+ "address/modify";

    /** 获取首页数据 */
    String SHOWLIST	    =		URL_API_HOST	+ "shows/getshowslst";
    /** 获取演出瀑布流 */
    String SHOWIMG	    =		URL_API_HOST	+ "shows/getshowwaterfallflow";
    /** 获取演出购票信息 */
    String SHOWTIPS     =		URL_API_HOST	+ "shows/getshowbuyinfo";
    /** 获取演出说明 */
    String SHOWINFO	    =		URL_API_HOST	+ "shows/getshowdesc";
    /** 获取演出票图 */
    String SHOWTICK	    =		URL_API_HOST	+ "shows/getshowtickimg";
    /** 获取演出动态 */
    String SHOWNEWS         =       URL_API_HOST    + "shows/getshownotics";


    /** 获取我的订单列表  */
    String MYORDER	=		URL_API_HOST	+ "my/myorder";
    /** 获取我的票库 */
    String MYSHOW	      =		URL_API_HOST	+ "my/getMyCurrentTickInfo";

    /** 关注演出 */
    String FOLLOW	        =		URL_API_HOST	+ "follow/follow";
    /** 取关演出 */
    String UNFOLLOW	    =		URL_API_HOST	+ "follow/unfollow";
    /** 关注演出消息列表 */
    String MYFOLLOWSHOW =		URL_API_HOST	+ "my/followshow";

    /** 获取我的消息通知 */
    String MYINFORM	    =		URL_API_HOST	+ "my/myinform";
    /** 获取我的订单详情 */
    String MYORDERDETAILS=		URL_API_HOST	+ "my/orderdetails";

    /** 获取七牛token */
    String QINIU	      =		URL_API_HOST	+ "qiniu/token";
    /** 获取app版本信息 */
    String UPDATE	      =		URL_API_HOST	+ "sys/version";
    /**
     * Each of these three is URL_API_HOST plus a path under note/, the same pattern as the user
     * and address endpoints.
     */
    String ORTHER_SENDNOTE=		URL_API_HOST	+ "note/sendnote";
    String ORTHER_VERIFYNOTE=	URL_API_HOST	+ "note/verifynote";
    String ORTHER_VERSION=URL_API_HOST	+ "note/version";



    /** 关于 */
    String ABOUT	 =	URL_API_HOST	+ "about/android";

    /** 取消订单 */
    String ORDER_CANCLE   =	URL_API_HOST	+ "order/cancleOrder";
    /** 下单 */
    String ORDER_PLACE   =	URL_API_HOST	+ "order/placeOrder";
    /** 获取座位状态 */
    String ORDER_GETUSABLE   =	URL_API_HOST	+ "ticks/getUsableTicketsCount";
    /** 获取座位图 */
    String ORDER_GETVIRTUAL   =	URL_API_HOST	+ "ticks/getVirtualVenueArea";

    String KEY= "YOUR_API_KEY";

    /** 获取优惠劵 */
    String COUPONLIST   =	URL_API_HOST	+ "coupon/couponlist";
    /** 获取可使用优惠劵 */
    String USABLELIST   =	URL_API_HOST	+ "coupon/usablelist";


}
