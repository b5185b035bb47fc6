/*
 * Holds the text, song and share values for one result screen as mutable String and int fields,
 * each reached through a direct getter and setter with no validation or defaults beyond Java's own
 * 0 and null.
 */
package com.calretor.tuodanyy.bean;

public class TuodanSuccessInfo {
    private String Face;
    private String Title1;
    private String Title2;
    /**
     * Money is kept as an unparsed String, so its display form is preserved, and any arithmetic
     * needs a parse that handles null.
     */
    private String Money;
    private String SongName;
    private String ArtistName;
    private String SongUrl;
    /**
     * Stored apart from SongUrl as an int with no range check, so it stays 0 until set even when a
     * URL is present.
     */
    private int SongTime;
    private String Button;
    /**
     * An int flag that takes any value; 0 is both the default and a settable value.
     */
    private int IsWX;

    /**
     * ShareTitle, ShareDes, SharePic, ShareUrl and ShareNotice are set one by one, so a partly
     * filled group, such as a URL with no title, is possible and not rejected here.
     */
    private String ShareTitle;
    private String ShareDes;
    private String SharePic;
    private String ShareUrl;
    private String ShareNotice;

    public String getFace() {
        return Face;
    }

    public void setFace(String value) {
        this.Face = value;
    }

    public String getTitle1() {
        return Title1;
    }

    public void setTitle1(String value) {
        this.Title1 = value;
    }

    public String getTitle2() {
        return Title2;
    }

    public void setTitle2(String value) {
        this.Title2 = value;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String value) {
        this.Money = value;
    }

    public String getSongName() {
        return SongName;
    }

    public void setSongName(String value) {
        this.SongName = value;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public void setArtistName(String value) {
        this.ArtistName = value;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public void setSongUrl(String value) {
        this.SongUrl = value;
    }

    public int getSongTime() {
        return SongTime;
    }

    public void setSongTime(int value) {
        this.SongTime = value;
    }

    public String getButton() {
        return Button;
    }

    public void setButton(String value) {
        this.Button = value;
    }

    public int getIsWX() {
        return IsWX;
    }

    public void setIsWX(int value) {
        this.IsWX = value;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setShareTitle(String value) {
        this.ShareTitle = value;
    }

    public String getShareDes() {
        return ShareDes;
    }

    public void setShareDes(String value) {
        this.ShareDes = value;
    }

    public String getSharePic() {
        return SharePic;
    }

    public void setSharePic(String value) {
        this.SharePic = value;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String value) {
        this.ShareUrl = value;
    }

    public String getShareNotice() {
        return ShareNotice;
    }

    public void setShareNotice(String value) {
        this.ShareNotice = value;
    }

}
