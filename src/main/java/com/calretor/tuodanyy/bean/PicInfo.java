/*
 * Pairs a path string with an int flag and implements Parcelable so the pair can travel in a
 * Parcel. Both the write side and the read side handle path first, then urlOrFile.
 */
package com.calretor.tuodanyy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PicInfo implements Parcelable{
    private String path;
    private int urlOrFile;

    /**
     * CREATOR builds instances through this no-argument constructor and then fills the fields
     * directly.
     */
    public PicInfo(){}

    public PicInfo(String path, int urlOrFile){
        this.path = path;
        this.urlOrFile = urlOrFile;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getUrlOrFile() {
        return urlOrFile;
    }

    public void setUrlOrFile(int urlOrFile) {
        this.urlOrFile = urlOrFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel must read in this same order; swapping the two calls would read the string
     * slot as an int.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(path);
        parcel.writeInt(urlOrFile);
    }

    public static final Creator<PicInfo> CREATOR = new Creator<PicInfo>() {
        @Override
        public PicInfo createFromParcel(Parcel parcel) {
            PicInfo info = new PicInfo();
            info.path = parcel.readString();
            info.urlOrFile = parcel.readInt();
            return info;
        }

        @Override
        public PicInfo[] newArray(int i) {
            return new PicInfo[i];
        }
    };
}
