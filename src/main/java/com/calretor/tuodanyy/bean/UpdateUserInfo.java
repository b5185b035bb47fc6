/*
 * Holds updated profile media paths as String fields with direct getters and setters, and each
 * starts as null until set.
 */
package com.calretor.tuodanyy.bean;

public class UpdateUserInfo  {

    private String Face;
    private String UserAudioFile;
    /**
     * Stored as a String, unlike the int AudioSec in TopicListInfo and TopicReply, so numeric use
     * needs a parse that copes with null or non-numeric text.
     */
    private String UserAudioSec;

    /**
     * Face1, Face2 and Face3 are three separate fields and not an array, so code that loops over
     * them must name each one and skip any that are null.
     */
    private String Face1;
    private String Face2;
    private String Face3;

    public String getFace() {
        return Face;
    }

    public void setFace(String value) {
        this.Face = value;
    }

    public String getUserAudioFile() {
        return UserAudioFile;
    }

    public void setUserAudioFile(String value) {
        this.UserAudioFile = value;
    }

    public String getUserAudioSec() {
        return UserAudioSec;
    }

    public void setUserAudioSec(String value) {
        this.UserAudioSec = value;
    }

    public String getFace1() {
        return Face1;
    }

    public void setFace1(String value) {
        this.Face1 = value;
    }

    public String getFace2() {
        return Face2;
    }

    public void setFace2(String value) {
        this.Face2 = value;
    }

    public String getFace3() {
        return Face3;
    }

    public void setFace3(String value) {
        this.Face3 = value;
    }

}
