/*
 * Holds one badge of the kind UserInfo keeps in its UserTagInfos list, as plain text fields.
 */
package com.calretor.tuodanyy.bean;

public class UserTagInfo {
	
	
	private String Name;//徽章名
	private String Color;//徽章显示的前景颜色
	private String Face;//"face":"http://xxxxxx",//徽章对应的小图
	/**
	 * Kept as the raw text, with no parsing or time-zone handling here.
	 */
	private String Time;//"time":"2015-12-31 18:59:59",//徽章动作的UTC时间戳
	private String From;//"from":"xxx给你赠送"//徽章详情
	
	
	public UserTagInfo() {
		
	}
	
	/**
	 * Sets only name and colour; Face, Time and From stay null until their setters run.
	 */
	public UserTagInfo(String name,String color) {
		this.Name=name;	
		this.Color=color;
	}
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getColor() {
		return Color;
	}
	public void setColor(String color) {
		Color = color;
	}
	public String getFace() {
		return Face;
	}
	public void setFace(String face) {
		Face = face;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getFrom() {
		return From;
	}
	public void setFrom(String from) {
		From = from;
	}
	
	
}
