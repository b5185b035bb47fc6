/*
 * Holds a user's profile as edited on the personal page: pictures, voice clip, name, sex, birth
 * date and star sign, body, location and hometown, job and living details, views, and a block of
 * N-prefixed fields describing the partner sought. It is a plain mutable holder in which every
 * getter and setter reads or writes one field, with no checks between related fields. Age and the
 * three birth fields are set independently, so nothing here keeps Age in step with BirthYear,
 * BirthMonth and BirthDay.
 */
package com.calretor.tuodanyy.bean;

/**
 * 类描述：个人模块 个人信息类
 */
public class EditMyInfo {


    /**
     * Age : 24
     * Atom : 水瓶座
     * BirthDay : 12
     * BirthMonth : 4
     * BirthYear : 1992
     * City : xxx
     * Cook : 精通
     * HCity : 哈哈
     * HProvince : 看见
     * Height : 200
     * House : 已购房
     * Income : 5万~8万
     * Job : 公司
     * Marry : 单身
     * NickName : 鸭子
     * Province : 广东
     * Sex : 0
     * TagColor : 颜色
     * Weight : 100
     */

    private String Face; //新 的面像
    /**
     * Face through Face3 are four separate picture slots. None is derived from another, and an
     * unset slot is null.
     */
    private String Face1; //新 的面像
    private String Face2; //新 的面像
    private String Face3; //新 的面像
    /**
     * setVID assigns through this.VID because its parameter has the same name as the field.
     */
    private int VID;
    private int UserID;
    /**
     * UserAudioFile and UserAudioSec are set separately, so a new file can sit beside the previous
     * clip's length until both setters run.
     */
    private String UserAudioFile; //新 的语音信息的地址
    /**
     * UserAudioSec counts whole seconds as an int, so a 2.6-second clip must be rounded by the
     * caller to 2 or 3 before it is stored.
     */
    private int UserAudioSec; //新 语音信息的时间大小（单位：秒）
    private String NickName; //新 的名称
    /**
     * Sex is an int. The sample stores 0, and this class defines no other values.
     */
    private int Sex; //新 的性别
    private int BirthYear; //新 的出身年
    private int BirthMonth; //新 的出身月
    /**
     * Year, month and day are three plain ints; the sample 1992, 4 and 12 is kept as given, and
     * nothing rejects a day 31 in April.
     */
    private int BirthDay; //新 的出身日
    /**
     * Atom is stored text; it is not computed from the birth month and day.
     */
    private String Atom; //新 的星座
    /**
     * Age is stored, not derived. With BirthYear 1992 the sample holds 24, and that value does not
     * change until setAge is called again.
     */
    private int Age;
    /**
     * Height and Weight are Strings even though the sample uses 200 and 100, so any range check or
     * comparison needs parsing first.
     */
    private String Height; //新 的身高
    private String Weight; //新 的体重
    private String Marry; //新 的情感状态
    private String Province; //新 的出身省份
    private String City; //新 的出身城市
    private String HProvince; //新 的家乡省份
    private String HCity; //新 的家乡城市
    private String Job; //新 的工作
    private String House; //新 的房子
    private String Income; //新 的收入
    /**
     * TagColor and Tag are set separately; nothing ties a colour to the tag text.
     */
    private String TagColor;
    private String Tag;
    private String Love; //新 的理想伴侣
    private String MarryTime; //新 的结婚时间
    private String Baby; //新 的宝宝
    private String Meet; //新 的聚会
    private String Body; //新 的身材表达
    private String SexView; //新 的性观点
    private String Cook;
    private String Education;
    private String Car;
    private String Character; //新 的性格
    private String Sign; //新 的个性签名
    /**
     * Fields prefixed N describe the partner sought. They mirror the user's own Province, City,
     * HProvince, HCity, Education and Income but are stored separately.
     */
    private String NProvince; //新 的期望省份
    private String NCity; //新 的期望城市
    /**
     * The wanted-age bounds are Strings, so parse them before comparing, because as text 9 sorts
     * after 25. Nothing here checks that NAgeFrom does not exceed NAgeTo.
     */
    private String NAgeFrom; //新 的最小年龄限制
    private String NAgeTo; //新 的最大年龄限制
    /**
     * The height bounds are likewise unparsed text, with no check on their order.
     */
    private String NHeightFrom; //新 的身高下限值，起始值
    private String NHeightTo; //新 的身高上限值，结束值
    private String NEducation; //新 的学历
    private String NHProvince; //新 的理想对象的家乡省份
    private String NHCity; //新 的理想对象的家乡市区
    private String NIncome; //新 的期望对象的收入

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public String getFace1() {
        return Face1;
    }

