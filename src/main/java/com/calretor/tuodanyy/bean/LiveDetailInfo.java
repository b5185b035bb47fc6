/*
 * Holds the live room detail state: the visitor list, charm, viewer and online counts, earnings,
 * room level, exit-prompt flag, notice and share data, per-platform share rewards and entry flags.
 * Only fields with getters and setters; counts and flags are taken as given, and nothing keeps the
 * visitor list in step with the counts.
 */
package com.calretor.tuodanyy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播信息
 */
public class LiveDetailInfo {

	/**
	 * Starts as an empty ArrayList, so the getter never returns null unless `setVisitorInfos` is
	 * given null; callers can add to it straight away.
	 */
	private List<UserInfo> VisitorInfos = new ArrayList<UserInfo>();
	private int Charm;// 魅力值,计数
	private int UserView;// 观众人数
	/**
	 * Kept apart from `UserView`; neither is derived from the size of `VisitorInfos`.
	 */
	private int UserOnline;// 在线人数，计数
	private int UserGold;// 总收益、计数
	private int UserLevel;// 直播间等级
	private int ExitFlag;// 是否显示退出确认弹窗
	private String Notice;//公告
    private String ShareTitle;//分享标题
    private String ShareDes;//分享说明

    /**
     * Three separate per-platform rewards; nothing here adds them up or ties them to `UserGold`.
     */
    private int WeChatGold;//微信分享收益
    private int QZoneGold; //q空间分享收益
    private int SinaGold; //微博分享收益

    /**
     * Per the comment, an empty value means entry is allowed, so callers must check it before
     * entering; null, the default before set, is a separate case they must handle too.
     */
    private String EnterDes;//主播未升级不允许进入直播间的提示部分 如直播未开始，请稍后 为空可以进入
    /**
     * The class keeps any int; 0 and 1 are the codes the comment names.
     */
    private int IsInContact; // 是否在当前直播间(0：不在、1:在)
    private int IsGift;// 是否有礼物分类配置（0：否、1:是）

    private String ShareUrl;//分享网址
    private String SharePic;//分享图片


    public List<UserInfo> getVisitorInfos() {
        return VisitorInfos;
    }

    /**
     * Replaces the list reference instead of copying, so later changes to the passed list show up
     * here.
     */
    public void setVisitorInfos(List<UserInfo> visitorInfos) {
        VisitorInfos = visitorInfos;
    }

    public int getCharm() {
        return Charm;
    }

    public void setCharm(int charm) {
        Charm = charm;
    }

    public int getUserView() {
        return UserView;
    }

    public void setUserView(int userView) {
        UserView = userView;
    }

    public int getUserOnline() {
        return UserOnline;
    }

    public void setUserOnline(int userOnline) {
        UserOnline = userOnline;
    }

    public int getUserGold() {
        return UserGold;
    }

    public void setUserGold(int userGold) {
        UserGold = userGold;
    }

    public int getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(int userLevel) {
        UserLevel = userLevel;
    }

    public int getExitFlag() {
        return ExitFlag;
    }

    public void setExitFlag(int exitFlag) {
        ExitFlag = exitFlag;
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

    public int getWeChatGold() {
        return WeChatGold;
    }

    public void setWeChatGold(int weChatGold) {
        WeChatGold = weChatGold;
    }

    public int getQZoneGold() {
        return QZoneGold;
    }

    /**
     * The parameter shares the field's name, so `this.` is needed for the field to change.
     */
    public void setQZoneGold(int QZoneGold) {
        this.QZoneGold = QZoneGold;
    }

    public int getSinaGold() {
        return SinaGold;
    }

    public void setSinaGold(int sinaGold) {
        SinaGold = sinaGold;
    }

    public String getEnterDes() {
        return EnterDes;
    }

    public void setEnterDes(String enterDes) {
        EnterDes = enterDes;
    }

    public int getIsInContact() {
        return IsInContact;
    }

    public void setIsInContact(int isInContact) {
        IsInContact = isInContact;
    }

    public int getIsGift() {
        return IsGift;
    }

    public void setIsGift(int isGift) {
        IsGift = isGift;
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
