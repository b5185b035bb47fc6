/*
 * Holds thirteen integer and twenty-two string fields in one mutable record, each with a plain
 * getter and setter and no logic. Ints start at 0 and strings at null, except NeedVChk and
 * NeedCChk, which start at 1. The fields fall into groups: counters, two parallel share sets (the
 * second suffixed with 1), charm strings, marry strings and keys. Nothing links the members of a
 * group, so each must be set on its own.
 */
package com.calretor.tuodanyy.bean;

public class MyInfo {
    /**
     * NeedVChk and NeedCChk default to 1 instead of 0, so a record whose setters were never called
     * for them reports 1. AccountIsPhone and AccountIsPWD are ints, not booleans, so any integer
     * is accepted.
     */
    private int MeetCount,MeetMeCount,WeMeetCount,SortCount,UserVip,NeedVChk=1,NeedCChk=1,CarID,ReplyCount,XCCount,HFCount,AccountIsPhone,AccountIsPWD;
    /**
     * Percent is held as a String, not a number, so any arithmetic on it needs parsing by the
     * caller, and no format is enforced here. ShareTitle1 to ShareNotice1 form a second set that
     * mirrors ShareTitle to ShareNotice and is stored independently.
     */
    private String Percent,Key1,Key2,Key3,ShareTitle,ShareDes,SharePic,ShareUrl,Charm,SongUrl,ShareNotice,ShareTitle1,ShareDes1,SharePic1,ShareUrl1,ShareNotice1,CharmDes,CharmUrl,Notice,MarryUrl,MarryDes,MarryNew;

    public String getCharm() {
        return Charm;
    }

    public void setCharm(String charm) {
        Charm = charm;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public void setSongUrl(String songUrl) {
        SongUrl = songUrl;
    }

    public int getAccountIsPhone() {
        return AccountIsPhone;
    }

    public void setAccountIsPhone(int accountIsPhone) {
        AccountIsPhone = accountIsPhone;
    }

    public int getAccountIsPWD() {
        return AccountIsPWD;
    }

    public void setAccountIsPWD(int accountIsPWD) {
        AccountIsPWD = accountIsPWD;
    }

    /**
     * A new instance returns 1 here because of the field initializer, not 0 as most other int
     * fields do.
     */
    public int getNeedVChk() {
        return NeedVChk;
    }

    public void setNeedVChk(int needVChk) {
        NeedVChk = needVChk;
    }

    public int getNeedCChk() {
        return NeedCChk;
    }

    public void setNeedCChk(int needCChk) {
        NeedCChk = needCChk;
    }

    public int getCarID() {
        return CarID;
    }

    public void setCarID(int carID) {
        CarID = carID;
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

    public String getShareNotice() {
        return ShareNotice;
    }

    public void setShareNotice(String shareNotice) {
        ShareNotice = shareNotice;
    }

    public String getShareTitle1() {
        return ShareTitle1;
    }

    public void setShareTitle1(String shareTitle1) {
        ShareTitle1 = shareTitle1;
    }

    public String getShareDes1() {
        return ShareDes1;
    }

    public void setShareDes1(String shareDes1) {
        ShareDes1 = shareDes1;
    }

    public String getSharePic1() {
        return SharePic1;
    }

    public void setSharePic1(String sharePic1) {
        SharePic1 = sharePic1;
    }

    public String getShareUrl1() {
        return ShareUrl1;
    }

    public void setShareUrl1(String shareUrl1) {
        ShareUrl1 = shareUrl1;
    }

    public String getShareNotice1() {
        return ShareNotice1;
    }

    public void setShareNotice1(String shareNotice1) {
        ShareNotice1 = shareNotice1;
    }

    public String getCharmDes() {
        return CharmDes;
    }

    public void setCharmDes(String charmDes) {
        CharmDes = charmDes;
    }

    public String getCharmUrl() {
        return CharmUrl;
    }

    public void setCharmUrl(String charmUrl) {
        CharmUrl = charmUrl;
    }

    public String getNotice() {
        return Notice;
    }

    public void setNotice(String notice) {
        Notice = notice;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int replyCount) {
        ReplyCount = replyCount;
    }

    /**
     * The parameter has the same name as the field, so this. is needed. Without it, the assignment
     * would write the parameter to itself and leave XCCount unchanged. The same holds for
     * setHFCount.
     */
    public int getXCCount() {
        return XCCount;
    }

    public void setXCCount(int XCCount) {
        this.XCCount = XCCount;
    }

    public int getHFCount() {
        return HFCount;
    }

    public void setHFCount(int HFCount) {
        this.HFCount = HFCount;
    }

    public String getMarryDes() {
        return MarryDes;
    }

    public void setMarryDes(String marryDes) {
        MarryDes = marryDes;
    }

    public String getMarryNew() {
        return MarryNew;
    }

    public void setMarryNew(String marryNew) {
        MarryNew = marryNew;
    }

    public String getMarryUrl() {
        return MarryUrl;
    }

    public void setMarryUrl(String marryUrl) {
        MarryUrl = marryUrl;
    }

    /**
     * MeetCount, MeetMeCount and WeMeetCount are separate counters. Nothing keeps them consistent,
     * so any total must be computed by the caller.
     */
    public int getMeetCount() {
        return MeetCount;
    }

    public void setMeetCount(int meetCount) {
        MeetCount = meetCount;
    }

    public int getMeetMeCount() {
        return MeetMeCount;
    }

    public void setMeetMeCount(int meetMeCount) {
        MeetMeCount = meetMeCount;
    }

    public int getWeMeetCount() {
        return WeMeetCount;
    }

    public void setWeMeetCount(int weMeetCount) {
        WeMeetCount = weMeetCount;
    }

    public int getSortCount() {
        return SortCount;
    }

    public void setSortCount(int sortCount) {
        SortCount = sortCount;
    }

    public String getPercent() {
        return Percent;
    }

    public void setPercent(String percent) {
        Percent = percent;
    }

    public int getUserVip() {
        return UserVip;
    }

    public void setUserVip(int userVip) {
        UserVip = userVip;
    }

    public String getKey1() {
        return Key1;
    }

    public void setKey1(String key1) {
        Key1 = key1;
    }

    public String getKey2() {
        return Key2;
    }

    public void setKey2(String key2) {
        Key2 = key2;
    }
    /**
     * setKey3 is declared before getKey3, unlike the other pairs, but the order has no effect on
     * behaviour.
     */
    public void setKey3(String key3) {
        Key3 = key3;
    }

    public String getKey3() {
        return Key3;
    }
}
