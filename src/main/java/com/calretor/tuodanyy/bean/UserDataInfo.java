/*
 * Holds one key, value and tag-colour triple as mutable Strings, each null until set; nothing here
 * requires Key to be non-null or unique across entries.
 */
package com.calretor.tuodanyy.bean;

public class UserDataInfo  {
    private String Key;
    private String Value;
    private String TagColor;

    public String getKey() {
        return Key;
    }

    public void setKey(String value) {
        this.Key = value;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    public String getTagColor() {
        return TagColor;
    }

    public void setTagColor(String value) {
        this.TagColor = value;
    }

}
