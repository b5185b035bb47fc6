/*
 * Describes one home-page advert item: title, picture, jump link, target and tag ids, optional
 * music, topic id and a nested list of further items of the same type. Because BannerInfos holds
 * AdvertInfo objects, one item can carry banner children, and each child can have its own
 * BannerInfos.
 */
package com.calretor.tuodanyy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：首页广告实体类
 */
public class AdvertInfo {

    /**
     * Title : 激情夏日!
     * Pic : Pic
     * Url : kb0086://Square/Topic/?TopicID=90&VID=0&UserID=0&CityID=0
     * TargetID : 0
     * TagetType : 76
     * TagID : 0
     * TagName :
     * MusicID : 0
     * MusicName :
     * BannerInfos : []
     * TopicID : 0
     */

    private String Title; //标题
    private String Pic; //图
    private String url; //跳转链接
    private int TargetID;
    private int TagetType;
    private int TagID;
    private String TagName;
    private int MusicID; //音乐ID
    private String MusicName; //音乐名称
    private int TopicID;
    /**
     * Starts as an empty ArrayList, so getBannerInfos returns a non-null list unless
     * setBannerInfos has been given null. The setter stores the caller's list reference rather
     * than a copy.
     */
    private List<AdvertInfo> BannerInfos = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public int getTargetID() {
        return TargetID;
    }

    public void setTargetID(int targetID) {
        TargetID = targetID;
    }

    public int getTagetType() {
        return TagetType;
    }

    public void setTagetType(int tagetType) {
        TagetType = tagetType;
    }

    public int getTagID() {
        return TagID;
    }

    public void setTagID(int tagID) {
        TagID = tagID;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    public int getMusicID() {
        return MusicID;
    }

    public void setMusicID(int musicID) {
        MusicID = musicID;
    }

    public String getMusicName() {
        return MusicName;
    }

    public void setMusicName(String musicName) {
        MusicName = musicName;
    }



    /**
     * Returns the internal list itself, so adding or removing through the result changes this
     * advert's banners.
     */
    public List<AdvertInfo> getBannerInfos() {
        return BannerInfos;
    }

    public void setBannerInfos(List<AdvertInfo> bannerInfos) {
        BannerInfos = bannerInfos;
    }

    public int getTopicID() {
        return TopicID;
    }

    public void setTopicID(int topicID) {
        TopicID = topicID;
    }
}
