/*
 * Stores five fields (an int ID, three strings and an int time) and implements Android's
 * Parcelable so an instance can be flattened into a Parcel and rebuilt. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order and with the same types,
 * because a Parcel carries no field names.
 */
package com.calretor.tuodanyy.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {
    private int SongID;
    private String SongName;
    private String ArtistName;
    private String SongUrl;
    private int SongTime;


    public int getSongID() {
        return SongID;
    }

    public void setSongID(int songID) {
        SongID = songID;
    }

    public String getSongName() {
        return SongName;
    }

    public void setSongName(String songName) {
        SongName = songName;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public void setSongUrl(String songUrl) {
        SongUrl = songUrl;
    }

    public int getSongTime() {
        return SongTime;
    }

    public void setSongTime(int songTime) {
        SongTime = songTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order int, string, string, string, int. A field added here must be read at the
     * same position in createFromParcel, or every later read takes the wrong value. The flags
     * argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(SongID);
        parcel.writeString(SongName);
        parcel.writeString(ArtistName);
        parcel.writeString(SongUrl);
        parcel.writeInt(SongTime);
    }

    /**
     * Android finds the unmarshalling factory through the public static field named CREATOR, so
     * its name and modifiers must stay as they are.
     */
    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel parcel) {
            MusicInfo info = new MusicInfo();
            info.SongID = parcel.readInt();
            info.SongName = parcel.readString();
            info.ArtistName = parcel.readString();
            info.SongUrl = parcel.readString();
            info.SongTime = parcel.readInt();
            return info;
        }

        @Override
        public MusicInfo[] newArray(int i) {
            return new MusicInfo[i];
        }
    };
}
