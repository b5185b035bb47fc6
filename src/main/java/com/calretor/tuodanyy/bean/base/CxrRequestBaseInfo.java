/*
 * Holds the fields common to every server reply: a result code that stays -999 until set, a
 * description, and ten extra strings that start empty rather than null.
 */
package com.calretor.tuodanyy.bean.base;

/**
 * 请求返回基础类
 */
public class CxrRequestBaseInfo {

	public int resultCode = -999;
	public String resultDes = "";
	public String resultExtra = "";
	public String resultExtra2 = "";
	public String resultExtra3 = "";
	public String resultExtra4 = "";
	public String resultExtra5 = "";
	public String resultExtra6 = "";
	public String resultExtra7 = "";
	public String resultExtra8 = "";
	public String resultExtra9 = "";
	public String resultExtra10 = "";

}
