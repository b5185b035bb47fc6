/*
 * Holds one delivery address chosen on the address screen (recipient, phone, province, city,
 * detailed address, remark, a message and a bonus amount) and implements Parcelable so it can
 * travel in an Android Parcel. writeToParcel and CREATOR.createFromParcel write and read eight
 * fields in one fixed order and must be changed together.
 */
package com.calretor.tuodanyy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/***
 * 类描述：配送地址选择界面 缓存的配送地址信息
 */
public class DeliveryAdrInfo implements Parcelable{

    /**
     * AdrID : 21
     * Province : 广东省
     * City : 广州市
     * Remark : 小区名称
     * Message : 如果双方同意获得150积分以上
     * BonusMoney : 142.5
     */

    private int AdrID; //地址ID
    private String Name; //收货人
    private String Tel; //电话
    private String Province; //省
    private String City; //城市
    private String Adr; //详细地址
    private String Remark; //备注
    private String Message; //留言（报价成功后给送达方看的）
    /**
     * BonusMoney is a double, so an amount such as 142.5 in the sample is binary floating point,
     * and sums of such amounts may not come out exact to the cent.
     */
    private double BonusMoney; //奖励金额

    public int getAdrID() {
        return AdrID;
    }

    public void setAdrID(int adrID) {
        AdrID = adrID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getAdr() {
        return Adr;
    }

    public void setAdr(String adr) {
        Adr = adr;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public double getBonusMoney() {
        return BonusMoney;
    }

    public void setBonusMoney(double bonusMoney) {
        BonusMoney = bonusMoney;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order: AdrID, Name, Tel, Province, City, Adr, Remark, Message. BonusMoney is not
        // written, so a copy built by CREATOR has it at 0.0.
        dest.writeInt(this.AdrID);
        dest.writeString(this.Name);
        dest.writeString(this.Tel);
        dest.writeString(this.Province);
        dest.writeString(this.City);
        dest.writeString(this.Adr);
        dest.writeString(this.Remark);
        dest.writeString(this.Message);
    }
    public static final Creator<DeliveryAdrInfo> CREATOR = new Creator<DeliveryAdrInfo>() {
        @Override
        public DeliveryAdrInfo createFromParcel(Parcel source) {
            // Each read matches the write at the same position. A new field must be added at the
            // same spot in both methods.
            DeliveryAdrInfo info = new DeliveryAdrInfo();
            info.AdrID = source.readInt();
            info.Name = source.readString();
            info.Tel = source.readString();
            info.Province = source.readString();
            info.City = source.readString();
            info.Adr = source.readString();
            info.Remark = source.readString();
            info.Message = source.readString();
            return info;
        }

        @Override
        public DeliveryAdrInfo[] newArray(int size) {
            return new DeliveryAdrInfo[size];
        }
    };
}
