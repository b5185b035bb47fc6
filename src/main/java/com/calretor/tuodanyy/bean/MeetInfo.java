/*
 * Carries one record of four integer and fifteen string fields, each exposed through an unchecked
 * getter and setter pair. Three button slots each pair a label with a colour held as text. Two
 * face fields and two user-name fields sit beside two user IDs. Because there is no constructor,
 * unset strings read back as null and unset integers as 0.
 */
package com.calretor.tuodanyy.bean;

public class MeetInfo {
    /**
     * UserID and UserID2 are separate ints, and nothing ties them together or checks that they
     * differ.
     */
    private int RecID,UserID,UserID2,Type;
    /**
     * ButtonColor, ButtonColor1 and ButtonColor2 are plain strings, and no colour is parsed here,
     * so a malformed value only fails where a caller parses it. CreateTime is likewise kept as
     * unparsed text.
     */
    private String Face,NFace,Button,ButtonColor,Title,CreateTime,ContactTitle,Attention,Button1,ButtonColor1,Button2,ButtonColor2,UserName,MobilePhone,NUserName;

    public int getRecID() {
        return RecID;
    }

    public void setRecID(int recID) {
        RecID = recID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getUserID2() {
        return UserID2;
    }

    public void setUserID2(int userID2) {
        UserID2 = userID2;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public String getNFace() {
        return NFace;
    }

    public void setNFace(String NFace) {
        this.NFace = NFace;
    }

    public String getButton() {
        return Button;
    }

    public void setButton(String button) {
        Button = button;
    }

    public String getButtonColor() {
        return ButtonColor;
    }

    public void setButtonColor(String buttonColor) {
        ButtonColor = buttonColor;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    /**
     * Button1 and ButtonColor1 form a label-and-colour slot separate from Button/ButtonColor and
     * Button2/ButtonColor2. Setting one slot never changes another.
     */
    public String getButton1() {
        return Button1;
    }

    public void setButton1(String button1) {
        Button1 = button1;
    }

    public String getButtonColor1() {
        return ButtonColor1;
    }

    public void setButtonColor1(String buttonColor1) {
        ButtonColor1 = buttonColor1;
    }

    public String getButton2() {
        return Button2;
    }

    public void setButton2(String button2) {
        Button2 = button2;
    }

    public String getButtonColor2() {
        return ButtonColor2;
    }

    public void setButtonColor2(String buttonColor2) {
        ButtonColor2 = buttonColor2;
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

    public String getNUserName() {
        return NUserName;
    }

    public void setNUserName(String NUserName) {
        this.NUserName = NUserName;
    }
}
