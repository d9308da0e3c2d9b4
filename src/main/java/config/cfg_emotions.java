/*
 * Maps a fixed set of 20 emoji code values to drawable resources and gives per-view display sizes
 * for them. emotions and emotion_value are parallel arrays: the drawable at index i pairs with the
 * code at index i, as getEmotionResfromCode shows case by case. isEmotionChar tests whether a
 * value is in emotion_value. Each size getter starts from a per-view default and overrides it only
 * for some of the five codes held in doubt, fighting, hug, praise and heart.
 */
package config;

import com.jallemex.Muzzik.R;

public class cfg_emotions
{
    /**
     * Order must match emotion_value: index 0 pairs R.drawable.smile with 0x1f60a and index 19
     * pairs R.drawable.heart with 0x1f49c. Inserting into one array without the other shifts every
     * later pair. Adding an emoji means adding to both arrays and adding a case to
     * getEmotionResfromCode.
     */
    public static int emotions[] = new int[] { R.drawable.smile, R.drawable.doubt, R.drawable.angry,
            R.drawable.chuckle, R.drawable.surprised, R.drawable.proud, R.drawable.like, R.drawable.yum,
            R.drawable.fighting, R.drawable.hushed, R.drawable.winking, R.drawable.kiss, R.drawable.sweat,
            R.drawable.cry, R.drawable.sad, R.drawable.disdain, R.drawable.happy,R.drawable.hug,
            R.drawable.praise,R.drawable.heart
    };

