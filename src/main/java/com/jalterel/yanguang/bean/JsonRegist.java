/*
 * Holds a registration result: user id, names, contact fields, registration time, behavior id and
 * face URL.
 */
package com.jalterel.yanguang.bean;

/**
 * 类功能说明: JsonRegist    注册信息
 *
 */
public class JsonRegist {

    public String uuid;

    public String nick_name;

    public String mobile;

    public String reg_time;

    public String email;

    public String user_name;

    public String behavior_id;

    public String face_url;
}
