/*
 * Mutable holder whose five fields are public and read or written directly, with no accessors.
 */
package com.calretor.tuodanyy.bean;

public class VideoEntity {
	public String title;

	public int duration;

	public long size;

	public String filePath;

	public int ID;

	public VideoEntity() {
	}

}