    /**
     * Scans all 20 codes in order and stops at the first match. Any value not in emotion_value,
     * including 0 or a negative number, returns false.
     */
    public static boolean isEmotionChar(int char_value)
    {
        boolean flag = false;
        for (int i = 0; i < emotion_value.length; i++)
        {
            int store_value = emotion_value[i];
            if (store_value == char_value)
            {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 由于在不同的View显示的时候，emoji的宽度和高度都Emoji是有差异的
     * 所以需根据不同情况调节emoji的高度
     */

    public static int emotion_value[] = new int[] { 0x1f60a, 0x1f642, 0x1f621, 0x1f606, 0x1f62e, 0x1f60e, 0x1f60d,
            0x1f60b, 0x1f641, 0x1f610, 0x1f609, 0x1f61a, 0x1f605, 0x1f62d, 0x1f61f, 0x1f612, 0x1f604, 0x1f450,0x1f44d,
            0x1f49c
    };

    /**
     * These five copy codes out of emotion_value by index at class initialization. They must stay
     * declared after emotion_value, since an earlier simple-name reference would not compile.
     * Their indices must change if the array is reordered. They are final but not compile-time
     * constants, so the size getters compare with if/else rather than switch.
     */
    public static final int doubt = emotion_value[1];

    public static final int fighting = emotion_value[8];

    public static final int hug = emotion_value[17];

    public static final int praise = emotion_value[18];

    public static final int heart = emotion_value[19];

    /**
     * Starts at the timeline default of 17.5 and widens only the special codes; for example hug
     * (emotion_value[17]) yields 21.5, while smile or any unknown code yields 17.5. The branches
     * test five different codes, so their order does not change the result.
     */
    public static float getEmotionWidthTimeline(int char_value)
    {
        float retValue = 17.5f;
        if (doubt == char_value)
        {
            retValue = 18.5f;
        }
        else if (fighting == char_value)
        {
            retValue = 18.9f;
        }
        else if (hug == char_value)
        {
            retValue = 21.5f;
        }
        else if (praise == char_value)
        {
            retValue = 19;
        }
        else if (heart == char_value)
        {
            retValue = 19;
        }
        return retValue;
    }

    /**
     * Only hug, praise and heart change height here; doubt and fighting get extra width above but
     * keep the 17.5 height, so an emoji's full size needs both getters.
     */
    public static float getEmotionHeightTimeline(int char_value)
    {
        float retValue = 17.5f;
        {
            if (hug == char_value)
            {
                retValue = 19.5f;
            }
            else if (praise == char_value)
            {
                retValue = 19f;
            }
            else if (heart == char_value)
            {
                retValue = 17f;
            }
        }
        return retValue;
    }

    /**
     * Detail widths sit 1.0 above the timeline ones for the default, doubt, fighting and hug (for
     * example doubt goes from 18.5 to 19.5), while praise and heart stay at 19.
     */
    public static float getEmotionWidthDetail(int char_value)
    {
        float retValue = 18.5f;
        if (doubt == char_value)
        {
            retValue = 19.5f;
        }
        else if (fighting == char_value)
        {
            retValue = 19.9f;
        }
        else if (hug == char_value)
        {
            retValue = 22.5f;
        }
        else if (praise == char_value)
        {
            retValue = 19;
        }
        else if (heart == char_value)
        {
            retValue = 19;
        }
        return retValue;
    }

    /**
     * Detail height defaults to 18.5; hug grows to 20.5 and heart shrinks to 17, below the
     * default.
     */
    public static float getEmotionHeightDetail(int char_value)
    {
        float retValue = 18.5f;
        if (hug == char_value)
        {
            retValue = 20.5f;
        }
        else if (praise == char_value)
        {
            retValue = 18.5f;
        }
        else if (heart == char_value)
        {
            retValue = 17f;
        }
        return retValue;
    }

    /**
     * Notification sizes are the smallest set, with a default of 14; hug reaches 18 and fighting
     * 15.4.
     */
    public static float getEmotionWidthNotification(int char_value)
    {
        float retValue = 14;
        if (doubt == char_value)
        {
            retValue = 15;
        }
        else if (fighting == char_value)
        {
            retValue = 15.4f;
        }
        else if (hug == char_value)
        {
            retValue = 18;
        }
        else if (praise == char_value)
        {
            retValue = 14;
        }
        else if (heart == char_value)
        {
            retValue = 14.5f;
        }
        return retValue;
    }

    /**
     * Heart is the only code whose notification height, 12.5, falls below the 14 default.
     */
    public static float getEmotionHeightNotification(int char_value)
    {
        float retValue = 14;
        if (hug == char_value)
        {
            retValue = 15.5f;
        }
        else if (praise == char_value)
        {
            retValue = 15f;
        }
        else if (heart == char_value)
        {
            retValue = 12.5f;
        }
        return retValue;
    }

    /**
     * Shares the timeline default of 17.5 and the hug width of 21.5 but differs elsewhere. Doubt
     * is 18.8 here against 18.5 on the timeline, and praise stays at the default instead of 19.
     */
    public static float getEmotionWidthComment(int char_value)
    {
        float retValue = 17.5f;
        if (doubt == char_value)
        {
            retValue = 18.8f;
        }
        else if (fighting == char_value)
        {
            retValue = 18.9f;
        }
        else if (hug == char_value)
        {
            retValue = 21.5f;
        }
        else if (praise == char_value)
        {
            retValue = 17.5f;
        }
        else if (heart == char_value)
        {
            retValue = 18f;
        }
        return retValue;
    }

    /**
     * Comment heights keep the 17.5 default except hug at 19, praise at 18.5 and heart at 16.
     */
    public static float getEmotionHeightComment(int char_value)
    {
        float retValue = 17.5f;
        {
            if (hug == char_value)
            {
                retValue = 19f;
            }
            else if (praise == char_value)
            {
                retValue = 18.5f;
            }
            else if (heart == char_value)
            {
                retValue = 16;
            }
        }
        return retValue;
    }

    /**
     * Chat input box sizes default to 15.5. getEmotionWidthIM and getEmotionHeightIM return
     * exactly the same values as this pair, so a change meant for both views has to be made in
     * both places.
     */
    public static float getEmotionWidthChatInputBox(int char_value)
    {
        float retValue = 15.5f;
        if (doubt == char_value)
        {
            retValue = 16.8f;
        }
        else if (fighting == char_value)
        {
            retValue = 16.9f;
        }
        else if (hug == char_value)
        {
            retValue = 19.5f;
        }
        else if (praise == char_value)
        {
            retValue = 15.5f;
        }
        else if (heart == char_value)
        {
            retValue = 16f;
        }
        return retValue;
    }

    public static float getEmotionHeightChatInputBox(int char_value)
    {
        float retValue = 15.5f;
        if (hug == char_value)
        {
            retValue = 17f;
        }
        else if (praise == char_value)
        {
            retValue = 16.5f;
        }
        else if (heart == char_value)
        {
            retValue = 14f;
        }
        return retValue;
    }

    /**
     * Same numbers as getEmotionWidthChatInputBox, case for case.
     */
    public static float getEmotionWidthIM(int char_value)
    {
        float retValue = 15.5f;
        if (doubt == char_value)
        {
            retValue = 16.8f;
        }
        else if (fighting == char_value)
        {
            retValue = 16.9f;
        }
        else if (hug == char_value)
        {
            retValue = 19.5f;
        }
        else if (praise == char_value)
        {
            retValue = 15.5f;
        }
        else if (heart == char_value)
        {
            retValue = 16f;
        }
        return retValue;
    }

    public static float getEmotionHeightIM(int char_value)
    {
        float retValue = 15.5f;
        if (hug == char_value)
        {
            retValue = 17f;
        }
        else if (praise == char_value)
        {
            retValue = 16.5f;
        }
        else if (heart == char_value)
        {
            retValue = 14f;
        }
        return retValue;
    }

    /**
     * Resolves a code to its drawable through literal case labels, because case labels need
     * compile-time constants and the array entries are not. Unknown codes fall through to the
     * default R.drawable.happy, the same image 0x1f604 maps to. So an unrecognized value still
     * gets an image, and callers that need to tell the two apart can check isEmotionChar first.
     */
    public static int getEmotionResfromCode(int char_value)
    {
        int ret = R.drawable.happy;
        switch (char_value)
        {
            case 0x1f60a:
                ret = R.drawable.smile;
                break;
            case 0x1f642:
                ret = R.drawable.doubt;
                break;
            case 0x1f621:
                ret = R.drawable.angry;
                break;
            case 0x1f606:
                ret = R.drawable.chuckle;
                break;
            case 0x1f62e:
                ret = R.drawable.surprised;
                break;
            case 0x1f60e:
                ret = R.drawable.proud;
                break;
            case 0x1f60d:
                ret = R.drawable.like;
                break;
            case 0x1f60b:
                ret = R.drawable.yum;
                break;
            case 0x1f641:
                ret = R.drawable.fighting;
                break;
            case 0x1f610:
                ret = R.drawable.hushed;
                break;
            case 0x1f609:
                ret = R.drawable.winking;
                break;
            case 0x1f61a:
                ret = R.drawable.kiss;
                break;
            case 0x1f605:
                ret = R.drawable.sweat;
                break;
            case 0x1f62d:
                ret = R.drawable.cry;
                break;
            case 0x1f61f:
                ret = R.drawable.sad;
                break;
            case 0x1f612:
                ret = R.drawable.disdain;
                break;
            case 0x1f604:
                ret = R.drawable.happy;
                break;
            case 0x1f450:
                ret = R.drawable.hug;
                break;
                
            case 0x1f44d:
                ret = R.drawable.praise;
                break;
                
            case 0x1f49c:
                ret = R.drawable.heart;
                break;

            default:
                break;
        }
        return ret;
    }
}
