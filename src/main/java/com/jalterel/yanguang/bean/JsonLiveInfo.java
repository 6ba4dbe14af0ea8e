/*
 * Holds what a live room needs: a token and chat room id for messaging, the stream URL, an amount,
 * the gift list and share content. Fields are private and reached only through setters and
 * getters.
 */
package com.jalterel.yanguang.bean;

import com.jalterel.yanguang.live.gift.Gift;

import java.util.List;

/**
 * 类功能说明: JsonLiveInfo    直播间信息
 *
 */
public class JsonLiveInfo {

    private String im_token;
    private String im_chatroom_id;
    private String live_url;
    private String fiment_amount;
    /**
     * Gifts offered in the room; null until set.
     */
    private List<Gift> giftlist;

    /**
     * Share content: link, title, text and image URL.
     */
    private Share share;

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_chatroom_id(String im_chatroom_id) {
        this.im_chatroom_id = im_chatroom_id;
    }

    public String getIm_chatroom_id() {
        return im_chatroom_id;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    public String getLive_url() {
        return live_url;
    }

    public void setFiment_amount(String fiment_amount) {
        this.fiment_amount = fiment_amount;
    }

    public String getFiment_amount() {
        return fiment_amount;
    }

    public void setGiftlist(List<Gift> giftlist) {
        this.giftlist = giftlist;
    }

    public List<Gift> getGiftlist() {
        return giftlist;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public Share getShare() {
        return share;
    }

    /**
     * Non-static inner class, so creating one outside this type needs an enclosing JsonLiveInfo
     * instance, as in outer.new Share(). Each field has its own setter and getter, and every field
     * stays null until set.
     */
    public class Share {

        private String url;
        private String title;
        private String text;
        private String share_img_url;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setShare_img_url(String share_img_url) {
            this.share_img_url = share_img_url;
        }

        public String getShare_img_url() {
            return share_img_url;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

    }
}
