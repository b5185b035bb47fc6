/*
 * Carries one gift's catalogue and display data: id, name, picture URL, price with its unit and
 * extra text, confirmation flag, animation settings, combo count, category, colours and greeting.
 * All state is plain fields with getters and setters, and `clone` copies the whole record so a
 * caller can change one copy (for example its hit count) without touching the other.
 */
package com.calretor.tuodanyy.bean;

/**
 * 礼物信息
 */
public class GiftInfo implements Cloneable{
	private int GiftID;
	private String Name;// 礼物名称
	private String Pic;// 礼物图片URL
	/**
	 * Price is an int count, while the human-readable part lives in `GoldDes` and `Unit`.
	 */
	private int Gold;// 礼物价格
	private int SureID;//是否需要二次确认(0：不需要、1需要)

    private String GoldDes;//礼物价格续说明
    private String Unit;//Unit: 礼物 价格的单位

    private int GiftClickNum;//礼物的点击次数
    private int AniID; //礼物动画ID (0 为无 则用普通连击动画)
    private int AniNum; //礼物 连送动画次数(4 为到第四次出动画)

    /**
     * Java initializes this to 0, so the value 1 the comment names holds only if a setter or the
     * data source supplies it.
     */
    private int Hit;//礼物连送的次数，默认1
    private int TypeID;//礼物分类(2为普通、1为用户专享 、3 VIP专享、4:系主(1-5))

    private String Color;//背景色
    private String Title;//标题

    private String Say;//祝福语

    /**
     * `Object.clone` copies field by field; since every field is a primitive or an immutable
     * String, the copy shares nothing that can be changed through it.
     */
    @Override
    public GiftInfo clone() {
        GiftInfo  o = null;
        try {
            // Cannot fail in practice because the class implements Cloneable; if it did, the stack
            // trace is printed and null is returned, so callers would get null.
            o = (GiftInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public int getGiftID() {
        return GiftID;
    }

    public void setGiftID(int giftID) {
        GiftID = giftID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public int getGold() {
        return Gold;
    }

    public void setGold(int gold) {
        Gold = gold;
    }

    public int getSureID() {
        return SureID;
    }

    public void setSureID(int sureID) {
        SureID = sureID;
    }

    public String getGoldDes() {
        return GoldDes;
    }

    public void setGoldDes(String goldDes) {
        GoldDes = goldDes;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public int getGiftClickNum() {
        return GiftClickNum;
    }

    public void setGiftClickNum(int giftClickNum) {
        GiftClickNum = giftClickNum;
    }

    public int getAniID() {
        return AniID;
    }

    public void setAniID(int aniID) {
        AniID = aniID;
    }

    public int getAniNum() {
        return AniNum;
    }

    public void setAniNum(int aniNum) {
        AniNum = aniNum;
    }

    public int getHit() {
        return Hit;
    }

    public void setHit(int hit) {
        Hit = hit;
    }

    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int typeID) {
        TypeID = typeID;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSay() {
        return Say;
    }

    public void setSay(String say) {
        Say = say;
    }
}
