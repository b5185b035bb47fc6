/*
 * Adds a typed single payload and a list payload to the base reply. The list starts empty, so
 * getListInfo is non-null unless setListInfo is passed null.
 */
package com.calretor.tuodanyy.bean.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端返回通用类
 */
public class CxrRequestInfo<E> extends CxrRequestBaseInfo {

	private E Info;
	private List<E> ListInfo = new ArrayList<E>();

	public E getInfo() {
		return Info;
	}

	public void setInfo(E info) {
		this.Info = info;
	}

	public List<E> getListInfo() {
		return ListInfo;
	}

	public void setListInfo(List<E> listInfo) {
		this.ListInfo = listInfo;
	}

}
