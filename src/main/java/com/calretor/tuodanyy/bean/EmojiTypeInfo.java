/*
 * Describes one emoji pack: id, name, icon suffix, VIP flag, summary, intro picture, download
 * address, size text, emoji count, lists of small and large picture links, a downloaded flag and
 * an access id. It can be built empty or with only a pack id, and both picture lists start empty
 * rather than null. The list setters store the caller's references without copying.
 */
package com.calretor.tuodanyy.bean;

import java.util.ArrayList;
import java.util.List;

public class EmojiTypeInfo {

    /**
     * PackID : 1 表情包ID
     * PackName : 亲情故事 表情包名称
     * PicTitle : Pic 图标后缀名
     * Vip : 0 是否是VIP
     * PackSummary : 汉语谐音，表达深情，亲情好物 
     * PicBody : null 表情包图片 介绍
     * PicListSmalls : null 表情包图片  小图地址链接
     * PicListBigs : null 表情包 大图地址链接
     */

    private int PackID; //表情包ID
    /**
     * EmojiCount is stored apart from the picture lists, so it need not equal their sizes.
     */
    private int EmojiCount;
    private String PackName; //表情包名称
    private String PicTitle; //图标后缀名
    private int Vip; //是否是VIP
    private String PackSummary; //表情包 简介
    private String PicBody; //表情包  图片介绍
    private String DownloadUrl; //下载路径
    /**
     * PackSize is text, so no unit or number format is implied.
     */
    private String PackSize; //表情包大小
    /**
     * The small and large lists are separate, and nothing keeps their sizes equal or ties the i-th
     * small link to the i-th large one. The getters return the live lists, so callers can change
     * them from outside.
     */
    private List<String> PicListSmalls = new ArrayList<>(); //表情包图片 小图地址链接
    private List<String> PicListBigs = new ArrayList<>(); //表情包图片 大图地址链接

    /**
     * 是否下载成功的状态
     */
    private boolean IsDownLoad;
    private int AccessID; //表情包 访问许可

    public EmojiTypeInfo() {
    }

    /**
     * Sets only PackID. Every other field keeps its default: 0, null, false, or the two empty
     * lists.
     */
    public EmojiTypeInfo(int packID) {
        PackID = packID;
    }

    public int getPackID() {
        return PackID;
    }

    public void setPackID(int packID) {
        PackID = packID;
    }

    public String getPackName() {
        return PackName;
    }

    public void setPackName(String packName) {
        PackName = packName;
    }

    public String getPicTitle() {
        return PicTitle;
    }

    public void setPicTitle(String picTitle) {
        PicTitle = picTitle;
    }

    public int getVip() {
        return Vip;
    }

    public void setVip(int vip) {
        Vip = vip;
    }

    public String getPackSummary() {
        return PackSummary;
    }

    public void setPackSummary(String packSummary) {
        PackSummary = packSummary;
    }

    public String getPicBody() {
        return PicBody;
    }

    public void setPicBody(String picBody) {
        PicBody = picBody;
    }

    public List<String> getPicListSmalls() {
        return PicListSmalls;
    }

    public void setPicListSmalls(List<String> picListSmalls) {
        PicListSmalls = picListSmalls;
    }

    public List<String> getPicListBigs() {
        return PicListBigs;
    }

    public void setPicListBigs(List<String> picListBigs) {
        PicListBigs = picListBigs;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public String getPackSize() {
        return PackSize;
    }

    public void setPackSize(String packSize) {
        PackSize = packSize;
    }

    public int getEmojiCount() {
        return EmojiCount;
    }

    public void setEmojiCount(int emojiCount) {
        EmojiCount = emojiCount;
    }

    /**
     * Returns false until setIsDownLoad(true) is called, since a boolean field starts as false.
     */
    public boolean getIsDownLoad() {
        return IsDownLoad;
    }

    public void setIsDownLoad(boolean IsDownLoad) {
        this.IsDownLoad = IsDownLoad;
    }

    public int getAccessID() {
        return AccessID;
    }

    public void setAccessID(int AccessID) {
        this.AccessID = AccessID;
    }
}
