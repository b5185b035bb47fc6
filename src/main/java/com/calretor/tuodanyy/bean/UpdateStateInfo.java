/*
 * Holds a set of counters and settings as int and String fields behind direct getters and setters;
 * no field is derived from another and unset ints read 0.
 */
package com.calretor.tuodanyy.bean;

public class UpdateStateInfo   {
    /**
     * PicSize and PicPress are plain ints, so a 0 here can mean either unset or explicitly zero.
     */
    private int PicSize;
    private int PicPress;
    /**
     * Item2 and Item2Url are set separately, so either can be null while the other holds text.
     */
    private String Item2;
    private String Item2Url;
    private int ReplyCount;
    /**
     * Beauty and BeautyLevel are independent, so setting one leaves the other unchanged.
     */
    private int Beauty;
    private int BeautyLevel;
    private int MyCount;
    private int UserVip;

    public int getPicSize() {
        return PicSize;
    }

    public void setPicSize(int value) {
        this.PicSize = value;
    }

    public int getPicPress() {
        return PicPress;
    }

    public void setPicPress(int value) {
        this.PicPress = value;
    }

    public String getItem2() {
        return Item2;
    }

    public void setItem2(String value) {
        this.Item2 = value;
    }

    public String getItem2Url() {
        return Item2Url;
    }

    public void setItem2Url(String value) {
        this.Item2Url = value;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int value) {
        this.ReplyCount = value;
    }

    public int getBeauty() {
        return Beauty;
    }

    public void setBeauty(int value) {
        this.Beauty = value;
    }

    public int getBeautyLevel() {
        return BeautyLevel;
    }

    public void setBeautyLevel(int value) {
        this.BeautyLevel = value;
    }

    public int getMyCount() {
        return MyCount;
    }

    public void setMyCount(int value) {
        this.MyCount = value;
    }

    public int getUserVip() {
        return UserVip;
    }

    public void setUserVip(int value) {
        this.UserVip = value;
    }

}
