/*
 * Holds a login or registration result, adding a first-login flag, chat token, social account ids,
 * id code and sex to the basic user fields.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonLoginNew    注册登录信息
 *
 */
public class JsonLoginNew {

    public String uuid;

    public String nick_name;

    public String mobile;

    public String reg_time;

    public String email;

    public String is_first_login;

    public String im_token;

    public String face_url;

    public String fiment_amount;

    public String weixin_id;

    public String weibo_id;

    public String id_code;

    public String sex;
}
