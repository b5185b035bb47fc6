/*
 * Carries eight independent text values: six numbered keys, plus a list and a title tied by name
 * to the fifth; nothing here parses or validates them.
 */
package com.calretor.tuodanyy.bean;

public class UserNeedInfo {
	private String Key1;
	private String Key2;
	private String Key3;
	private String Key4;
	private String Key5;
	private String Key6;
	/**
	 * A single String rather than a collection, so any list it holds must be split by the reader.
	 */
	private String Key5List;
	private String Key5Title;
	public String getKey1() {
		return Key1;
	}
	public void setKey1(String key1) {
		Key1 = key1;
	}
	public String getKey2() {
		return Key2;
	}
	public void setKey2(String key2) {
		Key2 = key2;
	}
	public String getKey3() {
		return Key3;
	}
	public void setKey3(String key3) {
		Key3 = key3;
	}
	public String getKey4() {
		return Key4;
	}
	public void setKey4(String key4) {
		Key4 = key4;
	}
	public String getKey5() {
		return Key5;
	}
	public void setKey5(String key5) {
		Key5 = key5;
	}
	public String getKey5List() {
		return Key5List;
	}
	public void setKey5List(String key5List) {
		Key5List = key5List;
	}
	public String getKey5Title() {
		return Key5Title;
	}
	public void setKey5Title(String key5Title) {
		Key5Title = key5Title;
	}
	public String getKey6() {
		return Key6;
	}
	public void setKey6(String key6) {
		Key6 = key6;
	}
}
