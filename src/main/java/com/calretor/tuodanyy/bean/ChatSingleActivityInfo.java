/*
 * Holds the settings and status shown for a one-to-one chat: the other user's name and phone,
 * notice, attention, contact and friend flags, silence state and texts, an emoji flag, distance
 * and titles. Each getter and setter passes one field through unchanged, so ints stay 0 and
 * strings stay null until set. Some flags are ints and others are strings. Attention is a String
 * even though the sample gives 0, so callers must compare it as text.
 */
package com.calretor.tuodanyy.bean;

/***
 * 类描述：聊天模块的设置的信息内容
 */
public class ChatSingleActivityInfo {


    /**
     * Notice : 0101afef01c300a200a20a0500d30f00b00f0000
     * Attention : 0
     * ContactTitle :
     * Type : 1
     * IsInContact : 0
     * ChatDes :
     * ChatFlag : 0
     * Title :
     * Remind :
     * NoticeDes :
     * SilenceDes :
     * IsSilence : 0
     * NewEmoji : 0
     * IsFriends : 0
     * Distance :
     */

    private String MobilePhone; //电话号
    private String UserName; //聊天对象的用户名
    /**
     * Notice is kept as an opaque String. Nothing here parses it, so any reading of its characters
     * is up to the caller.
     */
    private String Notice; //通知
    private String Attention; //关注
    private String ContactTitle;
    /**
     * Type is 1 in the sample; this class gives no meaning to its values.
     */
    private int Type;
    /**
     * IsInContact, IsSilence, NewEmoji and IsFriends are ints that default to 0, and all are 0 in
     * the sample. Nothing here limits them to 0 or 1.
     */
    private int IsInContact; //是否是联系人
    private String ChatDes;
    private int ChatFlag;
    private String Title;
    private String Remind;
    private String NoticeDes;
    private String SilenceDes;
    private int IsSilence;
    private int NewEmoji;
    private int IsFriends;
    /**
     * Distance is text, not a number, and may be empty as in the sample. Callers must parse it
     * before doing any arithmetic.
     */
    private String Distance;

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public int getIsFriends() {
        return IsFriends;
    }

    public void setIsFriends(int isFriends) {
        IsFriends = isFriends;
    }

    public int getNewEmoji() {
        return NewEmoji;
    }

    public void setNewEmoji(int newEmoji) {
        NewEmoji = newEmoji;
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

    public String getNoticeDes() {
        return NoticeDes;
    }

    public void setNoticeDes(String noticeDes) {
        NoticeDes = noticeDes;
    }

    public String getRemind() {
        return Remind;
    }

    public void setRemind(String remind) {
        Remind = remind;
    }

    public int getChatFlag() {
        return ChatFlag;
    }

    public void setChatFlag(int chatFlag) {
        ChatFlag = chatFlag;
    }

    public String getChatDes() {
        return ChatDes;
    }

    public void setChatDes(String chatDes) {
        ChatDes = chatDes;
    }

    public int getIsInContact() {
        return IsInContact;
    }

    public void setIsInContact(int isInContact) {
        IsInContact = isInContact;
    }

    public String getContactTitle() {
        return ContactTitle;
    }

    public void setContactTitle(String contactTitle) {
        ContactTitle = contactTitle;
    }

    public String getAttention() {
        return Attention;
    }

    public void setAttention(String attention) {
        Attention = attention;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getNotice() {
        return Notice;
    }

    public void setNotice(String notice) {
        Notice = notice;
    }
}
