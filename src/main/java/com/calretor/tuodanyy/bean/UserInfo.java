/*
 * Holds one user's profile and session data as a flat mutable bean that extends the chat library's
 * EMContact, so a single object can serve as a chat contact and as a profile record. The fields
 * cover registration, login, profile display, live-stream playback, badges, sharing and
 * contact-list state. They are exposed through plain getter and setter pairs that store or return
 * values with no validation and no derived updates. Numeric fields start at Java's default 0 and
 * object fields at null, except UserTagInfos, which starts as an empty list.
 */
package com.calretor.tuodanyy.bean;

import com.easemob.chat.EMContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the inherited nick is read from the parent, in toString; every other value lives in the
 * private fields declared here.
 */
public class UserInfo extends EMContact {
	
	
	//新用户
	private String Location;//"location": "重庆市 沙坪坝区",//地理位置
	private String Attention;//"attention": "xxx",//意中人姓名
	private String UserName;//"userName": "xxx",//真实姓名
	/**
	 * Kept apart from Phone, which is grouped under login; the two are set through separate
	 * setters and nothing copies one into the other.
	 */
	private String MobilePhone;//"mobilePhone": "xx",//手机号码 获取验证码需要手机号码注册为真
	private String userSecret;// "userSecret": "xxx" 手机端约定的加密密码
	/**
	 * VID, UserID, GroupID, ChatID, CvsID and RecID are unrelated int identifiers that each
	 * default to 0, so a 0 here cannot be told apart from a value that was never set.
	 */
	private int VID;//唯一ID
	private String header;
	private int GroupID;
	private int state;
	/**
	 * Primitive boolean, so it reads false until setIsGroup is called; its accessors are
	 * getIsGroup and setIsGroup.
	 */
	private boolean isGroup;
	/**
	 * Boxed Long, so it starts null rather than 0; unboxing it into a long before setMsgLastTime
	 * has run throws a NullPointerException.
	 */
	private Long MsgLastTime;
	//注册所要用到的信息

	private int BirthMonth;	
	/**
	 * BirthYear, BirthMonth and BirthDay are independent ints; no check here keeps them a valid
	 * date, so a month or day of 0 is what an unset value looks like.
	 */
	private int BirthDay;
	private String Intro;
	/**
	 * SongName, ArtistName, SongUrl and SongTime are set one by one, so a reader may see a partly
	 * filled song.
	 */
	private String SongName;
	private String ArtistName;
	private String SongUrl;
	private int SongTime;

	private String Love;
	private String PicDes;
	/**
	 * Face1 to Face3 are separate from Face, Pic and the Faces array; setting one never updates
	 * another, and PicCount is not counted from any of them.
	 */
	private String Face1;
	private String Face2;
	private String Face3;
	/**
	 * Height is text, so any numeric comparison has to parse it first.
	 */
	private String Height;
	private int ActionId;
	private String Title;
	//需要缓存需要的信息
	private int UserID;
	
	//搭你认证信息section信息
	private List<UserTagInfo> UserTagInfos = new ArrayList<UserTagInfo>();//用户拥有的徽章数据
	

	//登录处必须的信息
	private String Phone;
	
	
	
	
	
