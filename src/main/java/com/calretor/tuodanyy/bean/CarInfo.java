/*
 * Carries one vehicle record (plate, brand, series, car and licence pictures, a selected flag, a
 * title and a link) and implements Parcelable so it can be passed inside an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel write and read the same seven fields in the same
 * order, so the two must be changed together.
 */
package com.calretor.tuodanyy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车辆信息
 */
public class CarInfo implements Parcelable {

    /**
     * RecID and CarNO have no getters or setters in this class. Inside it, only createFromParcel
     * assigns them.
     */
    private int RecID;
    private String CarNO; //车牌
    private int IsChecked; //是否选中
    private String CarBrand; //品牌
    private String CarModel; //系列
    private String CarPic; //车的图片
    private String CardPic; //行驶证的图片
    private String Title; //标题
    private String Url; //链接

    public int getIsChecked() {
        return IsChecked;
    }

    public void setIsChecked(int isChecked) {
        IsChecked = isChecked;
    }

    public String getCarBrand() {
        return CarBrand;
    }

    public void setCarBrand(String carBrand) {
        CarBrand = carBrand;
    }

    public String getCarModel() {
        return CarModel;
    }

    public void setCarModel(String carModel) {
        CarModel = carModel;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getCarPic() {
        return CarPic;
    }

    public void setCarPic(String carPic) {
        CarPic = carPic;
    }

    public String getCardPic() {
        return CardPic;
    }

    public void setCardPic(String cardPic) {
        CardPic = cardPic;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: RecID, CarNO, IsChecked, CarBrand, CarModel, CarPic,
        // CardPic. Title and Url are not part of it, so a copy built by CREATOR has them null.
        dest.writeInt(this.RecID);
        dest.writeString(this.CarNO);
        dest.writeInt(this.IsChecked);
        dest.writeString(this.CarBrand);
        dest.writeString(this.CarModel);
        dest.writeString(this.CarPic);
        dest.writeString(this.CardPic);
    }

    public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() {
        @Override
        public CarInfo createFromParcel(Parcel source) {
            // Reads mirror writeToParcel position by position. Swapping two readString calls would
            // put one string into the other's field, and a misplaced readInt would shift every
            // later value.
            CarInfo info = new CarInfo();
            info.RecID = source.readInt();
            info.CarNO = source.readString();
            info.IsChecked = source.readInt();
            info.CarBrand = source.readString();
            info.CarModel = source.readString();
            info.CarPic = source.readString();
            info.CardPic = source.readString();

            return info;
        }

        @Override
        public CarInfo[] newArray(int size) {
            return new CarInfo[size];
        }
    };

}
