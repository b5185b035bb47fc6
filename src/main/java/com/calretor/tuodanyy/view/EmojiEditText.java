/*
 * EditText that turns inserted emoji markup into inline images as the text changes. Each insertion
 * goes through EmojiParser's replaceEmojis and is scanned for [e]name[/e] tags. Each tag whose
 * "emoji_" + name drawable exists gets a CenteredImageSpan, sized square to the current font
 * height.
 */
package com.calretor.tuodanyy.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calretor.tuodanyy.emoji.EmojiParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 加载表情 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addEmojiWatcher(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addEmojiWatcher(context);
	}

	public EmojiEditText(Context context) {
		super(context);
		addEmojiWatcher(context);
	}

	/** 表情 解析 */
	private void addEmojiWatcher(final Context context) {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 表情转化
				if (count > 0) {
					int tempStart = start;
					int tempEnd = start + count;

					// Only runs when count > 0, so pure deletions are skipped. Only the newly
					// inserted substring is scanned, not the whole text.
					String inputContent = s.toString().substring(start, tempEnd);

					String ex = "\\[e\\](.*?)\\[/e\\]";
					Pattern p = Pattern.compile(ex);
					Matcher m = p.matcher(EmojiParser.getInstance(context).replaceEmojis(inputContent));

					while (m.find()) {
						String tempText = m.group();
						try {
							// Takes the text between the first ']' and the last '[' of the match,
							// so "[e]smile[/e]" gives the key "emoji_smile". getIdentifier returns
							// 0 when no drawable has that name.
							String emojiStringKey = "emoji_" + tempText.substring(tempText.indexOf("]") + 1, tempText.lastIndexOf("["));
							int id = context.getResources().getIdentifier(emojiStringKey, "drawable", context.getPackageName());
							if (id != 0) {
								Drawable drawable = context.getResources().getDrawable(id);
								drawable.setBounds(0, 0, getFontHeight(), getFontHeight());
								CenteredImageSpan span = new CenteredImageSpan(drawable);
								// Insertions longer than 5 characters get one span per match,
								// offset from start. Shorter ones make the whole inserted range
								// the span.
								if (count > 5) {
									getText().setSpan(span, tempStart + m.start(), tempStart + m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								} else {
									getText().setSpan(span, tempStart, tempEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						} catch (Exception e) {
							// Any failure stops processing of the remaining matches for this
							// insertion.
							return;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// ignored
			}

			@Override
			public void afterTextChanged(Editable s) {
				// ignored
			}
		});
	}

	/**
	 * 获取字体高度
	 */
	private int getFontHeight() {
		Paint paint = new Paint();
		paint.setTextSize(getTextSize());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// top is negative and bottom positive, so bottom - top is the full line height, rounded
		// up. A top of -30.2 and a bottom of 7.9 give 39.
		return (int) Math.ceil(fm.bottom - fm.top);
	}
}
