/*
 * Holds the rules and values returned for publishing a post with pictures: limits on picture
 * count, size and time, a flag with its description, an upload token and a topic string. Each
 * getter and setter reads or writes one field directly, with no checks, so values such as UpSize
 * or UpChoice are whatever the caller or parser put there.
 */
package com.calretor.tuodanyy.bean;

/***
 * 类描述：发布动态的 上传规则及 上传附图等内容
 */
public class AddRuleInfo {

    /**
     * wish : 发布动态最多只能发9张图片
     * Explain : 图片大小不能超过10M
     * UpSize : 10
     * UpTime : 859
     * UpChoice : 9
     * Flag : 1
     * FlagDes : 特殊发布规则
     * UpToken : YOUR_UPLOAD_TOKEN
     * Topic : pisces:Img126925300936444
     */

    private String Wish; //宣言图片
    private String Explain; //上传图片的约束
    /**
     * UpSize is an int with no unit in the code. The sample above pairs 10 with a text limit of
     * ten megabytes, so a caller comparing it to a file size in bytes must convert the units
     * itself.
     */
    private int UpSize;
    private int UpTime; //约束（七牛）
    private int UpChoice; //约束（七牛）
    private int Flag; //标识（1-特殊消息，2-商家认证）
    private String FlagDes; //标识描述
    private String UpToken;
    private String Topic; //七牛的信任标识

    public String getWish() {
        return Wish;
    }

    public void setWish(String wish) {
        Wish = wish;
    }

    public String getExplain() {
        return Explain;
    }

    public void setExplain(String explain) {
        Explain = explain;
    }

    public int getUpSize() {
        return UpSize;
    }

    public void setUpSize(int upSize) {
        UpSize = upSize;
    }

    public int getUpTime() {
        return UpTime;
    }

    public void setUpTime(int upTime) {
        UpTime = upTime;
    }

    public int getUpChoice() {
        return UpChoice;
    }

    public void setUpChoice(int upChoice) {
        UpChoice = upChoice;
    }

    public int getFlag() {
        return Flag;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }

    public String getFlagDes() {
        return FlagDes;
    }

    public void setFlagDes(String flagDes) {
        FlagDes = flagDes;
    }

    public String getUpToken() {
        return UpToken;
    }

    public void setUpToken(String upToken) {
        UpToken = upToken;
    }

    public String getTopic() {
        return Topic;
    }

    public void setTopic(String topic) {
        Topic = topic;
    }
}
