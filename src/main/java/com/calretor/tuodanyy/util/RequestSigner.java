package com.calretor.tuodanyy.util;

import android.content.Context;

import com.calretor.tuodanyy.application.MyApplication;

public class RequestSigner {
	private static String saltPrefix = "YOUR_SIGN_SALT";
	private static String signKey = "YOUR_SIGN_KEY";
	
	/** 生成请求的字符串
	 * @param userid 用户ID
	 * @param timestamp 时间戳
	 * @param prices 附加字段
	 * @return 签名
	 */
	public static String sign(int userid, Long timestamp, String... prices){
		String secret = MyApplication.getInstance().getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("UserSecret", "");
		
		StringBuffer sb = new StringBuffer();
		if(userid > 0){
			sb.append(saltPrefix + timestamp + userid + secret);
		}else{
			sb.append(saltPrefix + timestamp);
		}
		for(String price : prices){
			sb.append(price);
		}
		
		return DigestUtil.digest(sb.toString());
	}

	/** 生成请求的字符串
	 * @param usercode 用户ID
	 * @param timestamp 时间戳
	 * @param prices 附加字段
	 * @return 签名
	 */
	public static String sign(String usercode, Long timestamp, String... prices){
		StringBuffer sb = new StringBuffer();
		sb.append(saltPrefix + timestamp + usercode);
		for(String price : prices){
			sb.append(price);
		}
		
		return DigestUtil.digest(sb.toString());
	}
	
	/** 生成请求的字符串
	 * @param userid 用户ID
	 * @param timestamp 时间戳
	 * @return 签名
	 */
	public static String sign(int userid, Long timestamp){
		String str = userid + signKey + timestamp;
		return DigestUtil.digest(str);
	}
	
	/** 生成请求的字符串
	 * @param usercode 用户标识
	 * @param timestamp 时间戳
	 * @return 签名
	 */
	public static String sign(String usercode, Long timestamp){
		String str = saltPrefix + timestamp + usercode;

		return DigestUtil.digest(str);
	}
	
	/** 生成服务器返回数值（金额、金币数）的校验签名
	 * @param value 返回的数值
	 * @param timestamp 请求时提交的时间戳
	 * @return 签名
	 */
	public static String signValue(String value, Long timestamp){
		String str = saltPrefix + timestamp + value;

		return DigestUtil.digest(str);
	}

	/** 生成服务器返回数值（结果码）的校验签名
	 * @param value 返回的数值
	 * @param timestamp 请求时提交的时间戳
	 * @return 签名
	 */
	public static String signValue(int value, Long timestamp){
		return signValue(value + "", timestamp);
	}
	
	/** 生成请求ID
	 * @param userid 用户ID
	 * @return 请求ID
	 */
	public static String generateRequestId(int userid){
		StringBuffer sb = new StringBuffer();
		sb.append(userid+"" + System.currentTimeMillis());
		int len = 6;
		for(int i=0;i<len;i++){
			int digit = (int)(9*Math.random() + 1);
			sb.append(digit+"");
		}
		return sb.toString();
	}
	
	/** 从本地获取经过混淆修改的Uptoken
	 * @param context APP上下文
	 * @return 混淆修改的Uptoken
	 */
	public static String getUpToken(Context context){
		String token = context.getSharedPreferences("shared_key_setting", context.MODE_PRIVATE).getString("UpToken", "");
		//token的位数过少，跳过混淆
		if(token.length() < 20){
			return token;
		}
				
		String tmp1 = token.substring(0,10);
		String tmp2 = token.substring(20);
		return tmp1 + tmp2;
	}

}
