/*
 * Holds one reply to a topic as mutable fields behind direct getters and setters, with no checks
 * or computed values, so ints read 0 and Strings read null until set.
 */
package com.calretor.tuodanyy.bean;

public class TopicReply {
    /**
     * RecID, TopicID and UserID are ints with no check, so a reply that is never given a TopicID
     * reads 0 and not null.
     */
    private int RecID;
    private int TopicID;
    private int UserID;
    private String PostTime;
    private String Content;
    /**
     * Kept as raw text, so no set of allowed status values is enforced here.
     */
    private String CurStatus;
    private String NickName;
    private String Face;
    /**
     * These dimensions default to 0, so code that scales by the width-to-height ratio must first
     * check that ReplyPicHeight is nonzero.
     */
    private int ReplyPicWidth;
    private int ReplyPicHeight;
    private String ReplyPic;

    /**
     * Any int is accepted, and nothing here ties TopicType to which of the media fields (audio,
     * video, gift, picture) are filled.
     */
    private int TopicType;
    private String AudioFile;
    private int AudioSec;
    private String GiftName;
    private String GiftPic;
    private int UserVip;
    private int Sex;
    private int Age;
    private String VideoFile;
    private int VideoSize;
    /**
     * TopicUserID and TopicNickName describe the topic's author apart from UserID and NickName, so
     * a reply can carry two users' details at once.
     */
    private int TopicUserID;
    private String TopicNickName;
    /**
     * An int used as a flag, with no restriction to 0 or 1.
     */
    private int IsEmoji;
    /**
     * BonusID is a String, unlike the other ID fields, which are ints, so comparisons against them
     * need a conversion first.
     */
    private String BonusID;
    /**
     * A single String here, whereas TopicListInfo holds ReplyNickName as a String array, so the
     * same name carries a different type in the two classes.
     */
    private String ReplyNickName;
    private String UserIDNice;
    private int VID;
    private String Title;

    public int getRecID() {
        return RecID;
    }

    public void setRecID(int value) {
        this.RecID = value;
    }

    public int getTopicID() {
        return TopicID;
    }

    public void setTopicID(int value) {
        this.TopicID = value;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int value) {
        this.UserID = value;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String value) {
        this.PostTime = value;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String value) {
        this.Content = value;
    }

    public String getCurStatus() {
        return CurStatus;
    }

    public void setCurStatus(String value) {
        this.CurStatus = value;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String value) {
        this.NickName = value;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String value) {
        this.Face = value;
    }

    public int getReplyPicWidth() {
        return ReplyPicWidth;
    }

    public void setReplyPicWidth(int value) {
        this.ReplyPicWidth = value;
    }

    public int getReplyPicHeight() {
        return ReplyPicHeight;
    }

    public void setReplyPicHeight(int value) {
        this.ReplyPicHeight = value;
    }

    public String getReplyPic() {
        return ReplyPic;
    }

    public void setReplyPic(String value) {
        this.ReplyPic = value;
    }

    public int getTopicType() {
        return TopicType;
    }

    public void setTopicType(int value) {
        this.TopicType = value;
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

    public String getGiftName() {
        return GiftName;
    }

    public void setGiftName(String value) {
        this.GiftName = value;
    }

    public String getGiftPic() {
        return GiftPic;
    }

    public void setGiftPic(String value) {
        this.GiftPic = value;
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

    public int getTopicUserID() {
        return TopicUserID;
    }

    public void setTopicUserID(int value) {
        this.TopicUserID = value;
    }

    public String getTopicNickName() {
        return TopicNickName;
    }

    public void setTopicNickName(String value) {
        this.TopicNickName = value;
    }

    public int getIsEmoji() {
        return IsEmoji;
    }

    public void setIsEmoji(int value) {
        this.IsEmoji = value;
    }

    public String getBonusID() {
        return BonusID;
    }

    public void setBonusID(String value) {
        this.BonusID = value;
    }

    public String getReplyNickName() {
        return ReplyNickName;
    }

    public void setReplyNickName(String value) {
        this.ReplyNickName = value;
    }

    public String getUserIDNice() {
        return UserIDNice;
    }

    public void setUserIDNice(String value) {
        this.UserIDNice = value;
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

}
