package com.calretor.tuodanyy.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.calretor.tuodanyy.emoji.EmojiParser;
import com.calretor.tuodanyy.view.CenteredImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class EmojiUtils {
	
	/** 
	 * 去掉特殊字符 
	 */ 
	public static String stripSpecialChars(String appellation){ 
	    StringBuffer bf = new StringBuffer(); 
	    appellation = appellation.replace("\\", "");//可以用来过滤掉backslash 
	    for ( int i = 0; i < appellation.length(); i++) { 
	        char c = appellation.charAt(i);
	        if ((c>=0xd800) && (c<=0xf8ff)){
	        	
	        }
	        else{
	        	bf.append(c);
	        }
	    } 
	   return bf.toString().trim();
	}
	
	public static String replaceEmojiCodes(Context ctx,String message){
		String parsedMessage;
		Pattern p=Pattern.compile("\\[e\\](.*?)\\[/e\\]");  
		EmojiParser emojiParser = EmojiParser.getInstance(ctx);
		parsedMessage = emojiParser.replaceEmojis(message);
		Matcher m=p.matcher(parsedMessage);  
		while(m.find()){
			String matchString=m.group();
			try{
				parsedMessage=parsedMessage.replace(matchString, emojiCodeToEscape(matchString));
			}catch(IllegalArgumentException e){
				// 非法编码保持原样
			}
		}
		return parsedMessage;
	}
	
	private static String emojiCodeToEscape(String emojiCode){
		emojiCode=emojiCode.substring(emojiCode.indexOf("]")+1,emojiCode.lastIndexOf("["));
		StringBuffer emojiBuffer=new StringBuffer();
		if(emojiCode.length()<6){
			char[] c=Character.toChars(Integer.parseInt(emojiCode, 16));
			for(int i=0;i<c.length;i++){
				String tempEmojiCode=Integer.toHexString(c[i]);
				if(tempEmojiCode.length()==1){
					emojiBuffer.append("\\u000"+tempEmojiCode);
				}
				else if(tempEmojiCode.length()==2){
					emojiBuffer.append("\\u00"+tempEmojiCode);
				}
				else if(tempEmojiCode.length()==3){
					emojiBuffer.append("\\u0"+tempEmojiCode);
				}
				else{
					emojiBuffer.append("\\u"+tempEmojiCode);
				}
			}
			return emojiBuffer.toString();
		}
		else{
			String[] emojiCodes=emojiCode.split("_");
			char[] c1=Character.toChars(Integer.parseInt(emojiCodes[0], 16));
			char[] c2=Character.toChars(Integer.parseInt(emojiCodes[1], 16));
			char[] result=new char[c1.length+c2.length];
			for(int j=0;j<c1.length;j++){
				result[j]=c1[j];
			}
			
			for(int k=c1.length;k<result.length;k++){
				result[k]=c2[k-c1.length];
			}
			
			for(int i=0;i<result.length;i++){
				String tempEmojiCode=Integer.toHexString(result[i]);
				if(tempEmojiCode.length()==1){
					emojiBuffer.append("\\u000"+tempEmojiCode);
				}
				else if(tempEmojiCode.length()==2){
					emojiBuffer.append("\\u00"+tempEmojiCode);
				}
				else if(tempEmojiCode.length()==3){
					emojiBuffer.append("\\u0"+tempEmojiCode);
				}
				else{
					emojiBuffer.append("\\u"+tempEmojiCode);
				}
			}
			return emojiBuffer.toString();
		}
	}
	/**
	 * 将带有emoji表情符号的文本信息进行转义
	 */
	public static SpannableStringBuilder buildEmojiSpans(Context ctx,TextView tv,String message){
		final Pattern p=Pattern.compile("\\[e\\](.*?)\\[/e\\]");  
		Resources res=ctx.getResources();
		SpannableStringBuilder sb;
		String parsedMessage;
		EmojiParser emojiParser = EmojiParser.getInstance(ctx);
		parsedMessage = emojiParser.replaceEmojis(message);
		Matcher m=p.matcher(parsedMessage);  
		sb=new SpannableStringBuilder(parsedMessage);
		while(m.find()){
			try{
			String matchString=m.group();
			matchString=matchString.substring(matchString.indexOf("]")+1,matchString.lastIndexOf("["));
			int imageId=res.getIdentifier("emoji_"+matchString, "drawable", ctx.getPackageName());
			if(imageId != 0){
				Drawable d = ctx.getResources().getDrawable(imageId);
				d.setBounds(0, 0, CommonUtils.getTextHeight(tv), CommonUtils.getTextHeight(tv));
				sb.setSpan(new CenteredImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
			}
			}catch(Exception e){
				break;
			}
		}
		return sb;
	}
}