	//用户基本信息相关
	private String Pic;
	/**
	 * Province and City are separate strings; Location above holds a combined place text and is
	 * not built from them.
	 */
	private String Province;//"province": "广东",//籍贯
	private String City;//"city": "广州",//籍贯
	private int BirthYear;//"birthYear": 1991,//生日，计算出来的
	/**
	 * Stored rather than computed: setBirthYear and the other birth setters leave Age untouched,
	 * so whoever fills the object must set it too.
	 */
	private int Age;//年龄，计算出来的
	private String Sign;//"sign": "感觉好好啊！",//个性签名
	private String Face;//"face": "http://xxx.xxx.xxx.xx/xxx.jpg",//个人头像
	/**
	 * An instance whose Sex was never set reads 0, which the note maps to female.
	 */
	private int Sex;//"sex": 0,//性别：默认0，表示女，1为男
	/**
	 * Kept as text such as "5"; no unit or number type is enforced here.
	 */
	private String Distance;//"distance": "5",//距离
	private String CarModel;//""carModel": "法拉利",//汽车型号
	private String Spy;//"spy": "55555555",//搭讪费用
	/**
	 * Left unset, UserVip reads 0, the ordinary-user value.
	 */
	private int UserVip;//"userVip": 0,//是否vip用户 默认0表示普通用户，1表示vip
	private String UserAudioFile;//"userAudioFile": "xxxx",//群体聊天最先显示的音频文件，由主播唯一设置
	private int UserAudioSec;//"userAudioSec": 5,//群体聊天最先显示的音频文件的秒数，由后台计算返回，无需传递
	private int UserSVip;//UserSVip
	private String UserSVipDes;//UserSVipDes
	
	
	private String PlayUrl;	//"playUrl":"",//当前主播的聊天获取流地址
	private int TimeOut;//超时时间，单位秒
	/**
	 * BufferTime and MaxBufferTime are stored independently; nothing here checks that the buffer
	 * period stays below the maximum.
	 */
	private int BufferTime;//"bufferTime": 2,//播放失败时的缓冲周期
	private int MaxBufferTime;//"maxBufferTime": 60,//最大缓冲时间，大于此值之后退出播放
	/**
	 * Left unset, UserType reads 0, the user-side value.
	 */
	private int UserType;///"userType": 0,//用户角色，0--用户端，1--主播端
	private int LiveType;//"liveType": 3,//聊天类型1：群体聊天;2：主播申请私聊单前端; 3=加入直播间 4=离开直播间 5=群体连麦;  6=私聊;7 = 私聊 判断模式：0--群聊，1--公聊
	/**
	 * An instance never filled from a reply reads ChatFlag 0, which the note treats as success;
	 * UserMeetReply carries the same ChatFlag and ChatDes pair.
	 */
	private int ChatFlag;//私聊时主播返回结果成功与否，0为成功，非0为失败
	private String ChatDes;//私聊时主播返回结果失败的具体信息
	private String FriendTagTitle;//"friendTagTitle": "辛巴嘶吼一堆狗粮",//徽章标题
	private String FriendTagUrl;//"friendTagUrl": "http://xx/xx.jpg",//徽章图片
	private String FriendTagColor;//"friendTagColor": "red"//徽章颜色
	private int IsInContact;//"isInContact": 1,//是否关注，1为成功，0为失败
	private String Button;//"button": "解除屏蔽,",//群体聊天中，主播显示在观众(我的联系人)前面的文本(可能为空)
	/**
	 * IsAdmin and Online default to 0, which the notes read as ordinary user and offline.
	 */
	private int IsAdmin;//"isAdmin"://标记是否管理员，0表示普通用户，1表示为房间的管理员
	private String DisDes;
	private int Online;//标识是否在线，1为在线，0为不在线。
	
	private String ShareTitle;//分享标题
	private String ShareDes;//分享内容
	private String ShareUrl;//分享地址
	private String SharePic;//分享图片
	//用户资料编辑
	private String UserInfor;
	//用户情感状态
	private String Lover;
	/**
	 * Holds the 0/1 flag as a String, so a check must compare with "1" as text, not as a number.
	 */
	private String ContactTitle;//"contactTitle"://标记是否显示在联系人列表中，0表示显示在陌生人中，1表示在联系人中
	
	/**
	 * Button, Button1 and Button2 are labels and ButtonColor, ButtonColor1, ButtonColor3 and
	 * ButtonColor4 are colours, all independent strings; this class does not pair a label with a
	 * colour.
	 */
	private String Button1;
	private String Button2;
	
