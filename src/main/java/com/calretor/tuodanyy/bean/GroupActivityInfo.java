/*
 * Holds the per-group activity state shown to one user: game and round names, badge name and type,
 * background image, reminder text, mute state with its description, the user's membership state
 * and two notice counts. Only fields with getters and setters; no setter checks any value against
 * the codes given in the field comments.
 */
package com.calretor.tuodanyy.bean;

public class GroupActivityInfo {

    private String GameName;	//游戏名称
    private String RoundName;	//游戏类型
    private String BonusName;	//徽章名称
    /**
     * The class keeps any int; 0, 1 and 2 are the codes the comment names.
     */
    private int BonusType;    //徽章0未开通1:普通2：VIP
    private String BgImage;	//背景图片
    private String Remind;	//提醒通知

    /**
     * 2 is set apart from 1: it means the user holds the power to mute rather than being muted.
     */
    private int IsSilence;//是否禁言(0：否、1是、2有该权限)
    private String SilenceDes;//禁言说明

    /**
     * Same code set as `GroupInfo.UserCategory`, so both must change together if the codes change.
     */
    private int UserCategory;//0：普通、1:申请中、2：审核通过 、3：拒绝审核、4：群主

    /**
     * These counts are ints here, while `GroupInfo` keeps its matching `GroupDTCount` and
     * `GroupHDCount` as strings.
     */
    private int HDCount;//活动问题通知
    private int DTCount;//最新动态通知


    public int getDTCount() {
        return DTCount;
    }

    /**
     * The parameter shares the field's name, so `this.` is needed; without it the assignment would
     * only set the parameter.
     */
    public void setDTCount(int DTCount) {
        this.DTCount = DTCount;
    }

    public int getHDCount() {
        return HDCount;
    }

    public void setHDCount(int HDCount) {
        this.HDCount = HDCount;
    }

    public int getUserCategory() {
        return UserCategory;
    }

    public void setUserCategory(int userCategory) {
        UserCategory = userCategory;
    }

    public int getIsSilence() {
        return IsSilence;
    }

    public void setIsSilence(int isSilence) {
        IsSilence = isSilence;
    }

    public String getSilenceDes() {
        return SilenceDes;
    }

    public void setSilenceDes(String silenceDes) {
        SilenceDes = silenceDes;
    }

    public String getRemind() {
        return Remind;
    }

    public void setRemind(String remind) {
        Remind = remind;
    }

    public String getBgImage() {
        return BgImage;
    }

    public void setBgImage(String bgImage) {
        BgImage = bgImage;
    }

    public String getGameName() {
        return GameName;
    }

    public void setGameName(String gameName) {
        GameName = gameName;
    }

    public String getRoundName() {
        return RoundName;
    }

    public void setRoundName(String roundName) {
        RoundName = roundName;
    }

    public String getBonusName() {
        return BonusName;
    }

    public void setBonusName(String bonusName) {
        BonusName = bonusName;
    }

    public int getBonusType() {
        return BonusType;
    }

    public void setBonusType(int bonusType) {
        BonusType = bonusType;
    }
}
