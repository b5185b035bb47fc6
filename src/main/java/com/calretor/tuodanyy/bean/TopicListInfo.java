/*
 * Holds one entry of a topic list as plain mutable state, and each private field is read and
 * written only through its matching getter and setter, with no validation, conversion or derived
 * values. Primitive fields read 0 and object fields read null until a setter runs, so a 0 or null
 * cannot tell "never set" apart from "set to that value". Arrays pass by reference in both
 * directions, and the count fields are stored apart from the arrays they sit beside, so nothing
 * here keeps a count equal to an array length.
 */
package com.calretor.tuodanyy.bean;

public class TopicListInfo  {
    private int replyCount;
    private int userID;
    private String postTime;
    private int supportCount;
    private int collectCount;
    private String summary;
    /**
     * Set on its own by setPicCount, so setPics never changes it and it can disagree with
     * pics.length, for example 3 here with a two-element pics array.
     */
    private int picCount;
    private String pic;
    private String levelCity;
    /**
     * cUserID and cUserFace read as positional pairs, but they are set separately and no length
     * check exists, so an index that is valid in one array may throw
     * ArrayIndexOutOfBoundsException in the other.
     */
    private int[] cUserID;
    private String[] cUserFace;
    /**
     * Widths and heights here are String arrays, unlike the int PicWidth and PicHeight below, so
     * any caller that needs numbers must parse each entry and handle null or non-numeric text
     * itself.
     */
    private String[] JZPicWidth;

    private String[] JZPicHeight;

    private int topicID;
    private String nickName;
    private String userPicFace;
    private String[] pics;
    /**
     * These int flags accept any value, because no setter limits them to 0 and 1; a reader testing
     * for 1 treats 2 or -1 the same as 0.
     */
    private int topicIslike;
    private int topicIsIsReation;
    private int topicIsCollect;
    private String adr;
    /**
     * A single int pair kept apart from the JZPicWidth and JZPicHeight arrays; it defaults to 0,
     * so code that divides by PicHeight before it is set divides by zero.
     */
    private int PicWidth;
    private int PicHeight;

    /**
     * ChatID is an int, while ClientID below is a String, so the two cannot be compared or swapped
     * without a conversion.
     */
    private int ChatID;
    
    private String ClientID;
    private String ClientName;

    /**
     * ReplyNickName and ReplyContent are parallel arrays that are set independently, so nothing
     * ensures they have the same length or that either matches replyCount.
     */
    private String[] ReplyNickName;
    private String[] ReplyContent;

    private String CarBrand;
    private String CarModel;
    /**
     * IsAdv, IsAdmin, IsEnc and IsInContact are plain ints with no range check, and each reads 0
     * when the source never supplied it.
     */
    private int IsAdv;
    private int IsAdmin;
    private String AudioFile;
    /**
     * AudioSec and SongTime are bare ints, so nothing here bars a negative value.
     */
    private int AudioSec;
    private int GiftCount;
    private String Color;
    private String TName;
    private int UserVip;
    private int Sex;
    private int Age;
    private String VideoFile;
    private int VideoSize;
    private int IsInContact;
    private String Remind;
    private String SongName;
    private String ArtistName;
    private String SongUrl;
    private int SongTime;
    private int ShareGold;
    private String WebUrl;
    private int IsEnc;
    private String UserIDNice;
    private String CharmDes;
    private String GiftPic;
    /**
     * GiftW and GiftH are boxed Long values, unlike the other numeric fields, so they stay null
     * until set, and unboxing them to long before they are set throws NullPointerException.
     */
    private Long GiftW;
    private Long GiftH;
    /**
     * Stored as free text beside the int collectCount, and neither value is derived from the
     * other, so each must be set on its own.
     */
    private String CollectCountDes;
    private String Echo;
    private String ShareDes;
    private int VID;
    private String Title;
    private String ShareTitle;

    private String SharePic;
    private String ShareUrl;
    /**
     * Flag and FlagDes are independent, so setting Flag leaves FlagDes unchanged and the two can
     * fall out of step.
     */
    private int Flag;
    private String FlagDes;

    private String WebTitle;
    private String WebColor;
    private String ColorName;

    private String VipName;
    private String VipColor;
    private String SecretDes;
    private int GoodsID;
    private String GoodsName;
    private String GoodsPic;
    /**
     * Kept as a String and never parsed, so any formatting such as a currency sign or a decimal
     * comma passes through unchanged, and numeric use needs a separate parse.
     */
    private String GoodsPrice;

