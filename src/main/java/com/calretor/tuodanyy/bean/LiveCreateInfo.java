/*
 * Holds what comes back when a live broadcast is created: numeric and string room ids, the publish
 * URL, remote video size, capture rate and bitrate, the user's level, charm and gold, a notice, a
 * heartbeat interval and share texts and links. Only fields with getters and setters, so no value
 * is checked or derived here.
 */
package com.calretor.tuodanyy.bean;

/**
 * 直播创建信息
 */
public class LiveCreateInfo {
	private int ChatID;
	/**
	 * Two room ids are kept: the int `ChatID` and this string; nothing here links them, so both
	 * must be filled.
	 */
	private String HChatID; //开播直播间ID
	private String PubUrl;
	/**
	 * Height and width are kept as separate ints, and a 0 left by Java's default means the value
	 * was never set.
	 */
	private int Rph;//(Remote pixel height)远程视频的高
	private int Rpw;//(Remote pixel width)远程视频的宽
	private int Rate; //(Remote capture rate)
    /**
     * Stored as the int given, together with `Rate`; the class does no unit conversion.
     */
    private int Kbps;//码率
    private int Level; //用户等级
    private int Charm;
    private int Gold;
    private String Notice;
    /**
     * Interval value for heartbeats, stored as given; its unit and use are left to callers.
     */
    private int HeartTime;
    /**
     * The share fields are independent strings; each starts as null until its setter runs.
     */
    private String ShareTitle;
    private String ShareDes;
    private String ShareUrl;
    private String SharePic;

    public int getChatID() {
        return ChatID;
    }

    public void setChatID(int chatID) {
        ChatID = chatID;
    }

    public String getHChatID() {
        return HChatID;
    }

    public void setHChatID(String HChatID) {
        this.HChatID = HChatID;
    }

    public String getPubUrl() {
        return PubUrl;
    }

    public void setPubUrl(String pubUrl) {
        PubUrl = pubUrl;
    }

    public int getRph() {
        return Rph;
    }

    public void setRph(int rph) {
        Rph = rph;
    }

    public int getRpw() {
        return Rpw;
    }

    public void setRpw(int rpw) {
        Rpw = rpw;
    }

    public int getRate() {
        return Rate;
    }

    public void setRate(int rate) {
        Rate = rate;
    }

    public int getKbps() {
        return Kbps;
    }

    public void setKbps(int kbps) {
        Kbps = kbps;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getCharm() {
        return Charm;
    }

    public void setCharm(int charm) {
        Charm = charm;
    }

    public int getGold() {
        return Gold;
    }

    public void setGold(int gold) {
        Gold = gold;
    }

    public int getHeartTime() {
        return HeartTime;
    }

    public void setHeartTime(int heartTime) {
        HeartTime = heartTime;
    }

    public String getNotice() {
        return Notice;
    }

    public void setNotice(String notice) {
        Notice = notice;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        ShareTitle = shareTitle;
    }

    public String getShareDes() {
        return ShareDes;
    }

    public void setShareDes(String shareDes) {
        ShareDes = shareDes;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getSharePic() {
        return SharePic;
    }

    public void setSharePic(String sharePic) {
        SharePic = sharePic;
    }

}
