/*
 * Holds one record of four integers and five strings behind plain getters and setters, with no
 * checks or derived values. A fresh instance reads 0 and null until its fields are set.
 */
package com.calretor.tuodanyy.bean;

public class MeetPraiseInfo {
    /**
     * IsWX is an int rather than a boolean, so any integer can be stored. Money is a whole-number
     * int with no sign check, so a negative value passes through unchanged.
     */
    private int UserID,Sort,Money,IsWX;
    private String NickName,Remarks1,Remarks2,Button,Face;

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public int getIsWX() {
        return IsWX;
    }

    public void setIsWX(int isWX) {
        IsWX = isWX;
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

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public String getRemarks1() {
        return Remarks1;
    }

    public void setRemarks1(String remarks1) {
        Remarks1 = remarks1;
    }

    public String getRemarks2() {
        return Remarks2;
    }

    public void setRemarks2(String remarks2) {
        Remarks2 = remarks2;
    }

    public int getMoney() {
        return Money;
    }

    public void setMoney(int money) {
        Money = money;
    }

    public String getButton() {
        return Button;
    }

    public void setButton(String button) {
        Button = button;
    }
}
