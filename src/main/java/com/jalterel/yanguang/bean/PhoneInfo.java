/*
 * Collects device facts (platform, OS name and version, brand, IMEI, screen size and IP) behind
 * plain getters and setters that do no checks.
 */
package com.jalterel.yanguang.bean;

/**
 * 手机信息
 */
public class PhoneInfo {


    private String app_os; //手机平台类型
    private String app_os_name;//手机系统名称 Android/IOS

    /**
     * Screen width and height are ints, so they read 0 until set; both setters accept any value,
     * including negatives.
     */
    private int screenWidth;//手机屏幕宽度
    private int screenHight;//手机屏幕高度
    private String phone_os; //手机系统版本号
    private String phone_brand;//手机品牌
    private String imei;//手机imei号

    private String ip; //ip地址

    public String getApp_os_name() {
        return app_os_name;
    }

    public void setApp_os_name(String app_os_name) {
        this.app_os_name = app_os_name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getApp_os() {
        return app_os;
    }

    public void setApp_os(String app_os) {
        this.app_os = app_os;
    }

    public String getPhone_os() {
        return phone_os;
    }

    public void setPhone_os(String phone_os) {
        this.phone_os = phone_os;
    }

    public String getPhone_brand() {
        return phone_brand;
    }

    public void setPhone_brand(String phone_brand) {
        this.phone_brand = phone_brand;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getScreenHight() {
        return screenHight;
    }

    public void setScreenHight(int screenHight) {
        this.screenHight = screenHight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
