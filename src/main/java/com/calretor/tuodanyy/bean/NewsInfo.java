/*
 * Holds one content item as sixteen integers, twenty strings, three string arrays and a list of
 * further NewsInfo objects, each behind a getter and setter with no logic. The News list lets an
 * instance carry nested items of the same type, which may carry children of their own. The arrays
 * and the list are stored and returned by reference, so changes made through a returned array or
 * list show up in the record. Defaults are 0 for ints and null for strings, arrays and the list.
 */
package com.calretor.tuodanyy.bean;

import java.util.List;

public class NewsInfo {
    /**
     * isCollect and isStore begin in lower case, unlike the other fields, but their accessors are
     * still getIsCollect/setIsCollect and getIsStore/setIsStore. IsHot, Flag, isCollect and
     * isStore are ints, so any integer is accepted, not only 0 or 1.
     */
    private int NewsID, VedioSize, VedioSec, PicCount, CollectCount, NoCollectCount, ReplyCount, IsHot, PicWidth, PicHeight, TypeID, VID, UserID, Flag, isCollect, isStore;
    /**
     * The brackets after Pics make only Pics a String array; every other name on this line is a
     * plain String. SupportCount is a String while CollectCount and ReplyCount are ints, so it
     * cannot be added to them without parsing.
     */
    private String Title, Summary, Pics[], VedioFile, PostTime, Pic, ShareDes,ShareTitle,ShareUrl,SharePic,SupportCount,NickName,Face,FlagDes,Remind,VedioDes,Theme,ThemeColor,AdUrl,AdPic;
    /**
     * Contents, JZPicWidth and JZPicHeight are set independently, and nothing checks that their
     * lengths match, so code that indexes them together must check each length. Widths and heights
     * are text and need parsing before use as sizes.
     */
    private String Contents[],JZPicWidth[],JZPicHeight[];
    private List<NewsInfo> News;

    public int getNewsID() {
        return NewsID;
    }

    public void setNewsID(int newsID) {
        NewsID = newsID;
    }

    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int typeID) {
        TypeID = typeID;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getVedioFile() {
        return VedioFile;
    }

    public void setVedioFile(String vedioFile) {
        VedioFile = vedioFile;
    }

    public int getVedioSize() {
        return VedioSize;
    }

    public void setVedioSize(int vedioSize) {
        VedioSize = vedioSize;
    }

    public int getVedioSec() {
        return VedioSec;
    }

    public void setVedioSec(int vedioSec) {
        VedioSec = vedioSec;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * PicCount is stored separately from Pics rather than derived from its length. For example,
     * setting a three-element Pics array leaves PicCount at whatever was last set, 0 on a new
     * instance.
     */
    public int getPicCount() {
        return PicCount;
    }

    public void setPicCount(int picCount) {
        PicCount = picCount;
    }

    public String[] getPics() {
        return Pics;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later writes into that array change what
     * getPics returns.
     */
    public void setPics(String[] pics) {
        Pics = pics;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public String getSupportCount() {
        return SupportCount;
    }

    public void setSupportCount(String supportCount) {
        SupportCount = supportCount;
    }

    public int getCollectCount() {
        return CollectCount;
    }

    public void setCollectCount(int collectCount) {
        CollectCount = collectCount;
    }

    public int getNoCollectCount() {
        return NoCollectCount;
    }

    public void setNoCollectCount(int noCollectCount) {
        NoCollectCount = noCollectCount;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int replyCount) {
        ReplyCount = replyCount;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public int getPicWidth() {
        return PicWidth;
    }

    public void setPicWidth(int picWidth) {
        PicWidth = picWidth;
    }

    public int getPicHeight() {
        return PicHeight;
    }

    public void setPicHeight(int picHeight) {
        PicHeight = picHeight;
    }

    public int getIsHot() {
        return IsHot;
    }

    public void setIsHot(int isHot) {
        IsHot = isHot;
    }

    public String getShareDes() {
        return ShareDes;
    }

    public void setShareDes(String shareDes) {
        ShareDes = shareDes;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        ShareTitle = shareTitle;
    }

    public String getSharePic() {
        return SharePic;
    }

    public void setSharePic(String sharePic) {
        SharePic = sharePic;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public int getVID() {
        return VID;
    }

    public void setVID(int VID) {
        this.VID = VID;
    }

    public String[] getContents() {
        return Contents;
    }

    public void setContents(String[] contents) {
        Contents = contents;
    }

    public String[] getJZPicWidth() {
        return JZPicWidth;
    }

    public void setJZPicWidth(String[] JZPicWidth) {
        this.JZPicWidth = JZPicWidth;
    }

    public String[] getJZPicHeight() {
        return JZPicHeight;
    }

    public void setJZPicHeight(String[] JZPicHeight) {
        this.JZPicHeight = JZPicHeight;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsStore() {
        return isStore;
    }

    public void setIsStore(int isStore) {
        this.isStore = isStore;
    }

    public int getFlag() {
        return Flag;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }

    public String getFlagDes() {
        return FlagDes;
    }

    public void setFlagDes(String flagDes) {
        FlagDes = flagDes;
    }

    public String getRemind() {
        return Remind;
    }

    public void setRemind(String remind) {
        Remind = remind;
    }

    public List<NewsInfo> getNews() {
        return News;
    }

    /**
     * Stores the list reference as given. A recursive walk over News must stop at null, which is
     * the default for an item with no children.
     */
    public void setNews(List<NewsInfo> news) {
        News = news;
    }

    public String getAdUrl() {
        return AdUrl;
    }

    public void setAdUrl(String adUrl) {
        AdUrl = adUrl;
    }

    public String getAdPic() {
        return AdPic;
    }

    public void setAdPic(String adPic) {
        AdPic = adPic;
    }

    public String getTheme() {
        return Theme;
    }

    public void setTheme(String theme) {
        Theme = theme;
    }

    public String getThemeColor() {
        return ThemeColor;
    }

    public void setThemeColor(String themeColor) {
        ThemeColor = themeColor;
    }

    public String getVedioDes() {
        return VedioDes;
    }

    public void setVedioDes(String vedioDes) {
        VedioDes = vedioDes;
    }
}
