/*
 * Holds one record of eight string fields and eight integer fields, each reached through a plain
 * getter and setter with no logic between them. Nothing is computed, validated or cross-checked,
 * so whatever a caller sets comes back unchanged. There is no constructor, so a new instance
 * starts with every string null and every integer 0 until its setters are called.
 */
package com.calretor.tuodanyy.bean;

public class LiveVideoInfo {
    /**
     * Field names start with a capital letter while the accessors use bean-style names, so
     * getHChatID reads HChatID and getFace reads Face. Renaming a field means updating its
     * accessor pair by hand.
     */
    private String Face,HChatID,PlayUrl,NickName,Title,City,OnlineDes,Summary;
    /**
     * BufferTime and MaxBufferTime are independent, so nothing keeps the first at or below the
     * second. No unit is attached to them or to TimeOut.
     */
    private int BufferTime,MaxBufferTime,TimeOut,UserID,ChatID,UserVip,Level,LiveType;

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public int getChatID() {
        return ChatID;
    }

    public void setChatID(int chatID) {
        ChatID = chatID;
    }

    /**
     * HChatID is a String while ChatID is an int, and the two are stored separately. Setting one
     * leaves the other untouched.
     */
    public String getHChatID() {
        return HChatID;
    }

    public void setHChatID(String HChatID) {
        this.HChatID = HChatID;
    }

    public String getPlayUrl() {
        return PlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        PlayUrl = playUrl;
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

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getBufferTime() {
        return BufferTime;
    }

    public void setBufferTime(int bufferTime) {
        BufferTime = bufferTime;
    }

    public int getMaxBufferTime() {
        return MaxBufferTime;
    }

    public void setMaxBufferTime(int maxBufferTime) {
        MaxBufferTime = maxBufferTime;
    }

    public int getTimeOut() {
        return TimeOut;
    }

    public void setTimeOut(int timeOut) {
        TimeOut = timeOut;
    }

    public int getUserVip() {
        return UserVip;
    }

    public void setUserVip(int userVip) {
        UserVip = userVip;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getOnlineDes() {
        return OnlineDes;
    }

    public void setOnlineDes(String onlineDes) {
        OnlineDes = onlineDes;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public int getLiveType() {
        return LiveType;
    }

    public void setLiveType(int liveType) {
        LiveType = liveType;
    }
}
