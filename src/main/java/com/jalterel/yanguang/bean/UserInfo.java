/*
 * Keeps the user's profile in memory and writes each value through to InfoConfig under a fixed key
 * as soon as a setter runs. Getters return the in-memory field, except getYanyuan, which reads
 * from InfoConfig with "0" as the default. A new instance starts with every field unset, because
 * the constructor only keeps the Context.
 */
package com.jalterel.yanguang.bean;

import android.content.Context;
import android.text.TextUtils;

import com.jalterel.yanguang.common.InfoConfig;

/**
 *  用户信息
 */

public class UserInfo {
    private String imToken;//IM token
    private String wechatid;//微信信息
    private String weiboid;//微博id
    private String mobile;//手机号
    private String head;//头像
    private String nike;//昵称
    private String sex;//性别：m或1为男（存为1），其余存为2
    private String email;//邮箱
    private String yanyuan;
    private String uuid;//uuId

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
        InfoConfig.setData(context,"im_token",imToken);
    }

    public String getWechatid() {
        return wechatid;
    }

    public void setWechatid(String wechatid) {
        this.wechatid = wechatid;
        InfoConfig.setData(context,"wechat",wechatid);
    }


    public String getSex() {
        return sex;
    }
    /**
     * Normalizes the value before storing it: "m" or "1" become "1", any other non-empty text
     * becomes "2", and null or empty is stored unchanged; for example, "f" is saved as "2".
     */
    public void setSex(String sex) {
        if(!TextUtils.isEmpty(sex)){
            if(sex.equals("m")||sex.equals("1")){
                sex="1";
            }else{
                sex="2";
            }
        }
        this.sex = sex;
        InfoConfig.setData(context,"sex",sex);
    }

    public String getWeiboid() {
        return weiboid;
    }

    public void setWeiboid(String weiboid) {
        this.weiboid = weiboid;
        InfoConfig.setData(context,"weibo",weiboid);
    }

    /**
     * Ignores the yanyuan field and returns the stored value, so setYanyuan shows up here only
     * through InfoConfig, and "0" comes back when nothing has been stored.
     */
    public String getYanyuan() {
        return InfoConfig.getData(context,"yanyuan","0");
    }

    public void setYanyuan(String yanyuan) {
        this.yanyuan = yanyuan;
        InfoConfig.setData(context,"yanyuan",yanyuan);
    }

    /**
     * Used by every setter and by getYanyuan to reach InfoConfig; it is set once, in the
     * constructor.
     */
    private Context context;

    public UserInfo(Context context){
        this.context=context;
    }

    public String getNike() {
        return nike;
    }

    public void setNike(String nike) {
        this.nike = nike;
        InfoConfig.setData(context,"nike",nike);
    }

    public boolean isDontUpdate() {
        return dontUpdate;
    }

    /**
     * Stored as a boolean under "dontupdate"; the getter still reads the field, which is false on
     * a new instance until this is called.
     */
    public void setDontUpdate(boolean dontUpdate) {
        this.dontUpdate = dontUpdate;
        InfoConfig.setData(context,"dontupdate",dontUpdate);
    }

    private boolean dontUpdate;//是否忽略更新


    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        InfoConfig.setData(context,"mobile",mobile);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        InfoConfig.setData(context,"email",email);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        InfoConfig.setData(context,"uuid",uuid);
    }

    private boolean online;//是否登入

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
        InfoConfig.setData(context,"head",head);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        InfoConfig.setData(context,"online",online);
    }
}
