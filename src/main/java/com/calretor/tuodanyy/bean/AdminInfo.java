/*
 * Caches one administrator's permission flags as five ints, one per moderation action, and each
 * getter and setter passes the value through unchanged. An int field starts at 0 in Java, which is
 * the "no permission" value the comments give. A freshly built object therefore grants nothing
 * until a setter or parser stores 1.
 */
package com.calretor.tuodanyy.bean;

/**
 * 类描述：缓存-管理员信息类
 *
 Admins.IsReview|审核  |
 Admins.IsForbidTopic|禁发话题  |
 Admins.IsForbidReply|禁发回复评论  |
 Admins.IsGag|禁聊  |
 Admins.IsMarkAdv|标注广告  |
 */

public class AdminInfo {
    //Admins.IsReview|审核  | 0，1，默认0，1为有权限
    private int IsReview;
    //Admins.IsForbidTopic|禁发话题 | 0，1，默认0，1为有权限
    private int IsForbidTopic;
    //Admins.IsForbidReply|禁发回复评论 | 0，1，默认0，1为有权限
    private int IsForbidReply;
    //Admins.IsGag|禁聊 | 0，1，默认0，1为有权限
    private int IsGag;
    //Admins.IsMarkAdv|标注广告 | 0，1，默认0，1为有权限
    private int IsMarkAdv;

    public int getIsMarkAdv() {
        return IsMarkAdv;
    }

    public void setIsMarkAdv(int isMarkAdv) {
        IsMarkAdv = isMarkAdv;
    }

    public int getIsForbidReply() {
        return IsForbidReply;
    }

    public void setIsForbidReply(int isForbidReply) {
        IsForbidReply = isForbidReply;
    }

    public int getIsForbidTopic() {
        return IsForbidTopic;
    }

    public void setIsForbidTopic(int isForbidTopic) {
        IsForbidTopic = isForbidTopic;
    }

    public int getIsGag() {
        return IsGag;
    }

    public void setIsGag(int isGag) {
        IsGag = isGag;
    }

    public int getIsReview() {
        return IsReview;
    }

    public void setIsReview(int isReview) {
        IsReview = isReview;
    }
}
