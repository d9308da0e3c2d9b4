/*
 * Holds, in static fields shared by the whole process, the state of one lyric-image composition:
 * the lyric and caption text, the chosen colour and font, whether a picked bitmap or the default
 * image is used, which share targets are pending, and where the text sits. Callers store each
 * piece through setters as the user edits, then read them back when drawing.
 * getLeftMarginForRender and getTopMarginForRender combine the stored margins with the measured
 * text size to place the text. Nothing is synchronized, and no method resets every field at once,
 * so values persist until each is overwritten or reset on its own.
 */
package profile;

import android.content.Context;
import android.graphics.Bitmap;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;

import util.DataHelper;

public class UgcProfile {


    /**
     * Id of the most recent successful post, kept only in memory; null until setLastPostSuccessId
     * is first called.
     */
    private static String msgid;


    public static void setLastPostSuccessId(String msgid_) {
        msgid = msgid_;
    }

    public static String getLastPostSuccessId() {
        return msgid;
    }


    /**
     * Colour of the lyric text, starting as black; SwitchColor toggles it and SetColor stores any
     * value given.
     */
    public static int CHOSE_LYRIC_COLOR = cfg_Font.FontColor.BLACK;
    //歌词 的 textViewLeftMagin和TopMargin
    public static int leftMargin = 0;
    public static int topMargin = 0;

    /**
     * Offsets of the text view itself, which the render getters add to leftMargin or topMargin
     * only when that margin is non-zero.
     */
    public static int textViewLeftMargin = 0;
    public static int textViewTopMargin = 0;

    /**
     * Measured text width and height, in the same units as the screen width they are subtracted
     * from; the render getters use them only to centre text when no margin is set.
     */
    public static int textLength = 0;
    public static int textHeight = 0;

    /**
     * Raw slider position stored by setFontScaleProgress; nothing here converts it to a text size.
     */
    public static int fontProgress = 0;

    //歌词背景的大小
    public static float SHOW_LYRIC_TEXT_SIZE = 20f;
    //歌词选择的大小
    public static float CHOSE_LYRIC_TEXT_SIZE = 20f;
    //基准歌词大小
    public static float BASE_FONT_SIZE = 20f;

    public static String lyric = "";
    public static String speakWords = "";


    //用户选择的图片
    public static boolean useDefaultImage = true;
    public static Bitmap cacheChoseImage = null;
    /**
     * The font fields start at a bundled local font, and FontTypeReset restores exactly these
     * three values.
     */
    private static String FONT_NAME = "HYQuanTangShiF";
    private static String FONT_HASH = "HYQuanTangShiF.ttf";
    private static String FONT_TYPE = cfg_key.KEY_LOCAL;

    /**
     * Screen width to use when drawing the share image; -1 means it has not been set.
     */
    private static int iScreentForDrawShareImage = -1;
    /**
     * Each flag is raised only by its set method and lowered only by its matching reset method.
     */
    private static boolean isJustUgcFinish = false;
    private static boolean isNeedShareToMoment = false;
    private static boolean isNeedShareToWeibo = false;
    private static boolean isNeedShareToQzone = false;

    public static boolean isNeedShareToMoment() {
        return isNeedShareToMoment;
    }

    public static void setNeedShareToMoment() {
        isNeedShareToMoment = true;
    }

    public static void resetNeedShareToMoment() {
        isNeedShareToMoment = false;
    }

    public static boolean isNeedShareToWeibo() {
        return isNeedShareToWeibo;
    }

    public static void setNeedShareToWeibo() {
        isNeedShareToWeibo = true;
    }

    public static void resetNeedShareToWeibo() {
        isNeedShareToWeibo = false;
    }

    public static boolean isNeedShareToQzone() {
        return isNeedShareToQzone;
    }

    public static void setNeedShareToQzone() {
        isNeedShareToQzone = true;
    }

    public static void resetNeedShareToQzone() {
        isNeedShareToQzone = false;
    }

    public static boolean isJustUgcFinish() {
        return isJustUgcFinish;
    }

    public static void setIsJustUgcFinish() {
        isJustUgcFinish = true;
    }

    public static void setIsNotJustUgcFinish() {
        isJustUgcFinish = false;
    }

    public static int iScreenWidth() {
        return iScreentForDrawShareImage;
    }

    public static void setScreenWidth(int iScreenWidth) {
        iScreentForDrawShareImage = iScreenWidth;
    }

    public static void FontTypeReset() {
        FONT_NAME = "HYQuanTangShiF";
        FONT_HASH = "HYQuanTangShiF.ttf";
        FONT_TYPE = cfg_key.KEY_LOCAL;
    }