	private String ButtonColor;
	private String ButtonColor1;
	private int IsFriends;
	private String Notice;
	private int Report;
	//用户特征相关
	private String[] Faces;
	/**
	 * Starts null, unlike UserTagInfos, so iterate only after a null check; because the field
	 * shares the class's name, a bare UserInfo in an expression inside this class means this
	 * field.
	 */
	private List<UserDataInfo> UserInfo;
	private String Income;
	private String UserIDNice;
	private int CvsID;//对话框的ID,加载消息时用到
	private String FaceColor;
	private String PostTime;
	private int ChatID;
	/**
	 * Text id for group chat, separate from the int ChatID above; the two are never converted into
	 * each other here.
	 */
	private String HChatID;//群聊时，im分配的群id
	private String Job;
	private String Tag;
	private int PicCount;
	private int RecID;
	private String TagColor;
	/**
	 * A count kept as text, so arithmetic on it needs parsing first.
	 */
	private String FriendTagCount;
	
	private String ButtonColor3;
	private String ButtonColor4;


	
	public Long getMsgLastTime() {
		return MsgLastTime;
	}
	public void setMsgLastTime(Long msgLastTime) {
		MsgLastTime = msgLastTime;
	}
	public int getGroupID() {
		return GroupID;
	}
	public void setGroupID(int groupID) {
		GroupID = groupID;
	}
	public boolean getIsGroup() {
		return isGroup;
	}
	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	/**
	 * Returns the inherited nick unchanged, with no fallback to UserName or UserIDNice, so a
	 * contact without a nick yields null.
	 */
	@Override
	public String toString() {
		return this.nick;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getUserSecret() {
		return userSecret;
	}
	public void setUserSecret(String userSecret) {
		this.userSecret = userSecret;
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
	public String getSign() {
		return Sign;
	}
	public void setSign(String sign) {
		Sign = sign;
	}
	public String getFace() {
		return Face;
	}
	public void setFace(String face) {
		Face = face;
	}
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getCarModel() {
		return CarModel;
	}
	public void setCarModel(String carModel) {
		CarModel = carModel;
	}
	public String getSpy() {
		return Spy;
	}
	public void setSpy(String spy) {
		Spy = spy;
	}
	public int getUserVip() {
		return UserVip;
	}
	public void setUserVip(int userVip) {
		UserVip = userVip;
	}
	public int getAge() {
		return Age;
	}
	public void setAge(int age) {
		Age = age;
	}
	
	public String getUserAudioFile() {
		return UserAudioFile;
	}
	public void setUserAudioFile(String userAudioFile) {
		UserAudioFile = userAudioFile;
	}
	
	public String getIntro() {
		return Intro;
	}
	public void setIntro(String intro) {
		Intro = intro;
	}
	public int getUserAudioSec() {
		return UserAudioSec;
	}
	public void setUserAudioSec(int userAudioSec) {
		UserAudioSec = userAudioSec;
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
	

	
	
	public String getJob() {
		return Job;
	}
	public void setJob(String job) {
		Job = job;
	}
	public String getLove() {
		return Love;
	}
	public void setLove(String love) {
		Love = love;
	}

	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public int getRecID() {
		return RecID;
	}
	public void setRecID(int recID) {
		RecID = recID;
	}
	public int getActionId() {
		return ActionId;
	}
	public void setActionId(int actionId) {
		ActionId = actionId;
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
	public void setVID(int vID) {
		VID = vID;
	}
	public String getTagColor() {
		return TagColor;
	}
	public void setTagColor(String tagColor) {
		TagColor = tagColor;
	}

	public String getHeight() {
		return Height;
	}
	public void setHeight(String height) {
		Height = height;
	}
	public String getTag() {
		return Tag;
	}
	public void setTag(String tag) {
		Tag = tag;
	}
	public int getPicCount() {
		return PicCount;
	}
	public void setPicCount(int picCount) {
		PicCount = picCount;
	}
	public String getFriendTagCount() {
		return FriendTagCount;
	}
	public void setFriendTagCount(String friendTagCount) {
		FriendTagCount = friendTagCount;
	}
	/**
	 * Returns the live list, not a copy, so adding to it changes this object; it starts as an
	 * empty ArrayList and stays non-null unless setUserTagInfos is passed null.
	 */
	public List<UserTagInfo> getUserTagInfos() {
		return UserTagInfos;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list show through this object.
	 */
	public void setUserTagInfos(List<UserTagInfo> userTagInfos) {
		UserTagInfos = userTagInfos;
	}
	public int getIsFriends() {
		return IsFriends;
	}
	public void setIsFriends(int isFriends) {
		IsFriends = isFriends;
	}
	public String getNotice() {
		return Notice;
	}
	public void setNotice(String notice) {
		Notice = notice;
	}
	public int getReport() {
		return Report;
	}
	public void setReport(int report) {
		Report = report;
	}
	public String getButton1() {
		return Button1;
	}
	public void setButton1(String button1) {
		Button1 = button1;
	}
	public String getButton2() {
		return Button2;
	}
	public void setButton2(String button2) {
		Button2 = button2;
	}
	/**
	 * Returns the stored array itself, so writing an element changes this object; null until
	 * setFaces is called.
	 */
	public String[] getFaces() {
		return Faces;
	}
	public void setFaces(String[] faces) {
		Faces = faces;
	}
	public String getIncome() {
		return Income;
	}
	public void setIncome(String income) {
		Income = income;
	}
	public String getUserIDNice() {
		return UserIDNice;
	}
	public void setUserIDNice(String userIDNice) {
		UserIDNice = userIDNice;
	}
	public int getCvsID() {
		return CvsID;
	}
	public void setCvsID(int cvsID) {
		CvsID = cvsID;
	}

	
	public String getFaceColor() {
		return FaceColor;
	}
	public void setFaceColor(String faceColor) {
		FaceColor = faceColor;
	}
	public String getPostTime() {
		return PostTime;
	}
	public void setPostTime(String postTime) {
		PostTime = postTime;
	}
	public int getChatID() {
		return ChatID;
	}
	public void setChatID(int chatID) {
		ChatID = chatID;
	}
	public String getHChatID() {
		return HChatID;
	}
	public void setHChatID(String hChatID) {
		HChatID = hChatID;
	}
	public String getPlayUrl() {
		return PlayUrl;
	}
	public void setPlayUrl(String playUrl) {
		PlayUrl = playUrl;
	}
	public int getBufferTime() {
		return BufferTime;
	}
	public void setBufferTime(int bufferTime) {
		BufferTime = bufferTime;
	}
	public int getMaxBufferTime() {
		return MaxBufferTime;
	}
	public void setMaxBufferTime(int maxBufferTime) {
		MaxBufferTime = maxBufferTime;
	}
	public int getTimeOut() {
		return TimeOut;
	}
	public void setTimeOut(int timeOut) {
		TimeOut = timeOut;
	}
	public int getUserType() {
		return UserType;
	}
	public void setUserType(int userType) {
		UserType = userType;
	}
	public int getLiveType() {
		return LiveType;
	}
	public void setLiveType(int liveType) {
		LiveType = liveType;
	}
	public int getChatFlag() {
		return ChatFlag;
	}
	public void setChatFlag(int chatFlag) {
		ChatFlag = chatFlag;
	}
	public String getChatDes() {
		return ChatDes;
	}
	public void setChatDes(String chatDes) {
		ChatDes = chatDes;
	}
	public String getFriendTagTitle() {
		return FriendTagTitle;
	}
	public void setFriendTagTitle(String friendTagTitle) {
		FriendTagTitle = friendTagTitle;
	}
	public String getFriendTagColor() {
		return FriendTagColor;
	}
	public void setFriendTagColor(String friendTagColor) {
		FriendTagColor = friendTagColor;
	}
	public String getFriendTagUrl() {
		return FriendTagUrl;
	}
	public void setFriendTagUrl(String friendTagUrl) {
		FriendTagUrl = friendTagUrl;
	}
	public int getIsInContact() {
		return IsInContact;
	}
	public void setIsInContact(int isInContact) {
		IsInContact = isInContact;
	}
	public String getButton() {
		return Button;
	}
	public void setButton(String button) {
		Button = button;
	}
	public int getIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(int isAdmin) {
		IsAdmin = isAdmin;
	}
	public String getPic() {
		return Pic;
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public String getDisDes() {
		return DisDes;
	}
	public void setDisDes(String disDes) {
		DisDes = disDes;
	}
	public int getOnline() {
		return Online;
	}
	public void setOnline(int online) {
		Online = online;
	}
	public String getShareTitle() {
		return ShareTitle;
	}
	public void setShareTitle(String shareTitle) {
		ShareTitle = shareTitle;
	}
	public String getShareDes() {
		return ShareDes;
	}
	public void setShareDes(String shareDes) {
		ShareDes = shareDes;
	}
	public String getShareUrl() {
		return ShareUrl;
	}
	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}
	public String getSharePic() {
		return SharePic;
	}
	public void setSharePic(String sharePic) {
		SharePic = sharePic;
	}
	/**
	 * UserInfor is a single string, unrelated to the UserInfo list despite the close name.
	 */
	public String getUserInfor() {
		return UserInfor;
	}
	public void setUserInfor(String userInfor) {
		UserInfor = userInfor;
	}
	public String getLover() {
		return Lover;
	}
	public void setLover(String lover) {
		Lover = lover;
	}
	public String getContactTitle() {
		return ContactTitle;
	}
	public void setContactTitle(String contactTitle) {
		ContactTitle = contactTitle;
	}
	public String getAttention() {
		return Attention;
	}
	public void setAttention(String attention) {
		Attention = attention;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getMobilePhone() {
		return MobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}
	public String getButtonColor() {
		return ButtonColor;
	}
	public void setButtonColor(String buttonColor) {
		ButtonColor = buttonColor;
	}
	public String getButtonColor1() {
		return ButtonColor1;
	}
	public void setButtonColor1(String buttonColor1) {
		ButtonColor1 = buttonColor1;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getPicDes() {
		return PicDes;
	}
	public void setPicDes(String picDes) {
		PicDes = picDes;
	}

	public List<UserDataInfo> getUserInfo() {
		return UserInfo;
	}
	public void setUserInfo(List<UserDataInfo> userInfo) {
		UserInfo = userInfo;
	}
	/**
	 * Reads IsTD, whose declaration follows these accessors; field order in a Java class does not
	 * affect access.
	 */
	public int getIsTD() {
		return IsTD;
	}
	public void setIsTD(int isTD) {
		IsTD = isTD;
	}
	//真人认证返回
	private int IsTD;//"isTD"://用户认证状态，0没有认证，1搭你认证， 2平台认证
	/**
	 * Left unset, Type reads 0, which is neither of the two operations the note lists.
	 */
	private int Type;//"type"://操作类别 1关注2屏蔽
	
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public String getButtonColor3() {
		return ButtonColor3;
	}
	public void setButtonColor3(String buttonColor3) {
		ButtonColor3 = buttonColor3;
	}
	public String getButtonColor4() {
		return ButtonColor4;
	}
	public void setButtonColor4(String buttonColor4) {
		ButtonColor4 = buttonColor4;
	}
	public int getUserSVip() {
		return UserSVip;
	}
	public void setUserSVip(int userSVip) {
		UserSVip = userSVip;
	}
	public String getUserSVipDes() {
		return UserSVipDes;
	}
	public void setUserSVipDes(String userSVipDes) {
		UserSVipDes = userSVipDes;
	}	
}
