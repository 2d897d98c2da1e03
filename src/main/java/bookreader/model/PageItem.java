/*
 * Holds everything known about one link placed on a page. That covers ids, its type and URLs, its
 * position and size, styling such as color, font and layer, and flags for playback, answers, sync
 * and visibility. It also holds a nested list of more items of the same class. The LinkType enum
 * names each kind of link and pairs it with the text form of that kind.
 */
package bookreader.model;

import java.util.ArrayList;

public class PageItem {

    private long mUgcID;
    private long mLinkID;
    private int mPageID;
    private long mLocalID;
    private LinkType mLinkType;
    /**
     * The box is kept as a string, separate from the integer fields mX, mY, mWidth and mHeight.
     */
    private String mBox;
    private boolean mIsInline;
    private boolean mIsExternal;
    private String mIconUrl;
    private String mUrl;
    private boolean mIsMultiLine;
    private String mDescription;
    private String mSecureUrlType;
    private int mWidth;
    private int mHeight;
    private int mX;
    private int mY;
    private boolean mIsActivated;
    private boolean mIsSynced;
    /**
     * Nested items of this same class, so one link can carry several sub-links.
     */
    private ArrayList<PageItem> mMultiLink;
    private String mActivityInjectionType;
    private String mMode;
    private boolean mIsGrouped;
    private String mAlphabet;
    private String mKeyword;
    private String mFolioID;
    private String mGroupName;
    private boolean mIsCreatedbyME;
    private boolean mIsControlsEnabled;
    private String mDateTime;
    private String mColor;
    private String mAlpha;
    private String mTextColor;
    private boolean mIsAudioSync;
    private boolean mIsAutoplayEnabled;
    private boolean mIsPlayListEnabled;
    private boolean mIsRequired;
    private String mTooltip;
    private int mFontSize;
    private String mLineSpacing;
    private String mLayer;
    private boolean mIsReadOnly;
    private boolean mIsSubmitted;
    private boolean mIsCaseSensitive;
    private String mUserCorrectAnswer;
    private boolean mIsfixFontSize;
    private String mUserAnswer;
    private boolean mIsFlexible;
    private boolean mIsInstantFeedbackValidate;
    private boolean mIsScrollable;
    private String mImageCaption;
    private String mTheme;
    private String mTextType;
    private boolean mIsZoomImage;
    private boolean mIsVisible;
    private String mProperties;
    private String mResourceViewMode;

    /**
     * Each constant carries the text that toString returns. The texts are not unique:
     * WEB_ADDRESSES and HTML_WRAP both give "Weblink", so the text alone cannot tell those two
     * apart. Letter case also varies between constants, for example "Image" and "audio".
     */
    public enum LinkType {
        WEB_ADDRESSES("Weblink"), IMAGE("Image"), VIDEO("Video"), HTML_WRAP("Weblink"), AUDIO("audio"), NONE("none"),
        JUMP_TO_BOOK("JumpToPage"), GLOSSARY("glossary");

        /**
         * Set once, by the constructor. name() still returns the constant's own name, while
         * toString() returns this text.
         */
        private String text;

        LinkType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
