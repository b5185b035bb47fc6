/*
 * Caches one post tag as kept in a local SQLite Tags table: id, name, a new, recommend or
 * association marker, subject, click count, picture, banner and opening picture. Each accessor
 * passes its value through with no checks.
 */
package com.calretor.tuodanyy.bean;

/**
 * 类描述：缓存- 动态标签Bean
 *
 SQLite.Tags.TagID|标识  | IDENTITY
 SQLite.Tags.TagName|名称  |
 SQLite.Tags.TagNew|新标识  | n|r|a（n-new|r-recommend|a-association）
 SQLite.Tags.TagSubject|主题  |
 SQLite.Tags.ClickCount|群聊点击统计  |
 SQLite.Tags.Pic|pic  |
 SQLite.Tags.Banner|banner  |
 SQLite.Tags.Face|开场图  |
 */

public class DynamicTagInfo {
    private int TagID;
    private String TagName;
    /**
     * TagNew is free text here. The class comment lists n, r and a, but nothing stops other
     * values.
     */
    private String TagNew;
    private String TagSubject;
    /**
     * ClickCount is a String, so sorting or summing counts needs parsing first, and a null or
     * empty value would make Integer.parseInt throw.
     */
    private String ClickCount;
    private String Pic;
    private String Banner;
    private String Face;

    public int getTagID() {
        return TagID;
    }

    public void setTagID(int tagID) {
        TagID = tagID;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    public String getTagNew() {
        return TagNew;
    }

    public void setTagNew(String tagNew) {
        TagNew = tagNew;
    }

    public String getTagSubject() {
        return TagSubject;
    }

    public void setTagSubject(String tagSubject) {
        TagSubject = tagSubject;
    }

    public String getClickCount() {
        return ClickCount;
    }

    public void setClickCount(String clickCount) {
        ClickCount = clickCount;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getBanner() {
        return Banner;
    }

    public void setBanner(String banner) {
        Banner = banner;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }
}