    public int getChatID() {
        return ChatID;
    }

    public void setChatID(int value) {
        this.ChatID = value;
    }

    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String value) {
        this.ClientID = value;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String value) {
        this.ClientName = value;
    }

    public int getPicWidth() {
        return PicWidth;
    }

    public void setPicWidth(int value) {
        this.PicWidth = value;
    }

    public int getPicHeight() {
        return PicHeight;
    }

    public void setPicHeight(int value) {
        this.PicHeight = value;
    }

    public String getAdr() {
        return adr;
    }

    public void setAdr(String adr) {
        this.adr = adr;
    }

    public int getTopicIslike() {
        return topicIslike;
    }

    public void setTopicIslike(int topicIslike) {
        this.topicIslike = topicIslike;
    }

    public int getTopicIsIsReation() {
        return topicIsIsReation;
    }

    public void setTopicIsIsReation(int topicIsIsReation) {
        this.topicIsIsReation = topicIsIsReation;
    }

    public int getTopicIsCollect() {
        return topicIsCollect;
    }

    public void setTopicIsCollect(int topicIsCollect) {
        this.topicIsCollect = topicIsCollect;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPicFace() {
        return userPicFace;
    }

    public void setUserPicFace(String userPicFace) {
        this.userPicFace = userPicFace;
    }

    /**
     * Returns the stored array itself and not a copy, so a change to an element through the result
     * changes this object's state.
     */
    public String[] getPics() {
        return pics;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array show up here; null is
     * accepted and getPics then returns null.
     */
    public void setPics(String[] pics) {
        this.pics = pics;
    }

    public int getTopicID() {
        return topicID;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setTopicID(int topicID) {
        this.topicID = topicID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public String getLevelCity() {
        return levelCity;
    }

    public void setLevelCity(String levelCity) {
        this.levelCity = levelCity;
    }

    /**
     * Hands back the stored int array directly; with cUserID unset this is null, not an empty
     * array.
     */
    public int[] getcUserID() {
        return cUserID;
    }

    public void setcUserID(int[] cUserID) {
        this.cUserID = cUserID;
    }

    public String[] getcUserFace() {
        return cUserFace;
    }

    public void setcUserFace(String[] cUserFace) {
        this.cUserFace = cUserFace;
    }

    /**
     * Returns the live array, so callers should check for null and for a length that matches pics
     * before indexing.
     */
    public String[] getJZPicWidth() {
        return JZPicWidth;
    }

    public void setJZPicWidth(String[] value) {
        this.JZPicWidth = value;
    }

    public String[] getJZPicHeight() {
        return JZPicHeight;
    }

    public void setJZPicHeight(String[] value) {
        this.JZPicHeight = value;
    }

    /**
     * Returns the same array reference held in the field, so a caller that sorts or edits it
     * changes what other readers see.
     */
    public String[] getReplyNickName() {
        return ReplyNickName;
    }

    public void setReplyNickName(String[] value) {
        this.ReplyNickName = value;
    }

    public String[] getReplyContent() {
        return ReplyContent;
    }

    public void setReplyContent(String[] value) {
        this.ReplyContent = value;
    }

    public String getCarBrand() {
        return CarBrand;
    }

    public void setCarBrand(String value) {
        this.CarBrand = value;
    }

    public String getCarModel() {
        return CarModel;
    }

    public void setCarModel(String value) {
        this.CarModel = value;
    }

    public int getIsAdv() {
        return IsAdv;
    }

    public void setIsAdv(int value) {
        this.IsAdv = value;
    }

    public int getIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(int value) {
        this.IsAdmin = value;
    }

    public String getAudioFile() {
        return AudioFile;
    }

    public void setAudioFile(String value) {
        this.AudioFile = value;
    }

    public int getAudioSec() {
        return AudioSec;
    }

    public void setAudioSec(int value) {
        this.AudioSec = value;
    }

    public int getGiftCount() {
        return GiftCount;
    }

    public void setGiftCount(int value) {
        this.GiftCount = value;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String value) {
        this.Color = value;
    }

    public String getTName() {
        return TName;
    }

    public void setTName(String value) {
        this.TName = value;
    }

    public int getUserVip() {
        return UserVip;
    }

    public void setUserVip(int value) {
        this.UserVip = value;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int value) {
        this.Sex = value;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int value) {
        this.Age = value;
    }

    public String getVideoFile() {
        return VideoFile;
    }

    public void setVideoFile(String value) {
        this.VideoFile = value;
    }

    public int getVideoSize() {
        return VideoSize;
    }

    public void setVideoSize(int value) {
        this.VideoSize = value;
    }

    public int getIsInContact() {
        return IsInContact;
    }

    public void setIsInContact(int value) {
        this.IsInContact = value;
    }

    public String getRemind() {
        return Remind;
    }

    public void setRemind(String value) {
        this.Remind = value;
    }

    public String getSongName() {
        return SongName;
    }

    public void setSongName(String value) {
        this.SongName = value;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public void setArtistName(String value) {
        this.ArtistName = value;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public void setSongUrl(String value) {
        this.SongUrl = value;
    }

    public int getSongTime() {
        return SongTime;
    }

    public void setSongTime(int value) {
        this.SongTime = value;
    }

    public int getShareGold() {
        return ShareGold;
    }

    public void setShareGold(int value) {
        this.ShareGold = value;
    }

    public String getWebUrl() {
        return WebUrl;
    }

    public void setWebUrl(String value) {
        this.WebUrl = value;
    }

    public int getIsEnc() {
        return IsEnc;
    }

    public void setIsEnc(int value) {
        this.IsEnc = value;
    }

    public String getUserIDNice() {
        return UserIDNice;
    }

    public void setUserIDNice(String value) {
        this.UserIDNice = value;
    }

    public String getCharmDes() {
        return CharmDes;
    }

    public void setCharmDes(String value) {
        this.CharmDes = value;
    }

    public String getGiftPic() {
        return GiftPic;
    }

    public void setGiftPic(String value) {
        this.GiftPic = value;
    }

    /**
     * May return null, since the field is a Long with no default value, which separates "unset"
     * from 0 in a way the int fields cannot.
     */
    public Long getGiftW() {
        return GiftW;
    }

    /**
     * Accepts null, which puts the value back into its unset state.
     */
    public void setGiftW(Long value) {
        this.GiftW = value;
    }

    public Long getGiftH() {
        return GiftH;
    }

    public void setGiftH(Long value) {
        this.GiftH = value;
    }

    public String getCollectCountDes() {
        return CollectCountDes;
    }

    public void setCollectCountDes(String value) {
        this.CollectCountDes = value;
    }

    public String getEcho() {
        return Echo;
    }

    public void setEcho(String value) {
        this.Echo = value;
    }

    public String getShareDes() {
        return ShareDes;
    }

    public void setShareDes(String value) {
        this.ShareDes = value;
    }

    public int getVID() {
        return VID;
    }

    public void setVID(int value) {
        this.VID = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setShareTitle(String value) {
        this.ShareTitle = value;
    }

    public String getSharePic() {
        return SharePic;
    }

    public void setSharePic(String value) {
        this.SharePic = value;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String value) {
        this.ShareUrl = value;
    }

    public int getFlag() {
        return Flag;
    }

    public void setFlag(int value) {
        this.Flag = value;
    }

    public String getFlagDes() {
        return FlagDes;
    }

    public void setFlagDes(String value) {
        this.FlagDes = value;
    }

    public String getWebTitle() {
        return WebTitle;
    }

    public void setWebTitle(String value) {
        this.WebTitle = value;
    }

    public String getWebColor() {
        return WebColor;
    }

    public void setWebColor(String value) {
        this.WebColor = value;
    }

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String value) {
        this.ColorName = value;
    }

    public String getVipName() {
        return VipName;
    }

    public void setVipName(String value) {
        this.VipName = value;
    }

    public String getVipColor() {
        return VipColor;
    }

    public void setVipColor(String value) {
        this.VipColor = value;
    }

    public String getSecretDes() {
        return SecretDes;
    }

    public void setSecretDes(String value) {
        this.SecretDes = value;
    }

    public int getGoodsID() {
        return GoodsID;
    }

    public void setGoodsID(int value) {
        this.GoodsID = value;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String value) {
        this.GoodsName = value;
    }

    public String getGoodsPic() {
        return GoodsPic;
    }

    public void setGoodsPic(String value) {
        this.GoodsPic = value;
    }

    public String getGoodsPrice() {
        return GoodsPrice;
    }

    public void setGoodsPrice(String value) {
        this.GoodsPrice = value;
    }
}
