/*
 * Describes one VIP purchase option with its id, title, summary, display price, picture and a
 * numeric price.
 */
package com.calretor.tuodanyy.bean;

public class VIPTypeInfo {
	private String VipTitle;//": "钻行贵宾", //vip类型
	private String VipID;//": 1b4a534c6ca447d7aaba8aa6d6e9b059, //vipID
	private String VipSummary;//": "120/月", //VIP简介
	private String VipPrice;//": "60.00元", //价格
	private String VipPic;
	/**
	 * Boxed Double that starts null and is set separately from the display text VipPrice; nothing
	 * keeps the two in step, so arithmetic must read Price and handle null.
	 */
	private Double Price;
	
	
	public String getVipID() {
		return VipID;
	}
	public void setVipID(String vipID) {
		VipID = vipID;
	}
	public String getVipTitle() {
		return VipTitle;
	}
	public void setVipTitle(String vipTitle) {
		VipTitle = vipTitle;
	}
	public String getVipSummary() {
		return VipSummary;
	}
	public void setVipSummary(String vipSummary) {
		VipSummary = vipSummary;
	}
	public String getVipPrice() {
		return VipPrice;
	}
	public void setVipPrice(String vipPrice) {
		VipPrice = vipPrice;
	}
	public Double getPrice() {
		return Price;
	}
	public void setPrice(Double price) {
		Price = price;
	}
	public String getVipPic() {
		return VipPic;
	}
	public void setVipPic(String vipPic) {
		VipPic = vipPic;
	}
	
	
}