    public void setFace1(String face1) {
        Face1 = face1;
    }

    public String getFace2() {
        return Face2;
    }

    public void setFace2(String face2) {
        Face2 = face2;
    }

    public String getFace3() {
        return Face3;
    }

    public void setFace3(String face3) {
        Face3 = face3;
    }

    public int getVID() {
        return VID;
    }

    public void setVID(int VID) {
        this.VID = VID;
    }

    public String getUserAudioFile() {
        return UserAudioFile;
    }

    public void setUserAudioFile(String userAudioFile) {
        UserAudioFile = userAudioFile;
    }

    public int getUserAudioSec() {
        return UserAudioSec;
    }

    public void setUserAudioSec(int userAudioSec) {
        UserAudioSec = userAudioSec;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getBirthYear() {
        return BirthYear;
    }

    public void setBirthYear(int birthYear) {
        BirthYear = birthYear;
    }

    public int getBirthMonth() {
        return BirthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        BirthMonth = birthMonth;
    }

    public int getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(int birthDay) {
        BirthDay = birthDay;
    }

    public String getAtom() {
        return Atom;
    }

    public void setAtom(String atom) {
        Atom = atom;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getMarry() {
        return Marry;
    }

    public void setMarry(String marry) {
        Marry = marry;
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

    public String getHProvince() {
        return HProvince;
    }

    /**
     * The parameter shadows the field, so the assignment needs this. A bare HProvince = HProvince
     * would leave the field unchanged.
     */
    public void setHProvince(String HProvince) {
        this.HProvince = HProvince;
    }

    public String getHCity() {
        return HCity;
    }

    public void setHCity(String HCity) {
        this.HCity = HCity;
    }

    public String getJob() {
        return Job;
    }

    public void setJob(String job) {
        Job = job;
    }

    public String getHouse() {
        return House;
    }

    public void setHouse(String house) {
        House = house;
    }

    public String getIncome() {
        return Income;
    }

    public void setIncome(String income) {
        Income = income;
    }

    public String getTagColor() {
        return TagColor;
    }

    public void setTagColor(String tagColor) {
        TagColor = tagColor;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getLove() {
        return Love;
    }

    public void setLove(String love) {
        Love = love;
    }

    public String getMarryTime() {
        return MarryTime;
    }

    public void setMarryTime(String marryTime) {
        MarryTime = marryTime;
    }

    public String getBaby() {
        return Baby;
    }

    public void setBaby(String baby) {
        Baby = baby;
    }

    public String getMeet() {
        return Meet;
    }

    public void setMeet(String meet) {
        Meet = meet;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getSexView() {
        return SexView;
    }

    public void setSexView(String sexView) {
        SexView = sexView;
    }

    public String getCook() {
        return Cook;
    }

    public void setCook(String cook) {
        Cook = cook;
    }

    public String getCharacter() {
        return Character;
    }

    public void setCharacter(String character) {
        Character = character;
    }

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public String getNProvince() {
        return NProvince;
    }

    public void setNProvince(String NProvince) {
        this.NProvince = NProvince;
    }

    public String getNCity() {
        return NCity;
    }

    public void setNCity(String NCity) {
        this.NCity = NCity;
    }

    public String getNAgeFrom() {
        return NAgeFrom;
    }

    public void setNAgeFrom(String NAgeFrom) {
        this.NAgeFrom = NAgeFrom;
    }

    public String getNAgeTo() {
        return NAgeTo;
    }

    public void setNAgeTo(String NAgeTo) {
        this.NAgeTo = NAgeTo;
    }

    public String getNHeightFrom() {
        return NHeightFrom;
    }

    public void setNHeightFrom(String NHeightFrom) {
        this.NHeightFrom = NHeightFrom;
    }

    public String getNHeightTo() {
        return NHeightTo;
    }

    public void setNHeightTo(String NHeightTo) {
        this.NHeightTo = NHeightTo;
    }

    public String getNEducation() {
        return NEducation;
    }

    public void setNEducation(String NEducation) {
        this.NEducation = NEducation;
    }

    public String getNHProvince() {
        return NHProvince;
    }

    public void setNHProvince(String NHProvince) {
        this.NHProvince = NHProvince;
    }

    public String getNHCity() {
        return NHCity;
    }

    public void setNHCity(String NHCity) {
        this.NHCity = NHCity;
    }

    public String getNIncome() {
        return NIncome;
    }

    public void setNIncome(String NIncome) {
        this.NIncome = NIncome;
    }

    public String getEducation() {
        return Education;
    }

    public void setEducation(String education) {
        Education = education;
    }

    public String getCar() {
        return Car;
    }

    public void setCar(String car) {
        Car = car;
    }
}
