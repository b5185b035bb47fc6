/*
 * Holds one goods item in all the roles the same record is used for: catalogue entry (name, price,
 * pictures, description), purchase record (order id, buyer, amount, time), friend or like data,
 * gift status and group-order flags. Every field is set and read only through its getter and
 * setter, with no checks between fields. Only `Price` and `Pic` start as empty strings; every
 * other reference field starts as null.
 */
package com.calretor.tuodanyy.bean;

public class GoodsInfo {

    private String CoverPic;//封面图片URL
    private String OrderID;
    private int GoodsID;
    private String GoodsName;
    private int LikeCount;
    /**
     * Starting these at "" lets callers read price and picture text before any setter without a
     * null check; other String fields such as `Amount` and `CoverPic` do not get this and return
     * null until set.
     */
    private String Price ="";
    private String Pic = "";
    private int Num;
    /**
     * Kept as a string, like `Price`, so any arithmetic on it needs parsing by the caller.
     */
    private String Amount;  //总金额
    private String BuyTime; //购买时间
    private int BuyCount;
    private String Des;//商品介绍
    /**
     * The setter keeps the caller's array and the getter hands the same array back, so changes to
     * its elements are visible through every holder of this object.
     */
    private String[] pics;//用户自定义图片地址
    /**
     * Single picture size as ints, unlike `JZPicWidth` and `JZPicHeight` below, which hold sizes
     * as string arrays.
     */
    private int PicWidth; //图片宽度
    private int PicHeight;//图片高度
    /**
     * The width and height arrays are set apart and are not kept the same length here; index i of
     * one matches index i of the other only if the source supplies them that way.
     */
    private String[] JZPicWidth;//疑似图片的宽
    private String[] JZPicHeight;//疑似图片的高

    /**
     * Int flags such as this, `IsBuy`, `IsCover` and `TypeID` are stored as given; no setter
     * limits them to 0 or 1.
     */
    private int IsLike;//是否点赞
    private int UserID;//好友ID
    private String NickName;//好友昵称
    private String Face;//好友头像

    private String Notice;//商品公告
    private int GiftStatus;//商品礼物状态
    /**
     * Stored as a String, while the user ids in this class are ints.
     */
    private String GiftFrom;//从那个ID获得的此礼物


    /**
     * Buyer fields `PersonID`, `PersonName` and `PersonFace` are separate from the friend fields
     * `UserID`, `NickName` and `Face` above.
     */
    private String PersonFace;//购买人头像
    private int PersonID;//购买人ID
    private String PersonName;//购买人昵称
    private String Message;//留言信息

    private String Promise;//我的承诺
    private int IsBuy;//是否能购买
    private int IsCover; //判断商品图片是否覆盖封面

    private String PriceDes;//价格续说明

    private int TypeID; //是否团单 1：是，0：否
    private String Color;

    /**
     * A separate count from `LikeCount` and `BuyCount`; nothing here keeps it in step with any
     * list of messages.
     */
    private int MessageCount;//留言/评论条数

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public int getGoodsID() {
        return GoodsID;
    }

    public void setGoodsID(int goodsID) {
        GoodsID = goodsID;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public int getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(int likeCount) {
        LikeCount = likeCount;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getBuyTime() {
        return BuyTime;
    }

    public void setBuyTime(String buyTime) {
        BuyTime = buyTime;
    }

    public int getPersonID() {
        return PersonID;
    }

    public void setPersonID(int personID) {
        PersonID = personID;
    }

    public String getPersonName() {
        return PersonName;
    }

    public void setPersonName(String personName) {
        PersonName = personName;
    }

    public String getPersonFace() {
        return PersonFace;
    }

    public void setPersonFace(String personFace) {
        PersonFace = personFace;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getGiftStatus() {
        return GiftStatus;
    }

    public void setGiftStatus(int giftStatus) {
        GiftStatus = giftStatus;
    }

    public String getGiftFrom() {
        return GiftFrom;
    }

    public void setGiftFrom(String giftFrom) {
        GiftFrom = giftFrom;
    }

    public String getNotice() {
        return Notice;
    }

    public void setNotice(String notice) {
        Notice = notice;
    }

    public String getDes() {
        return Des;
    }

    public void setDes(String des) {
        Des = des;
    }

    public int getBuyCount() {
        return BuyCount;
    }

    public void setBuyCount(int buyCount) {
        BuyCount = buyCount;
    }

    public String[] getPics() {
        return pics;
    }

    public void setPics(String[] pics) {
        this.pics = pics;
    }

    public int getPicWidth() {
        return PicWidth;
    }

    public void setPicWidth(int picWidth) {
        PicWidth = picWidth;
    }

    public int getPicHeight() {
        return PicHeight;
    }

    public void setPicHeight(int picHeight) {
        PicHeight = picHeight;
    }

    public String[] getJZPicWidth() {
        return JZPicWidth;
    }

    /**
     * Keeps the caller's array reference, as `setPics` does.
     */
    public void setJZPicWidth(String[] JZPicWidth) {
        this.JZPicWidth = JZPicWidth;
    }

    public String[] getJZPicHeight() {
        return JZPicHeight;
    }

    public void setJZPicHeight(String[] JZPicHeight) {
        this.JZPicHeight = JZPicHeight;
    }

    public int getIsLike() {
        return IsLike;
    }

    public void setIsLike(int isLike) {
        IsLike = isLike;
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

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public String getPromise() {
        return Promise;
    }

    public void setPromise(String promise) {
        Promise = promise;
    }

    public int getIsBuy() {
        return IsBuy;
    }

    public void setIsBuy(int isBuy) {
        IsBuy = isBuy;
    }

    public int getIsCover() {
        return IsCover;
    }

    public void setIsCover(int isCover) {
        IsCover = isCover;
    }

    public String getPriceDes() {
        return PriceDes;
    }

    public void setPriceDes(String priceDes) {
        PriceDes = priceDes;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int typeID) {
        TypeID = typeID;
    }

    public String getCoverPic() {
        return CoverPic;
    }

    public void setCoverPic(String coverPic) {
        CoverPic = coverPic;
    }

    public int getMessageCount() {
        return MessageCount;
    }

    public void setMessageCount(int messageCount) {
        MessageCount = messageCount;
    }
}
