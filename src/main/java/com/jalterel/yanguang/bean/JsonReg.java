/*
 * Holds a registration result: user id, nickname, contact fields, registration time, face URL,
 * amount, social ids and chat token.
 */
package com.jalterel.yanguang.bean;

/**
 *
 * 类功能说明: JsonReg    用户注册信息
 *
 */
public class JsonReg {

    public String uuid;

    public String nick_name;

    public String mobile;

    public String reg_time;

    public String email;

    public String face_url;

    public String fiment_amount;

    public String weixin_id;

    public String weibo_id;

    public String im_token;
}