    public static String getFontType() {
        return FONT_TYPE;
    }

    public static void setFontType(String fontType) {
        FONT_TYPE = fontType;
    }

    public static String getFontName() {
        return FONT_NAME;
    }

    public static void setFontName(String fontName_) {
        FONT_NAME = fontName_;
    }

    public static String getFontHash() {
        return FONT_HASH;
    }

    public static void setFontHash(String fontHash_) {
        FONT_HASH = fontHash_;
    }

    /**
     * Only flips the flag; cacheChoseImage is left as it is, so a bitmap stored earlier stays
     * referenced.
     */
    public static void useDefaultImage() {
        useDefaultImage = true;
    }

    public static void useChoseImage() {
        useDefaultImage = false;
    }

    public static boolean IsUseDefaultImage() {
        return useDefaultImage;
    }

    public static boolean IsUseChoseImage() {
        return !useDefaultImage;
    }

    public static String getSpeakWords() {
        // An empty caption is replaced by a fixed default text.
        return DataHelper.IsEmpty(speakWords) ? "I Love This Muzzik!" : speakWords;
    }

    public static void setSpeakWords(String speakWords_) {
        speakWords = speakWords_;
    }

    public static String getLyric() {
        return lyric;
    }

    public static void setLyric(String lyric_) {
        lyric = lyric_;
    }

    public static void setTopMargin(int topMargin_) {
        topMargin = topMargin_;
    }

    public static int getTopMargin() {
        return topMargin;
    }

    public static void setLeftMargin(int leftMargin_) {
        leftMargin = leftMargin_;
    }

    public static void setTextLength(int length) {
        textLength = length;
    }

    public static void setTextHeight(int height) {
        textHeight = height;
    }

    public static int getLeftMargin() {
        return leftMargin;
    }

    /**
     * A leftMargin of zero means no position was set, so the text is centred in the screen width
     * minus a 22.5dp gutter on each side; otherwise the stored margin plus the text view offset is
     * used. Example, if 22.5dp comes to 68px on a 1080px screen: text 500 wide gives ret = 1080 -
     * 136 - 500 = 444, so x = 222; text 900 wide gives ret = 44, whose half (22) is below 68, so x
     * stays 68.
     */
    public static int getLeftMarginForRender(Context context) {
        int x;
        if (leftMargin == 0) {
            // centre the text horizontally, but never closer than 22.5dp to the edge
            int ret = cfg_Device.getWidth(context) - DataHelper.dip2px(context, 22.5f) * 2;
            ret -= textLength;
            x = DataHelper.dip2px(context, 22.5f);
            // A negative ret (text wider than the space) or a half-gap smaller than the gutter
            // keeps the gutter as the offset.
            if (ret >= 0 && ret / 2 >= x)
                x = ret / 2;
        } else {
            x = leftMargin + textViewLeftMargin;
        }
        return x;
    }

    /**
     * Same scheme as getLeftMarginForRender, using topMargin, textHeight and textViewTopMargin; a
     * topMargin stored as exactly 0 is treated the same as no margin.
     */
    public static int getTopMarginForRender(Context context) {
        int y;
        if (topMargin == 0) {
            // centre the text vertically, but never closer than 22.5dp to the edge
            int ret = cfg_Device.getWidth(context) - DataHelper.dip2px(context, 22.5f) * 2;
            ret -= textHeight;
            y = DataHelper.dip2px(context, 22.5f);
            if (ret >= 0 && ret / 2 >= y)
                y = ret / 2;
        } else {
            y = topMargin + textViewTopMargin;
        }
        return y;
    }

    public static void setTextLeftMargin(int textViewLeftMargin_) {
        textViewLeftMargin = textViewLeftMargin_;
    }

    public static void setTextTopMargin(int textViewTopMargin_) {
        textViewTopMargin = textViewTopMargin_;
    }

    public static void setFontScaleProgress(int fontProgress_) {
        fontProgress = fontProgress_;
    }

    public static int getFontScaleProgress() {
        return fontProgress;
    }

    public static int getColor() {
        return CHOSE_LYRIC_COLOR;
    }

    public static void SwitchColor() {
        // Any colour other than black, including one stored through SetColor, switches to black.
        if (CHOSE_LYRIC_COLOR == cfg_Font.FontColor.BLACK)
            CHOSE_LYRIC_COLOR = cfg_Font.FontColor.WHITE;
        else
            CHOSE_LYRIC_COLOR = cfg_Font.FontColor.BLACK;
    }

    public static void SetColor(int iColor) {
        CHOSE_LYRIC_COLOR = iColor;
    }

}
