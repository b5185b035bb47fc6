/*
 * Holds one message or review on a goods item: id, star value, reviewer nickname and avatar, text
 * and post time. Only fields and their getters and setters, with no checks on any value.
 */
package com.calretor.tuodanyy.bean;

/**
 * 商品留言信息
 */
public class GoodsBoardInfo {
	private int RecID;//留言ID	
	/**
	 * Stored as given; no setter limits it to the 0 to 5 range the comment describes.
	 */
	private int Star;	//评论等级 1-5 已评论为1否为0
	private String NickName;	//评论人昵称
	private String Face;	//评论人头像
	private String Content;	//留言内容
	/**
	 * Kept as the raw string that is supplied; nothing here parses or formats it.
	 */
	private String PostTime;	//评论时间

    public int getRecID() {
        return RecID;
    }

    public void setRecID(int recID) {
        RecID = recID;
    }

    public int getStar() {
        return Star;
    }

    public void setStar(int star) {
        Star = star;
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

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }
}
