/*
 * Holds a login result: user id, names, contact fields, registration time, face image URL and
 * amount, all strings.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonLogin    登录信息
 *
 */
public class JsonLogin {

    public String uuid;

    public String nick_name;

    public String mobile;

    public String reg_time;

    public String email;

    public String user_name;

    public String behavior_id;

    public String face_url;

    public String fiment_amount;
}
