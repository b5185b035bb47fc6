/*
 * Holds one emoticon entry, with its event type, small and large icon URIs, package id, thumbnail
 * name, display name and text content, filled either through the constructors or through the
 * setters. Static helpers build the content string from a char, a Unicode code point or a pair of
 * code points. `fromCodePoint(int)` delegates to `newString`, which picks a one-char or two-char
 * path by code point size.
 */
package com.calretor.tuodanyy.bean;

/**
 * 表情实体
 * 
 */
public class EmoticonBean {
	private long eventType;
	private String iconSmallUri;
	private String iconBigUri;
	private String content;
	/**
	 * Type codes as plain int constants; the class never stores or checks them itself, so the
	 * meaning of `eventType` is up to callers.
	 */
	public static final int FACE_TYPE_NOMAL = 0;
	public static final int FACE_TYPE_DEL = 1;
	public static final int FACE_TYPE_USERDEF = 2;
	
	/**
	 * The `m`-prefixed fields keep that prefix in their accessor names (`getmPkgId`, `getmName`),
	 * which reflection- or name-based mappers will see as property names.
	 */
	private int mPkgId;
	private String mThumbName;
	private String mName;

	public long getEventType() {
		return eventType;
	}

	public void setEventType(long eventType) {
		this.eventType = eventType;
	}

	public String getIconSmallUri() {
		return iconSmallUri;
	}

	public void setIconSmallUri(String iconSmallUri) {
		this.iconSmallUri = iconSmallUri;
	}

	public String getIconBigUri() {
		return iconBigUri;
	}

	public void setIconBigUri(String iconBigUri) {
		this.iconBigUri = iconBigUri;
	}

    public int getmPkgId() {
        return mPkgId;
    }

    public void setmPkgId(int mPkgId) {
        this.mPkgId = mPkgId;
    }

    public String getmThumbName() {
        return mThumbName;
    }

    public void setmThumbName(String mThumbName) {
        this.mThumbName = mThumbName;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the given string unchanged.
     */
    public static  String fromChars(String content) {
        return content;
    }

    /**
     * Returns a new String composed from a single char.
     */
    public static  String fromChar(char content) {
        return Character.toString(content);
    }

    /**
     * Returns a new String composed from a code point.
     */
    public static  String fromCodePoint(int codePoint) {
        return newString(codePoint);
    }

    /**
     * Returns a new String composed from two code points.
     */
    public static  String fromCodePoint(int codePoint1, int codePoint2) {
        return new String(Character.toChars(codePoint1))
                + new String(Character.toChars(codePoint2));
    }

    /**
     * For a code point below 0x10000, `charCount` is 1 and a direct cast avoids building an array,
     * e.g. 0x263A gives one char; at 0x10000 and above, `toChars` yields a surrogate pair, so the
     * result has length 2.
     */
    public static final String newString(int codePoint) {
        return (Character.charCount(codePoint) == 1) ? String.valueOf((char) codePoint)
                                                     : new String(Character.toChars(codePoint));
    }

    /**
     * Short form for entries without a large icon or package: `iconBigUri` and `mThumbName` become
     * "" and `mPkgId` becomes -1.
     */
    public EmoticonBean
    (long eventType, String iconSmallUri, String mName, String content) {
        this(eventType,iconSmallUri,"",-1,"",mName,content);
    }

    public EmoticonBean(long eventType, String iconSmallUri, String iconBigUri,
                        int mPkgId, String mThumbName, String mName,String content) {
        this.eventType = eventType;
        this.iconSmallUri = iconSmallUri;
        this.iconBigUri = iconBigUri;
        this.mPkgId = mPkgId;
        this.mThumbName = mThumbName;
        this.mName = mName;
        this.content = content;
    }

    /**
     * Leaves every field at its Java default (null strings, 0 numbers), so a setter must be called
     * for each field that is needed.
     */
    public EmoticonBean(){
        super();
    }
}
