/*
 * Turns server JSON responses into the app's bean objects, with one static method per response
 * shape, each reading its payload from the top-level "result" key. Single-object methods create a
 * fresh bean and copy fields using org.json opt getters, so a missing key becomes 0, an empty
 * string or an explicit default, and the bean is returned even when "result" is absent. List
 * methods walk a "result" array. Most return null when that array is missing or empty, but
 * parseNearbyUsers and parseCarTypes return an empty list, so each caller must follow the
 * convention of the method it calls. The methods share no state and can be called in any order;
 * only fillMusicInfo writes into a bean supplied by the caller.
 */
package com.calretor.tuodanyy.util;

import com.calretor.tuodanyy.bean.AddRuleInfo;
import com.calretor.tuodanyy.bean.AdminInfo;
import com.calretor.tuodanyy.bean.AdvertInfo;
import com.calretor.tuodanyy.bean.CarInfo;
import com.calretor.tuodanyy.bean.CarTypeInfo;
import com.calretor.tuodanyy.bean.DynamicTagInfo;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.bean.GroupInfo;
import com.calretor.tuodanyy.bean.JobChildInfo;
import com.calretor.tuodanyy.bean.JobInfo;
import com.calretor.tuodanyy.bean.LiveCreateInfo;
import com.calretor.tuodanyy.bean.LiveDetailInfo;
import com.calretor.tuodanyy.bean.LiveVideoInfo;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.MyInfo;
import com.calretor.tuodanyy.bean.PayInfo;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.bean.UpdateStateInfo;
import com.calretor.tuodanyy.bean.UpdateUserInfo;
import com.calretor.tuodanyy.bean.UserDataInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.UserTagInfo;
import com.calretor.tuodanyy.bean.VIPTypeInfo;
import com.calretor.tuodanyy.bean.VedioCheckInfo;
import com.calretor.tuodanyy.bean.VersionInfo;
import com.calretor.tuodanyy.bean.WebUrlInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method takes the whole response object, not its "result" part. A null argument is handled
 * only by the methods that test for it; the others dereference it straight away.
 */
public class ResponseParser {

