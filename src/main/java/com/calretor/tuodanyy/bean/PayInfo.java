/*
 * Holds one record of twelve strings and one int, each behind a plain getter and setter with no
 * checks. Money and Price are kept as text, so any arithmetic or comparison on them needs parsing
 * by the caller, while Credit is an int. A new instance reads null for every string and 0 for
 * Credit until set.
 */
package com.calretor.tuodanyy.bean;

public class PayInfo {
    private int Credit;
    /**
     * Values come back exactly as set; nothing here formats, trims or checks OrderID, MoneyToken
     * or the key strings.
     */
    private String OrderID, PrivateKey, Partner, Seller, Money, Title, GoodsName, GoodsDes, Price, MoneyToken, WXPartner, WXKey;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getWXPartner() {
        return WXPartner;
    }

    /**
     * The parameter shares the field's name, so this. is needed to assign the field rather than
     * the parameter itself. setWXKey relies on the same rule.
     */
    public void setWXPartner(String WXPartner) {
        this.WXPartner = WXPartner;
    }

    public String getWXKey() {
        return WXKey;
    }

    public void setWXKey(String WXKey) {
        this.WXKey = WXKey;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public String getGoodsDes() {
        return GoodsDes;
    }

    public void setGoodsDes(String goodsDes) {
        GoodsDes = goodsDes;
    }

    public int getCredit() {
        return Credit;
    }

    public void setCredit(int credit) {
        Credit = credit;
    }

    public String getPrivateKey() {
        return PrivateKey;
    }

    public void setPrivateKey(String privateKey) {
        PrivateKey = privateKey;
    }

    public String getPartner() {
        return Partner;
    }

    public void setPartner(String partner) {
        Partner = partner;
    }

    public String getSeller() {
        return Seller;
    }

    public void setSeller(String seller) {
        Seller = seller;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        Money = money;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getMoneyToken() {
        return MoneyToken;
    }

    public void setMoneyToken(String moneyToken) {
        MoneyToken = moneyToken;
    }
}
