/*
 * Holds three int IDs and two strings, all initialised (ints to 0, strings to the empty string).
 * The getters return a non-null string until a setter stores null.
 */
package com.calretor.tuodanyy.bean;

public class PushData {
    private int SortID = 0;
    private int ItemID = 0;
    private int ClassID = 0;
    private String Url = "";
    private String Subject = "";

    public int getSortID() {
        return SortID;
    }

    public void setSortID(int sortID) {
        SortID = sortID;
    }

    public int getItemID() {
        return ItemID;
    }

    public void setItemID(int itemID) {
        ItemID = itemID;
    }

    public int getClassID() {
        return ClassID;
    }

    public void setClassID(int classID) {
        ClassID = classID;
    }

    public String getUrl() {
        return Url;
    }

    /**
     * No null check is made, so passing null here makes getUrl return null despite the
     * empty-string default.
     */
    public void setUrl(String url) {
        Url = url;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }
}