	/**
	 * Reads the platform code, version number, download link and version name, and flattens the
	 * release-notes array into one numbered text block.
	 */
	public static VersionInfo parseVersionInfo(JSONObject json) {
		VersionInfo versionInfo = new VersionInfo();
		JSONObject result = json.optJSONObject("result");
		if (result != null) {
			versionInfo.setPhoneType(result.optInt("PhoneType"));
			versionInfo.setVersionNum(result.optInt("VersionNum"));
			String downUrl = result.optString("DownUrl");

			JSONArray jsonArray = result.optJSONArray("Expression");
			String expression = "";
			// Each note becomes "n.text\n" with n counted from 1, so ["Fix A","Fix B"] gives
			// "1.Fix A\n2.Fix B\n". The null test sits in the loop condition, so a missing
			// "Expression" array leaves the text empty instead of throwing.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				expression += (i + 1) + "." + jsonArray.opt(i) + "\n";
			}

			String versionName = result.optString("VersionName");

			versionInfo.setDownUrl(downUrl);
			versionInfo.setExpression(expression);
			versionInfo.setVersionName(versionName);
		}
		return versionInfo;

	}

	/**
	 * Copies the scalar profile fields one by one, then converts three nested arrays: FriendTag
	 * into UserTagInfo objects, Faces into a String array, and UserInfo into UserDataInfo
	 * key/value rows. An array missing from the response leaves that field unset rather than set
	 * to an empty collection.
	 */
	public static UserInfo parseUserInfo(JSONObject json) {
		UserInfo userInfo = new UserInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			userInfo.setUserID(object.optInt("UserID"));
			userInfo.setRecID(object.optInt("RecID"));
			// The username is the decimal text of the id read just above, so this line must stay
			// after setUserID. UserID 1024 gives "1024", and a missing id gives "0".
			userInfo.setUsername("" + userInfo.getUserID());
			userInfo.setUserSecret(object.optString("UserSecret"));
			userInfo.setPhone(object.optString("Phone"));
			userInfo.setProvince(object.optString("Province"));
			userInfo.setCity(object.optString("City"));
			userInfo.setNick(object.optString("NickName"));
			userInfo.setSign(object.optString("Sign"));
			userInfo.setFace(object.optString("Face"));
			userInfo.setBirthYear(object.optInt("BirthYear"));
			userInfo.setBirthMonth(object.optInt("BirthMonth"));
			userInfo.setBirthDay(object.optInt("BirthDay"));
			userInfo.setSex(object.optInt("Sex"));
			userInfo.setAge(object.optInt("Age"));
			userInfo.setUserAudioSec(object.optInt("UserAudioSec"));
			userInfo.setUserAudioFile(object.optString("UserAudioFile"));
			userInfo.setIntro(object.optString("Intro"));
			userInfo.setDistance(object.optString("Distance"));
			userInfo.setUserVip(object.optInt("UserVip"));
			userInfo.setJob(object.optString("Job"));
			userInfo.setSongName(object.optString("SongName"));
			userInfo.setArtistName(object.optString("ArtistName"));
			userInfo.setSongUrl(object.optString("SongUrl"));
			userInfo.setSongTime(object.optInt("SongTime"));
			userInfo.setLove(object.optString("Love"));
			userInfo.setActionId(object.optInt("ActionID"));
			userInfo.setVID(object.optInt("VID"));
			userInfo.setTag(object.optString("Tag"));
			userInfo.setHeight(object.optString("Height"));
			userInfo.setFace1(object.optString("Face1"));
			userInfo.setFace2(object.optString("Face2"));
			userInfo.setFace3(object.optString("Face3"));
			userInfo.setTagColor(object.optString("TagColor"));
			userInfo.setTitle(object.optString("Title"));
			userInfo.setPicCount(object.optInt("PicCount"));
			userInfo.setIsFriends(object.optInt("IsFriends"));
			userInfo.setFriendTagCount(object.optString("FriendTagCount"));
			userInfo.setNotice(object.optString("Notice"));
			userInfo.setReport(object.optInt("Report"));
			userInfo.setButton1(object.optString("Button1"));
			userInfo.setButton2(object.optString("Button2"));
			userInfo.setIncome(object.optString("Income"));
			userInfo.setChatFlag(object.optInt("ChatFlag"));
			userInfo.setChatDes(object.optString("ChatDes"));
			userInfo.setFriendTagTitle(object.optString("FriendTagTitle"));
			userInfo.setFriendTagColor(object.optString("FriendTagColor"));
			userInfo.setFriendTagUrl(object.optString("FriendTagUrl"));
			userInfo.setIsInContact(object.optInt("IsInContact"));
			userInfo.setButton(object.optString("Button"));
			userInfo.setChatID(object.optInt("ChatID"));
			userInfo.setIsAdmin(object.optInt("IsAdmin"));
			userInfo.setShareTitle(object.optString("ShareTitle"));
			userInfo.setShareDes(object.optString("ShareDes"));
			userInfo.setSharePic(object.optString("SharePic"));
			userInfo.setShareUrl(object.optString("ShareUrl"));
			userInfo.setLover(object.optString("Lover"));
			userInfo.setUserInfor(object.optString("UserInfor"));
			userInfo.setContactTitle(object.optString("ContactTitle"));
			userInfo.setAttention(object.optString("Attention"));
			userInfo.setUserName(object.optString("UserName"));
			userInfo.setMobilePhone(object.optString("MobilePhone"));
			userInfo.setButtonColor(object.optString("ButtonColor"));
			userInfo.setButtonColor1(object.optString("ButtonColor1"));
			userInfo.setButtonColor3(object.optString("ButtonColor3"));
			userInfo.setButtonColor4(object.optString("ButtonColor4"));
			userInfo.setIsTD(object.optInt("IsTD"));
			userInfo.setType(object.optInt("Type"));
			userInfo.setUserSVip(object.optInt("UserSVip"));
			userInfo.setUserSVipDes(object.optString("UserSVipDes"));
			
			// A non-object entry still adds a blank UserTagInfo, so list positions match array
			// positions. The UserInfo rows below follow the same rule.
			JSONArray friendTag = object.optJSONArray("FriendTag");
			if (friendTag != null) {
				List<UserTagInfo> list = new ArrayList<UserTagInfo>();
				for (int i = 0; i < friendTag.length(); i++) {
					UserTagInfo info = new UserTagInfo();
					JSONObject itemObject = friendTag.optJSONObject(i);
					if (itemObject != null) {
						info.setColor(itemObject.optString("Color"));
						info.setName(itemObject.optString("Name"));
					}
					list.add(info);
				}
				userInfo.setUserTagInfos(list);
			}

			JSONArray faces = object.optJSONArray("Faces");
			if (faces != null) {
				String[] temp = new String[faces.length()];
				for (int i = 0; i < faces.length(); i++) {
					// opt(i).toString() turns any element into text, so a number 5 is stored as
					// "5" and a JSON null as "null".
					temp[i] = faces.opt(i).toString();
				}
				userInfo.setFaces(temp);
			}
			// Each row of the nested "UserInfo" array carries Key, Value and TagColor, and the
			// rows are kept in array order.
			JSONArray info = object.optJSONArray("UserInfo");
			if (info != null) {
				List<UserDataInfo> tempList = new ArrayList<UserDataInfo>();
				for (int i = 0; i < info.length(); i++) {
					UserDataInfo userDataInfo = new UserDataInfo();
					JSONObject itemObject = info.optJSONObject(i);
					if (itemObject != null) {
						userDataInfo.setKey(itemObject.optString("Key"));
						userDataInfo.setValue(itemObject.optString("Value"));
						userDataInfo.setTagColor(itemObject
								.optString("TagColor"));
					}
					tempList.add(userDataInfo);
				}
				userInfo.setUserInfo(tempList);
			}
		}
		return userInfo;
	}

	/**
	 * Several server keys map to fields with different names: Summary feeds GroupDesc, Name feeds
	 * GroupName, Face feeds GroupFace and UserVip feeds GroupUserVip. Pics is copied as strings
	 * only when the array is present.
	 */
	public static GroupInfo parseGroupInfo(JSONObject json) {
		GroupInfo groupInfo = new GroupInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			groupInfo.setGroupID(object.optInt("GroupID"));
			groupInfo.setUserCategory(object.optInt("UserCategory"));
			groupInfo
					.setUserCategoryAdmin(object.optInt("UserCategoryAdmin"));
			groupInfo.setGroupUserCount(object.optInt("GroupUserCount"));
			groupInfo.setHGroupID(object.optString("HGroupID"));
			groupInfo.setGroupDesc(object.optString("Summary"));
			groupInfo.setGroupAdminName(object.optString("GroupAdminName"));
			groupInfo.setGroupName(object.optString("Name"));
			groupInfo.setGroupFace(object.optString("Face"));
			groupInfo.setProvince(object.optString("Province"));
			groupInfo.setCity(object.optString("City"));
			groupInfo.setGroupCanJoin(object.optInt("GroupCanJoin"));
			groupInfo.setGroupAdminID(object.optInt("GroupAdminID"));
			groupInfo.setGroupMaxCount(object.optString("GroupMaxCount"));
			groupInfo.setGroupAdminFace(object.optString("GroupAdminFace"));
			groupInfo.setGroupDTCount(object.optString("GroupDTCount"));
			groupInfo.setGroupHDCount(object.optString("GroupHDCount"));
			groupInfo.setGroupUserVip(object.optInt("UserVip"));
			groupInfo.setCanInvite(object.optInt("CanInvite"));
			groupInfo.setIsInvite(object.optInt("IsInvite"));
			groupInfo.setTellInvite(object.optString("TellInvite"));
			groupInfo.setCanJoin(object.optInt("CanJoin"));
			groupInfo.setCanJoinDes(object.optString("CanJoinDes"));
			groupInfo.setLevel(object.optInt("Level"));

			JSONArray pics = object.optJSONArray("Pics");
			if (pics != null) {
				String[] temp = new String[pics.length()];
				for (int i = 0; i < pics.length(); i++) {
					temp[i] = pics.opt(i).toString();
				}
				groupInfo.setPics(temp);
			}
		}
		return groupInfo;
	}

	/**
	 * Builds one UserInfo per element and returns an empty list, not null, when the array is
	 * missing or empty, unlike most list parsers in this class. A non-object element still adds a
	 * blank UserInfo, which keeps positions aligned.
	 */
	public static List<UserInfo> parseNearbyUsers(JSONObject json) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		JSONArray array = json.optJSONArray("result");
		if (array != null && array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				UserInfo info = new UserInfo();
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					info.setUserID(object.optInt("UserID"));
					info.setNick(object.optString("NickName"));
					info.setFace(object.optString("Face"));
					info.setPic(object.optString("Pic"));
					info.setSign(object.optString("Sign"));
					info.setCarModel(object.optString("CarModel"));
					info.setSex(object.optInt("Sex"));
					info.setAge(object.optInt("Age"));
					info.setDistance(object.optString("Distance"));
					info.setGroupID(object.optInt("GroupID"));
					info.setUserVip(object.optInt("UserVip"));
					info.setSpy(object.optString("Spy"));
					info.setTitle(object.optString("Title"));
					info.setRecID(object.optInt("RecID"));
					info.setVID(object.optInt("VID"));
					info.setTag(object.optString("Tag"));
					info.setTagColor(object.optString("TagColor"));
					info.setDisDes(object.optString("DisDes"));
					info.setLocation(object.optString("Location"));
					info.setOnline(object.optInt("Online"));
					info.setPicDes(object.optString("PicDes"));
					info.setLover(object.optString("Lover"));
					// The username comes from a nonzero UserID as decimal text (57 gives "57").
					// When UserID is 0 or absent, the XGroupID string is used instead, so entries
					// without a user id are keyed by that value.
					if (object.optInt("UserID") != 0) {
						info.setUsername("" + object.optInt("UserID"));
					} else {
						info.setUsername(object.optString("XGroupID"));
					}
				}
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Returns an empty list when the array is missing or empty. A non-object element adds a
	 * CarTypeInfo with no fields set.
	 */
	public static List<CarTypeInfo> parseCarTypes(JSONObject json) {
		List<CarTypeInfo> list = new ArrayList<CarTypeInfo>();
		JSONArray array = json.optJSONArray("result");
		if (array != null && array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				CarTypeInfo info = new CarTypeInfo();
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					info.setBrandID(object.optInt("BrandID"));
					info.setModelID(object.optInt("ModelID"));
					info.setBrandName(object.optString("BrandName"));
					info.setBrandAZ(object.optString("BrandAZ"));
					info.setBrandPic(object.optString("BrandPic"));
					info.setModelName(object.optString("ModelName"));
					info.setFactoryName(object.optString("FactoryName"));
					info.setModelPic(object.optString("ModelPic"));
				}
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Copies the car record's check state, brand, model, pictures, title and link. When "result"
	 * is absent, the bean comes back with nothing set.
	 */
	public static CarInfo parseCarInfo(JSONObject json) {
		CarInfo carInfo = new CarInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			carInfo.setIsChecked(object.optInt("IsChecked"));
			carInfo.setCarBrand(object.optString("CarBrand"));
			carInfo.setCarModel(object.optString("CarModel"));
			carInfo.setCarPic(object.optString("CarPic"));
			carInfo.setCardPic(object.optString("CardPic"));
			carInfo.setTitle(object.optString("Title"));
			carInfo.setUrl(object.optString("Url"));
		}
		return carInfo;
	}

	/**
	 * Returns null for a missing or empty "result" array, but an empty list when json itself is
	 * null. getJSONObject throws on a non-object element; the catch then returns the items parsed
	 * before it, so a bad element shortens the list instead of failing the call.
	 */
	public static List<EmojiTypeInfo> parseEmojiTypes(JSONObject json) {
		List<EmojiTypeInfo> list = new ArrayList<EmojiTypeInfo>();
		EmojiTypeInfo info = null;
		try {
			if (json != null) {
				JSONArray array = json.optJSONArray("result");
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						info = new EmojiTypeInfo();
						JSONObject object = array.getJSONObject(i);
						info.setPackID(object.optInt("PackID"));
						info.setPackName(object.optString("PackName"));
						info.setPicTitle(object.optString("PicTitle"));
						info.setVip(object.optInt("Vip"));
						list.add(info);
					}
				} else {
					list = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Any exception, including a missing or non-object "result", is swallowed here. The bean is
	 * returned holding only the fields set before the failure.
	 */
	public static EmojiTypeInfo parseEmojiPack(JSONObject json) {
		EmojiTypeInfo info = new EmojiTypeInfo();
		JSONObject packObject;
		try {
			if (json != null) {
				packObject = json.getJSONObject("result");
				info.setPackID(packObject.optInt("PackID"));
				info.setPackName(packObject.optString("PackName"));
				info.setPackSummary(packObject.optString("PackSummary"));
				info.setPicBody(packObject.optString("PicBody"));
				info.setDownloadUrl(packObject.optString("DownloadUrl"));
				info.setPackSize(packObject.optString("PackSize"));
				info.setEmojiCount(packObject.optInt("EmojiCount"));
				info.setAccessID(packObject.optInt("AccessID"));
				// Both picture lists come from comma-separated strings, so "a.png,b.png" becomes
				// ["a.png","b.png"]. Arrays.asList returns a fixed-size list, so callers cannot
				// add or remove entries.
				info.setPicListSmalls(Arrays.asList(packObject.optString(
						"PicListSmall").split(",")));
				info.setPicListBigs(Arrays.asList(packObject.optString(
						"PicListBig").split(",")));
			}
		} catch (Exception e) {
		}

		return info;
	}

	/**
	 * Reads the account summary: flags, counters, charm and marriage texts, two sets of share data
	 * and three keys, all from one "result" object.
	 */
	public static MyInfo parseMyInfo(JSONObject json) {
		MyInfo info = new MyInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setSongUrl(object.optString("SongUrl"));
			info.setAccountIsPhone(object.optInt("AccountIsPhone"));
			info.setAccountIsPWD(object.optInt("AccountIsPWD"));
			// When NeedVChk or NeedCChk is absent it is taken as 1, unlike the other int fields
			// here, which fall back to 0.
			info.setNeedVChk(object.optInt("NeedVChk", 1));
			info.setNeedCChk(object.optInt("NeedCChk", 1));
			info.setReplyCount(object.optInt("ReplyCount"));
			info.setCarID(object.optInt("CarID"));
			info.setCharm(object.optString("Charm"));
			info.setCharmDes(object.optString("CharmDes"));
			info.setCharmUrl(object.optString("CharmUrl"));
			info.setShareTitle(object.optString("ShareTitle"));
			info.setShareDes(object.optString("ShareDes"));
			info.setSharePic(object.optString("SharePic"));
			info.setShareUrl(object.optString("ShareUrl"));
			info.setShareNotice(object.optString("ShareNotice"));
			info.setShareTitle1(object.optString("ShareTitle1"));
			info.setShareDes1(object.optString("ShareDes1"));
			info.setSharePic1(object.optString("SharePic1"));
			info.setShareUrl1(object.optString("ShareUrl1"));
			info.setShareNotice1(object.optString("ShareNotice1"));
			info.setNotice(object.optString("Notice"));
			info.setMarryDes(object.optString("MarryDes"));
			info.setMarryNew(object.optString("MarryNew"));
			info.setMarryUrl(object.optString("MarryUrl"));
			info.setMeetCount(object.optInt("MeetCount"));
			info.setMeetMeCount(object.optInt("MeetMeCount"));
			info.setWeMeetCount(object.optInt("WeMeetCount"));
			info.setSortCount(object.optInt("SortCount"));
			info.setPercent(object.optString("Percent"));
			info.setUserVip(object.optInt("UserVip"));
			info.setKey1(object.optString("Key1"));
			info.setKey2(object.optString("Key2"));
			info.setKey3(object.optString("Key3"));
		}
		return info;
	}

	/**
	 * Reads only the id, name and artist of each song. URL and duration are not read here;
	 * fillMusicInfo sets them on an existing MusicInfo. Returns null for a missing or empty array,
	 * and a partial list if an element is not an object.
	 */
	public static List<MusicInfo> parseMusicList(JSONObject json) {
		List<MusicInfo> list = new ArrayList<MusicInfo>();
		try {
			if (json != null) {
				JSONArray array = json.optJSONArray("result");
				MusicInfo info = null;
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						info = new MusicInfo();
						JSONObject object = array.getJSONObject(i);
						info.setSongID(object.optInt("SongID"));
						info.setSongName(object.optString("SongName"));
						info.setArtistName(object.optString("ArtistName"));
						list.add(info);
					}
				} else {
					list = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Writes into the caller's instance and returns that same instance, so info must be non-null.
	 * Without "result" the instance comes back unchanged.
	 */
	public static MusicInfo fillMusicInfo(JSONObject json, MusicInfo info) {
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setSongUrl(object.optString("SongUrl"));
			info.setSongTime(object.optInt("SongTime"));
		}
		return info;
	}

	/**
	 * Builds a two-level list. Each entry's "name" becomes the job and its "child" array becomes
	 * JobChildInfo names; a missing "child" gives an empty child list. A non-object at either
	 * level throws JSONException, and the list returned then holds only the jobs completed before
	 * that point.
	 */
	public static List<JobInfo> parseJobList(JSONObject json) {
		List<JobInfo> list = new ArrayList<JobInfo>();
		try {
			if (json != null) {
				JSONArray array = json.optJSONArray("result");
				JobInfo info = null;
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobObject = array.getJSONObject(i);
						info = new JobInfo();
						info.setJobName(jobObject.optString("name"));
						ArrayList<JobChildInfo> childInfos = new ArrayList<JobChildInfo>();

						JSONArray childArray = jobObject.optJSONArray("child");

						for (int j = 0; childArray != null && j < childArray.length(); j++) {
							JobChildInfo childInfo = null;
							JSONObject childObject = childArray
									.getJSONObject(j);
							childInfo = new JobChildInfo();
							childInfo.setChildName(childObject
									.optString("name"));
							childInfos.add(childInfo);
						}
						info.setmJobChildInfos(childInfos);
						list.add(info);
					}
				} else {
					list = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Collects one string per element. Non-object elements are skipped with no placeholder, so the
	 * result can be shorter than the array. Returns null when the array is missing or empty.
	 * parseJobNames and parseTagNames follow the same pattern.
	 */
	public static List<String> parseLoveList(JSONObject json) {
		List<String> list = new ArrayList<String>();
		JSONArray array = json.optJSONArray("result");
		if (array != null && array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					list.add(object.optString("Love"));
				}
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Copies the order fields as strings and Credit as an int, without checking any of them. An
	 * absent "result" yields a PayInfo with nothing set.
	 */
	public static PayInfo parsePayInfo(JSONObject json) {
		PayInfo payInfo = new PayInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			payInfo.setOrderID(object.optString("OrderID"));
			payInfo.setPrivateKey(object.optString("PrivateKey"));
			payInfo.setPartner(object.optString("Partner"));
			payInfo.setSeller(object.optString("Seller"));
			payInfo.setWXPartner(object.optString("WXPartner"));
			payInfo.setWXKey(object.optString("WXKey"));
			payInfo.setGoodsName(object.optString("GoodsName"));
			payInfo.setGoodsDes(object.optString("GoodsDes"));
			payInfo.setMoney(object.optString("Money"));
			payInfo.setPrice(object.optString("Price"));
			payInfo.setTitle(object.optString("Title"));
			payInfo.setCredit(object.optInt("Credit"));
			payInfo.setMoneyToken(object.optString("MoneyToken"));
		}
		return payInfo;
	}

	/**
	 * UserAudioSec is read as a string here, while parseUserInfo reads the same key as an int.
	 */
	public static UpdateUserInfo parseUpdateUserInfo(JSONObject json) {
		UpdateUserInfo info = new UpdateUserInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setFace(object.optString("Face"));
			info.setFace1(object.optString("Face1"));
			info.setFace2(object.optString("Face2"));
			info.setFace3(object.optString("Face3"));
			info.setUserAudioFile(object.optString("UserAudioFile"));
			info.setUserAudioSec(object.optString("UserAudioSec"));
		}
		return info;
	}

	/**
	 * Same shape as parseLoveList, reading the "Job" key instead.
	 */
	public static List<String> parseJobNames(JSONObject json) {
		List<String> list = new ArrayList<String>();
		JSONArray array = json.optJSONArray("result");
		if (array != null && array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					list.add(object.optString("Job"));
				}
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Same shape as parseLoveList, reading the "Tag" key instead.
	 */
	public static List<String> parseTagNames(JSONObject json) {
		List<String> list = new ArrayList<String>();
		JSONArray array = json.optJSONArray("result");
		if (array != null && array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					list.add(object.optString("Tag"));
				}
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Unlike the FriendTag handling in parseUserInfo, non-object entries are skipped rather than
	 * added blank. The result is null when the array is missing or empty.
	 */
	public static List<UserTagInfo> parseUserTags(JSONObject json) {
		List<UserTagInfo> list = new ArrayList<UserTagInfo>();
		JSONArray array = json.optJSONArray("result");
		if (array != null && array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					UserTagInfo info = new UserTagInfo();
					info.setName(object.optString("Name"));
					info.setColor(object.optString("Color"));
					info.setFace(object.optString("Face"));
					info.setTime(object.optString("Time"));
					info.setFrom(object.optString("From"));
					list.add(info);
				}
			}
		} else {
			list = null;
		}
		return list;
	}

	public static UpdateStateInfo parseUpdateStateInfo(JSONObject json) {
		UpdateStateInfo info = new UpdateStateInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setPicSize(object.optInt("PicSize"));
			// PicPress arrives as a fraction and is stored as a truncated whole percent: 0.5 gives
			// 50 and 0.755 gives 75. A missing value falls back to 0.6, which gives 60.
			info.setPicPress(((int) (object.optDouble("PicPress", 0.6) * 100)));
			info.setItem2(object.optString("Item2"));
			info.setItem2Url(object.optString("Item2Url"));
			info.setReplyCount(object.optInt("ReplyCount"));
			info.setBeauty(object.optInt("Beauty"));
			info.setBeautyLevel(object.optInt("BeautyLevel"));
			info.setMyCount(object.optInt("MyCount"));
			info.setUserVip(object.optInt("UserVip"));
		}
		return info;
	}

	/**
	 * Copies the summary, button text and NeedVChk. NeedVChk defaults to 0 here, whereas
	 * parseMyInfo defaults it to 1.
	 */
	public static VedioCheckInfo parseVedioCheckInfo(JSONObject json) {
		VedioCheckInfo info = new VedioCheckInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setSummary(object.optString("Summary"));
			info.setButton(object.optString("Button"));
			info.setNeedVChk(object.optInt("NeedVChk"));
		}
		return info;
	}

	/**
	 * Returns null for a missing or empty array, and an empty list when json is null. A non-object
	 * element throws JSONException, and the topics parsed before it are kept. Each topic's IsEnc
	 * value decides how its file names are stored.
	 */
	public static List<TopicListInfo> parseTopicList(JSONObject json) {
		List<TopicListInfo> list = new ArrayList<TopicListInfo>();
		TopicListInfo info = null;
		if (json != null) {
			try {
				JSONArray array = json.optJSONArray("result");
				if (array == null || array.length() == 0) {
					return null;
				}
				for (int i = 0; i < array.length(); i++) {
					info = new TopicListInfo();
					JSONObject object = array.getJSONObject(i);
					// IsEnc is read first because it controls VedioFile, AudioFile and every Pics
					// entry further down. A value of 1 passes them through
					// CommonUtils.shortenFileName; any other value, including a missing key (0),
					// keeps the raw text.
					int isEnc = object.optInt("IsEnc");
					info.setTopicID(object.optInt("TopicID"));
					info.setPostTime(object.optString("PostTime"));
					info.setSupportCount(object.optInt("SupportCount"));
					info.setCollectCount(object.optInt("CollectCount"));
					info.setCollectCountDes(object
							.optString("CollectCountDes"));
					info.setReplyCount(object.optInt("ReplyCount"));
					info.setSummary(object.optString("Summary"));
					info.setPic(object.optString("Pic"));
					info.setPicCount(object.optInt("PicCount"));
					info.setNickName(object.optString("NickName"));
					info.setLevelCity(object.optString("LevelCity"));
					info.setUserPicFace(object.optString("Face"));
					info.setUserID(object.optInt("UserID"));
					info.setTopicIslike(object.optInt("isLike"));
					info.setTopicIsCollect(object.optInt("isCollect"));
					info.setAdr(object.optString("Adr"));
					info.setPicHeight(object.optInt("PicHeight"));
					info.setPicWidth(object.optInt("PicWidth"));
					info.setClientName(object.optString("ClientName"));
					info.setClientID(object.optString("ClientID"));
					info.setCarBrand(object.optString("CarBrand"));
					info.setCarModel(object.optString("CarModel"));
					info.setAudioSec(object.optInt("AudioSec"));
					info.setGiftCount(object.optInt("GiftCount"));
					info.setColor(object.optString("Color"));
					info.setTName(object.optString("TName"));
					info.setTitle(object.optString("Title"));
					info.setUserVip(object.optInt("UserVip"));
					info.setSex(object.optInt("Sex"));
					info.setAge(object.optInt("Age"));
					info.setSongName(object.optString("SongName"));
					info.setArtistName(object.optString("ArtistName"));
					info.setSongUrl(object.optString("SongUrl"));
					info.setSongTime(object.optInt("SongTime"));
					info.setWebUrl(object.optString("WebUrl"));
					// WebTitle is taken from the key "web1"; both sides must keep that exact key
					// for the field to be filled.
					info.setWebTitle(object.optString("web1"));
					info.setWebColor(object.optString("WebColor"));
					info.setUserIDNice(object.optString("UserIDNice"));
					info.setGiftPic(object.optString("GiftPic"));
					info.setIsAdmin(object.optInt("IsAdmin"));
					// Gift width and height are read as long values, while the picture dimensions
					// above are ints.
					info.setGiftW(object.optLong("GiftW"));
					info.setGiftH(object.optLong("GiftH"));
					info.setIsAdmin(object.optInt("IsAdmin"));
					info.setVID(object.optInt("VID"));
					info.setEcho(object.optString("Echo"));
					info.setChatID(object.optInt("ChatID"));
					info.setColorName(object.optString("ColorName"));
					info.setVipName(object.optString("VipName"));
					info.setVipColor(object.optString("VipColor"));
					if (isEnc == 1) {
						info.setVideoFile(CommonUtils.shortenFileName(object
								.optString("VedioFile")));
						info.setAudioFile(CommonUtils.shortenFileName(object
								.optString("AudioFile")));
					} else {
						info.setVideoFile(object.optString("VedioFile"));
						info.setAudioFile(object.optString("AudioFile"));
					}
					JSONArray pics = object.optJSONArray("Pics");
					if (pics != null) {
						String[] temp = new String[pics.length()];
						for (int j = 0; j < pics.length(); j++) {
							if (isEnc == 1) {
								temp[j] = CommonUtils.shortenFileName(pics
										.optString(j));
							} else {
								temp[j] = pics.optString(j);
							}
						}
						info.setPics(temp);
					}

					// ReplyNick and ReplyContent fill two separate arrays, each sized from its own
					// JSON array, so nothing here forces them to have equal lengths.
					JSONArray replyNicks = object.optJSONArray("ReplyNick");
					if (replyNicks != null) {
						String[] temp = new String[replyNicks.length()];
						for (int j = 0; j < replyNicks.length(); j++) {
							temp[j] = replyNicks.optString(j);
						}
						info.setReplyNickName(temp);
					}

					JSONArray replyContents = object.optJSONArray("ReplyContent");
					if (replyContents != null) {
						String[] temp = new String[replyContents.length()];
						for (int j = 0; j < replyContents.length(); j++) {
							temp[j] = replyContents.optString(j);
						}
						info.setReplyContent(temp);
					}
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println(list.size());

		return list;
	}

	/**
	 * Reads a single topic with more fields than the list view: share data, goods, flags, co-user
	 * arrays and JZ picture sizes. A missing "result" throws JSONException, which is caught, and a
	 * bean with nothing set is returned. A null json also yields an empty bean.
	 */
	public static TopicListInfo parseTopicDetail(JSONObject json) {
		TopicListInfo info = new TopicListInfo();
		JSONObject object;
		try {
			if (json != null) {
				object = json.getJSONObject("result");
				int isEnc = object.optInt("IsEnc");
				info.setTopicID(object.optInt("TopicID"));
				info.setPostTime(object.optString("PostTime"));
				info.setSupportCount(object.optInt("SupportCount"));
				info.setCollectCount(object.optInt("CollectCount"));
				info.setReplyCount(object.optInt("ReplyCount"));
				info.setSummary(object.optString("Summary"));
				info.setPic(object.optString("Pic"));
				info.setPicCount(object.optInt("PicCount"));
				info.setNickName(object.optString("NickName"));
				info.setLevelCity(object.optString("LevelCity"));
				info.setUserPicFace(object.optString("Face"));
				info.setUserID(object.optInt("UserID"));
				info.setTopicIslike(object.optInt("isLike"));
				info.setTopicIsCollect(object.optInt("isCollect"));
				info.setAdr(object.optString("Adr"));
				info.setPicHeight(object.optInt("PicHeight"));
				info.setPicWidth(object.optInt("PicWidth"));
				info.setClientName(object.optString("ClientName"));
				info.setClientID(object.optString("ClientID"));
				info.setCarBrand(object.optString("CarBrand"));
				info.setCarModel(object.optString("CarModel"));
				info.setIsAdv(object.optInt("IsAdv"));
				info.setIsAdmin(object.optInt("IsAdmin"));
				info.setAudioSec(object.optInt("AudioSec"));
				info.setGiftCount(object.optInt("GiftCount"));
				info.setUserVip(object.optInt("UserVip"));
				info.setSex(object.optInt("Sex"));
				info.setAge(object.optInt("Age"));
				info.setVideoSize(object.optInt("VedioSize"));
				// IsInContact defaults to -1 when absent, so a value the server did not report can
				// be told apart from 0.
				info.setIsInContact(object.optInt("IsInContact", -1));
				info.setRemind(object.optString("Remind"));
				info.setShareGold(object.optInt("ShareGold"));
				info.setSongName(object.optString("SongName"));
				info.setArtistName(object.optString("ArtistName"));
				info.setSongUrl(object.optString("SongUrl"));
				info.setSongTime(object.optInt("SongTime"));
				info.setWebUrl(object.optString("WebUrl"));
				info.setWebTitle(object.optString("web1"));
				info.setWebColor(object.optString("WebColor"));
				info.setUserIDNice(object.optString("UserIDNice"));
				info.setCharmDes(object.optString("CharmDes"));
				info.setVID(object.optInt("VID"));
				info.setChatID(object.optInt("ChatID"));
				info.setTitle(object.optString("Title"));
				info.setShareTitle(object.optString("ShareTitle"));
				info.setShareDes(object.optString("ShareDes"));
				info.setSharePic(object.optString("SharePic"));
				info.setShareUrl(object.optString("ShareUrl"));
				info.setFlag(object.optInt("Flag"));
				info.setFlagDes(object.optString("FlagDes"));
				info.setVipName(object.optString("VipName"));
				info.setVipColor(object.optString("VipColor"));
				info.setSecretDes(object.optString("SecretDes"));
				info.setGoodsID(object.optInt("GoodsID"));
				info.setGoodsName(object.optString("GoodsName"));
				info.setGoodsPic(object.optString("GoodsPic"));
				info.setGoodsPrice(object.optString("GoodsPrice"));

				// Applies the same IsEnc rule as parseTopicList: when it is 1, both file names and
				// every picture entry go through CommonUtils.shortenFileName.
				if (isEnc == 1) {
					info.setVideoFile(CommonUtils.shortenFileName(object
							.optString("VedioFile")));
					info.setAudioFile(CommonUtils.shortenFileName(object
							.optString("AudioFile")));
				} else {
					info.setVideoFile(object.optString("VedioFile"));
					info.setAudioFile(object.optString("AudioFile"));
				}

				JSONArray pics = object.optJSONArray("Pics");
				if (pics != null) {
					String[] temp = new String[pics.length()];
					for (int j = 0; j < pics.length(); j++) {
						if (isEnc == 1) {
							temp[j] = CommonUtils.shortenFileName(pics
									.optString(j));
						} else {
							temp[j] = pics.optString(j);
						}
					}
					info.setPics(temp);
				}

				// CUserID is read as ints and CUserFace as strings into two independent arrays.
				// The JZ width and height arrays below are also kept as strings.
				JSONArray cUserIds = object.optJSONArray("CUserID");
				if (cUserIds != null) {
					int[] temp = new int[cUserIds.length()];
					for (int i = 0; i < cUserIds.length(); i++) {
						temp[i] = cUserIds.optInt(i);
					}
					info.setcUserID(temp);
				}

				JSONArray cUserFaces = object.optJSONArray("CUserFace");
				if (cUserFaces != null) {
					String[] temp = new String[cUserFaces.length()];
					for (int i = 0; i < cUserFaces.length(); i++) {
						temp[i] = cUserFaces.optString(i);
					}
					info.setcUserFace(temp);
				}

				JSONArray picWidths = object.optJSONArray("JZPicWidth");
				if (picWidths != null) {
					String[] temp = new String[picWidths.length()];
					for (int i = 0; i < picWidths.length(); i++) {
						temp[i] = picWidths.optString(i);
					}
					info.setJZPicWidth(temp);
				}

				JSONArray picHeights = object.optJSONArray("JZPicHeight");
				if (picHeights != null) {
					String[] temp = new String[picHeights.length()];
					for (int i = 0; i < picHeights.length(); i++) {
						temp[i] = picHeights.optString(i);
					}
					info.setJZPicHeight(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Returns a container AdvertInfo whose only field set here is the banner list. Each Banners
	 * element becomes another AdvertInfo, and a non-object element is kept as a blank banner.
	 */
	public static AdvertInfo parseAdvertInfo(JSONObject json) {
		AdvertInfo info = new AdvertInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			JSONArray array = object.optJSONArray("Banners");
			if (array != null) {
				ArrayList<AdvertInfo> bannerInfos = new ArrayList<AdvertInfo>();
				for (int i = 0; i < array.length(); i++) {
					AdvertInfo bannerInfo = new AdvertInfo();
					JSONObject itemObject = array.optJSONObject(i);
					if (itemObject != null) {
						bannerInfo.setUrl(itemObject.optString("Url"));
						bannerInfo.setPic(itemObject.optString("Pic"));
						bannerInfo.setTitle(itemObject.optString("Title"));
						bannerInfo.setTopicID(itemObject.optInt("TopicID"));
						bannerInfo.setTargetID(itemObject.optInt("TargetID"));
						// The key is read as "TagetType"; server and client must use that exact
						// spelling for the field to be filled.
						bannerInfo.setTagetType(itemObject.optInt("TagetType"));
						bannerInfo.setTagID(itemObject.optInt("TagID"));
						bannerInfo.setTagName(itemObject.optString("TagName"));
						bannerInfo.setMusicID(itemObject.optInt("MusicID"));
						bannerInfo.setMusicName(itemObject
								.optString("MusicName"));
					}
					bannerInfos.add(bannerInfo);
				}
				info.setBannerInfos(bannerInfos);
			}
		}
		return info;

	}

	/**
	 * json must be non-null because it is dereferenced without a check. Returns null for a missing
	 * or empty array. getJSONObject throws on a non-object element, so parsing stops there and the
	 * earlier tags are returned.
	 */
	public static List<DynamicTagInfo> parseDynamicTags(JSONObject json) {
		List<DynamicTagInfo> list = new ArrayList<DynamicTagInfo>();
		JSONObject object = null;
		try {
			JSONArray tags = json.optJSONArray("result");
			if (tags != null && tags.length() != 0) {
				for (int i = 0; i < tags.length(); i++) {
					object = tags.getJSONObject(i);
					DynamicTagInfo info = new DynamicTagInfo();
					if (object != null) {
						info.setTagID(object.optInt("TagID"));
						info.setTagName(object.optString("TagName"));
						info.setTagNew(object.optString("TagNew"));
						info.setTagSubject(object.optString("TagSubject"));
						info.setClickCount(object.optString("ClickCount"));
						info.setPic(object.optString("Pic"));
						info.setBanner(object.optString("Banner"));
						info.setFace(object.optString("Face"));
					}
					list.add(info);
				}
			} else {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the upload rules. A null json gives an empty bean, and a missing "result" throws
	 * JSONException, which is caught, so the bean is returned with nothing set.
	 */
	public static AddRuleInfo parseAddRuleInfo(JSONObject json) {
		AddRuleInfo info = new AddRuleInfo();
		JSONObject object;
		try {
			if (json != null) {
				object = json.getJSONObject("result");
				info.setWish(object.optString("Wish"));
				info.setExplain(object.optString("Explain"));
				info.setUpSize(object.optInt("UpSize"));
				info.setUpTime(object.optInt("UpTime"));
				info.setUpChoice(object.optInt("UpChoice"));
				info.setFlag(object.optInt("Flag"));
				info.setFlagDes(object.optString("FlagDes"));
				info.setUpToken(object.optString("UpToken"));
				info.setTopic(object.optString("Topic"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static List<TopicReply> parseTopicReplies(JSONObject json) {
		List<TopicReply> list = new ArrayList<TopicReply>();
		try {
			if (json != null) {
				JSONArray array = json.optJSONArray("result");
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						TopicReply reply = new TopicReply();
						// optJSONObject returns null for a non-object element, so the next call
						// throws NullPointerException. The catch below swallows every exception
						// silently and the replies built so far are returned. A missing or empty
						// array returns null.
						JSONObject object = array.optJSONObject(i);
						reply.setRecID(object.optInt("RecID"));
						reply.setUserID(object.optInt("UserID"));
						reply.setTopicUserID(object.optInt("TopicUserID"));
						reply.setTopicID(object.optInt("TopicID"));
						reply.setPostTime(object.optString("PostTime"));
						reply.setTitle(object.optString("Title"));
						reply.setContent(object.optString("Content"));
						reply.setNickName(object.optString("NickName"));
						reply.setTopicNickName(object
								.optString("TopicNickName"));
						reply.setFace(object.optString("Face"));
						reply.setReplyPic(object.optString("ReplyPic"));
						reply.setReplyPicWidth(object.optInt("ReplyPicWidth"));
						reply.setReplyPicHeight(object
								.optInt("ReplyPicHeight"));
						reply.setTopicType(object.optInt("TopicType"));
						reply.setGiftName(object.optString("GiftName"));
						reply.setGiftPic(object.optString("GiftPic"));
						reply.setAudioFile(object.optString("AudioFile"));
						reply.setAudioSec(object.optInt("AudioSec"));
						reply.setUserVip(object.optInt("UserVip"));
						reply.setSex(object.optInt("Sex"));
						reply.setAge(object.optInt("Age"));
						reply.setVideoFile(object.optString("VedioFile"));
						reply.setIsEmoji(object.optInt("IsEmoji"));
						reply.setBonusID(object.optString("BonusID"));
						reply.setReplyNickName(object.optString("ReplyNickName"));
						reply.setUserIDNice(object.optString("UserIDNice"));
						reply.setVID(object.optInt("VID"));
						list.add(reply);
					}
				} else {
					list = null;
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Uses optJSONObject, so a missing "result" returns a blank reply without any exception. It
	 * reads fewer keys than parseTopicReplies: TopicUserID, Title, TopicNickName, BonusID and
	 * ReplyNickName are left unset.
	 */
	public static TopicReply parseTopicReply(JSONObject json) {
		TopicReply info = new TopicReply();
		JSONObject object;
		if (json != null) {
			object = json.optJSONObject("result");
			if (object != null) {
				info.setRecID(object.optInt("RecID"));
				info.setUserID(object.optInt("UserID"));
				info.setTopicID(object.optInt("TopicID"));
				info.setPostTime(object.optString("PostTime"));
				info.setContent(object.optString("Content"));
				info.setNickName(object.optString("NickName"));
				info.setFace(object.optString("Face"));
				info.setReplyPic(object.optString("ReplyPic"));
				info.setReplyPicWidth(object.optInt("ReplyPicWidth"));
				info.setReplyPicHeight(object.optInt("ReplyPicHeight"));
				info.setTopicType(object.optInt("TopicType"));
				info.setGiftName(object.optString("GiftName"));
				info.setGiftPic(object.optString("GiftPic"));
				info.setAudioFile(object.optString("AudioFile"));
				info.setAudioSec(object.optInt("AudioSec"));
				info.setUserVip(object.optInt("UserVip"));
				info.setSex(object.optInt("Sex"));
				info.setAge(object.optInt("Age"));
				info.setVideoFile(object.optString("VedioFile"));
				info.setIsEmoji(object.optInt("IsEmoji"));
				info.setUserIDNice(object.optString("UserIDNice"));
				info.setVID(object.optInt("VID"));
			}
		}
		return info;
	}

	public static AdminInfo parseAdminInfo(JSONObject json) {
		AdminInfo info = new AdminInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			// The flags are mapped by position from Item1 to Item5. Reordering these lines or the
			// server keys moves each value into a different field.
			info.setIsMarkAdv(object.optInt("Item1"));
			info.setIsForbidReply(object.optInt("Item2"));
			info.setIsForbidTopic(object.optInt("Item3"));
			info.setIsGag(object.optInt("Item4"));
			info.setIsReview(object.optInt("Item5"));
		}
		return info;
	}

	public static LiveVideoInfo parseLiveVideoInfo(JSONObject json) {
		LiveVideoInfo info = new LiveVideoInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setFace(object.optString("Face"));
			info.setHChatID(object.optString("HChatID"));
			info.setPlayUrl(object.optString("PlayUrl"));
			info.setChatID(object.optInt("ChatID"));
			info.setUserID(object.optInt("UserID"));
			info.setNickName(object.optString("NickName"));
			info.setTitle(object.optString("Title"));
			info.setSummary(object.optString("Summary"));
			// When absent, BufferTime, MaxBufferTime and the timeout default to 300, 1000 and 8.
			// The timeout is read from the key "mTimeOut".
			info.setBufferTime(object.optInt("BufferTime", 300));
			info.setMaxBufferTime(object.optInt("MaxBufferTime", 1000));
			info.setTimeOut(object.optInt("mTimeOut", 8));
			info.setUserVip(object.optInt("UserVip"));
			info.setCity(object.optString("City"));
			info.setOnlineDes(object.optString("OnlineDes"));
			info.setLevel(object.optInt("Level"));
			info.setLiveType(object.optInt("LiveType"));
		}
		return info;
	}

	/**
	 * UserLevel defaults to 1. The WeChat, QZone and Sina keys feed the matching gold setters.
	 * Each UserLists element becomes a UserInfo holding only UserID and Face, and a non-object
	 * element adds a blank one.
	 */
	public static LiveDetailInfo parseLiveDetailInfo(JSONObject json) {
		LiveDetailInfo info = new LiveDetailInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setCharm(object.optInt("Charm"));
			info.setUserOnline(object.optInt("UserOnline"));
			info.setUserView(object.optInt("UserView"));
			info.setUserGold(object.optInt("UserGold"));
			info.setUserLevel(object.optInt("UserLevel",1));
			info.setExitFlag(object.optInt("ExitFlag"));
			info.setNotice(object.optString("Notice"));
			info.setShareTitle(object.optString("ShareTitle"));
			info.setShareDes(object.optString("ShareDes"));
			info.setShareUrl(object.optString("ShareUrl"));
			info.setSharePic(object.optString("SharePic"));
			info.setWeChatGold(object.optInt("WeChat"));
			info.setQZoneGold(object.optInt("QZone"));
			info.setSinaGold(object.optInt("Sina"));
			info.setIsInContact(object.optInt("IsInContact"));
			info.setIsGift(object.optInt("IsGift"));
			info.setEnterDes(object.optString("EnterDes"));

			JSONArray array = object.optJSONArray("UserLists");
			if (array != null) {
				ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
				for (int i = 0; i < array.length(); i++) {
					UserInfo visitorInfo = new UserInfo();
					JSONObject itemObject = array.optJSONObject(i);
					if (itemObject != null) {
						visitorInfo.setUserID(itemObject.optInt("UserID"));
						visitorInfo.setFace(itemObject.optString("Face"));
					}
					infos.add(visitorInfo);
				}
				info.setVisitorInfos(infos);
			}
		}
		return info;
	}

	/**
	 * Reads a smaller profile than parseUserInfo and also sets UserType. It does not derive a
	 * username from the id.
	 */
	public static UserInfo parseUserDetail(JSONObject json) {
		UserInfo info = new UserInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setUserIDNice(object.optString("UserIDNice"));
			info.setUserID(object.optInt("UserID"));
			info.setCity(object.optString("City"));
			info.setNick(object.optString("NickName"));
			info.setFace(object.optString("Face"));
			info.setSex(object.optInt("Sex"));
			info.setProvince(object.optString("Province"));
			info.setCarModel(object.optString("CarModel"));
			info.setFace1(object.optString("Face1"));
			info.setFace2(object.optString("Face2"));
			info.setFace3(object.optString("Face3"));
			info.setUserType(object.optInt("UserType"));
			info.setIsInContact(object.optInt("IsInContact"));
		}
		return info;
	}

	public static LiveCreateInfo parseLiveCreateInfo(JSONObject json) {
		LiveCreateInfo info = new LiveCreateInfo();
		JSONObject object = json.optJSONObject("result");
		if (object != null) {
			info.setHChatID(object.optString("HChatID"));
			info.setPubUrl(object.optString("PubUrl"));
			info.setChatID(object.optInt("ChatID"));
			// When absent, Rph, Rpw, Rate, Kbps and HeartTime default to 405, 720, 15, 500 and
			// 10000. The other int fields fall back to 0.
			info.setRph(object.optInt("Rph",405));
			info.setRpw(object.optInt("Rpw",720));
			info.setRate(object.optInt("Rate",15));
			info.setKbps(object.optInt("Kbps",500));
			info.setLevel(object.optInt("Level"));
			info.setCharm(object.optInt("Charm"));
			info.setGold(object.optInt("Gold"));
			info.setHeartTime(object.optInt("HeartTime",10000));
			info.setNotice(object.optString("Notice"));
			info.setShareTitle(object.optString("ShareTitle"));
			info.setShareDes(object.optString("ShareDes"));
			info.setShareUrl(object.optString("ShareUrl"));
			info.setSharePic(object.optString("SharePic"));
		}
		return info;

	}

	/**
	 * Follows the same pattern as parseAddRuleInfo: a null json or a missing "result" returns a
	 * bean with nothing set, and the JSONException is caught.
	 */
	public static WebUrlInfo parseWebUrlInfo(JSONObject json) {
		WebUrlInfo info = new WebUrlInfo();
		JSONObject object;
		try {
			if (json != null) {
				object = json.getJSONObject("result");
				info.setOpenNative(object.optInt("OpenNative"));
				info.setOpenBrowser(object.optInt("OpenBrowser"));
				info.setOpenDes(object.optString("OpenDes"));
				info.setPic(object.optString("Pic"));
				info.setOrderID(object.optString("OrderID"));
				info.setTopicID(object.optInt("TopicID"));
				info.setShareTitle(object.optString("ShareTitle"));
				info.setShareDes(object.optString("ShareDes"));
				info.setShareUrl(object.optString("ShareUrl"));
				info.setSharePic(object.optString("SharePic"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static List<VIPTypeInfo> parseVipTypes(JSONObject json) {
		List<VIPTypeInfo> list = new ArrayList<VIPTypeInfo>();
		JSONObject object;
		try {
			JSONArray types = json.optJSONArray("result");
			if (types != null && types.length() != 0) {
				for (int i = 0; i < types.length(); i++) {
					object = types.getJSONObject(i);
					VIPTypeInfo info = new VIPTypeInfo();
					if (object != null) {
						info.setVipPrice(object.optString("VipPrice"));
						// Price is read with optDouble, which yields NaN when the key is absent,
						// while VipPrice is kept as text. Any comparison on Price has to allow for
						// NaN.
						info.setPrice(object.optDouble("Price"));
						info.setVipID(object.optString("VipID"));
						info.setVipTitle(object.optString("VipTitle"));
						info.setVipPic(object.optString("VipPic"));
						info.setVipSummary(object.optString("VipSummary"));
					}
					list.add(info);
				}
			} else {
				// A missing or empty array gives null, matching most list parsers here. A
				// non-object element throws JSONException, so the list returned then holds only
				// the types parsed before it.
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
