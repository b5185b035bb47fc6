/*
 * Loads, once per process, a table from code-point sequences to lowercase emoji names out of an
 * XML asset, and uses it to rewrite text so that known emoji characters become their names.
 * getInstance builds the shared instance, whose constructor runs loadEmojis with the Context of
 * that first call. replaceEmojis then converts a string to code points with toCodePoints and looks
 * each one up, trying a two-code-point combination before a single character. Asset entries are
 * hexadecimal code points, with combinations joined by underscores.
 */
package com.calretor.tuodanyy.emoji;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calretor.tuodanyy.util.AppLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Singleton class, responsible for replacing unicode emoji characters with
 * their emoji names.
 * 
 */
@SuppressLint("DefaultLocale")
public class EmojiParser {
    private static EmojiParser instance;

    /**
     * Mapping between codepoints and emoji resource names
     */
    private HashMap<List<Integer>, String> codePointMap;

    /**
     * List with all supported file emoji names
     */
    private ArrayList<String> emojiNames;


    /**
     * Private constructor, loads the emoji mappings
     */
    private EmojiParser(Context ctx) {
    	// Both collections must exist before loadEmojis runs, since it adds to emojiNames without
    	// creating it.
    	codePointMap = new HashMap<List<Integer>, String>();
    	emojiNames = new ArrayList<String>();
    	this.loadEmojis(ctx);
    }

    /**
     * Only the first call's Context is used; later calls return the existing instance and ignore
     * ctx.
     */
    public static EmojiParser getInstance(Context ctx) {
        if (instance == null) {
            instance = new EmojiParser(ctx);
        }
        return instance;
    }

    /**
     * Load emoji mappings from an XML asset
     */

    public void loadEmojis(Context ctx) {
        // Loading runs only while the map is empty, so calling this again after a successful load
        // does nothing.
        if (codePointMap == null || codePointMap.size() == 0) {
            codePointMap = new HashMap<List<Integer>, String>();
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                InputStream ins = ctx.getAssets().open("");
                parser.setInput(ins, "UTF-8");
                int eventType = parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT) {
                    switch(eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.END_DOCUMENT:
                        	AppLogger.log("parse emoji complete");
                            break;
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            if (tag.equals("")) {
                                // nextText returns the element's text and moves the parser to its
                                // end tag.
                                String name = parser.nextText();
                                emojiNames.add(name.toLowerCase());
                                List<Integer> codeList = new ArrayList<Integer>();

                                // A single code point needs at most six hex digits, so longer
                                // names are treated as combinations. For example "1f1e8_1f1f3" (11
                                // chars) becomes [0x1F1E8, 0x1F1F3], while "1f604" becomes
                                // [0x1F604]. A non-hex part throws, and the outer catch ends the
                                // whole load, keeping only entries already added.
                                if (name.length() > 6 ) {
                                    String[] codeStr = name.split("\\_");
                                    for (String code : codeStr) {
                                        int codePoint = Integer.parseInt(code, 16);
                                        codeList.add(codePoint);
                                    }
                                } else {
                                    int codePoint = Integer.parseInt(name, 16);
                                    codeList.add(codePoint);
                                }
                                // Lists work as keys by content, because List equals and hashCode
                                // compare elements; replaceEmojis can therefore look up with a
                                // freshly built ArrayList.
                                codePointMap.put(codeList, name.toLowerCase());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces emoji characters and character combinations in a given string
     * with their emoji names.
     *
     * @param source The text which possibly contains emoji characters
     * @return the replaced emoji string
     */
    public String replaceEmojis(String source) {
        // Null or empty input yields an empty string, never null.
        if (source == null || source.length() <= 0)
            return "";

        StringBuilder builder = new StringBuilder();
        int codePoints[] = toCodePoints(source);
        for (int i = 0; i < codePoints.length; i++) {
            List<Integer> codeToComapre = new ArrayList<Integer>();
            // Pairs take priority. For code points [A, B, C] with [A, B] in the map, the pair's
            // name is appended, B is skipped, and C is then tried alone.
            if (i + 1 < codePoints.length) {
                // Firstly, we check combined emoji
                codeToComapre.add(codePoints[i]);
                codeToComapre.add(codePoints[i + 1]);
                if (codePointMap.containsKey(codeToComapre)) {
                    String name = codePointMap.get(codeToComapre);
                    if (name != null) {
                        builder.append("" + name + "");
                    }
                    i++;
                    continue;
                }
            }
            codeToComapre.clear();
            codeToComapre.add(codePoints[i]);
            if (codePointMap.containsKey(codeToComapre)) {
                String name = codePointMap.get(codeToComapre);
                if (name != null) {
                    builder.append("" + name + "");
                }
            } else {
                // append a simple character
                builder.append(Character.toChars(codePoints[i]));
            }
        }
        return builder.toString();
    }

    /**
     * Converts a string into an array of code points
     */
    private int[] toCodePoints(String s) {
        char chars[] = s.toCharArray();
        int len = chars.length;
        int codePoints[] = new int[Character.codePointCount(chars, 0, len)];
        for (int i = 0, j = 0; i < len; i += Character.charCount(codePoints[j]), j++) {
            codePoints[j] = Character.codePointAt(chars, i);
        }
        return codePoints;
    }

}
