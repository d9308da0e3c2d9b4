/*
 * Central table of text styling for the app's screens, kept as constants in three groups: typeface
 * ids in FontType, packed colour ints in FontColor and numeric text sizes in FontSize. Each group
 * has a nested class per screen, and the same nested names, such as HeroList, Comment or Twlist,
 * recur across the groups, so a caller picks a value by group and then by screen. Most screen
 * values are aliases of a few base constants, so changing a base value changes every alias. The
 * only method is FontColor.Twlist.getColor, which maps a small colour index to one of three
 * music-name colours.
 */
package config;

import android.graphics.Color;

/**
 * 字体设定类
 */
public class cfg_Font {

    /**
     * 字体类型
     */
    public class FontType {
        /**
         * Base typeface ids 0 to 3. These are compile-time constants, so callers get the number
         * inlined and must be recompiled to see a change; any code that maps these ids to real
         * typefaces has to keep the same numbering.
         */
        public static final int AVENIRLT_STD_MEDIUM = 0;
        public static final int AVENIRNEXTLT_PRO_BOLD = 1;
        public static final int AVENIRNEXTLT_PRO_DEMI = 2;
        public static final int AVENIRNEXTLT_PRO_REGULAR = 3;

        //用户详情页换肤
        public class UserDetail {
                /**
                 * Screen entries hold no new ids; each refers to a base id, so USER_NAME and
                 * TEXT_BUTTON both resolve to 0 and stay equal unless one is changed to another
                 * base.
                 */
                public static final int FONT_TYPE_USER_DETAIL_USER_NAME = AVENIRLT_STD_MEDIUM;
                public static final int FONT_TYPE_USER_DETAIL_DESCRIPTION = AVENIRNEXTLT_PRO_REGULAR;
                public static final int FONT_TYPE_USER_DETAIL_TEXT_BUTTON = AVENIRLT_STD_MEDIUM;
        }

        //提升排行榜界面
        public class HeroList {
            /**
             * Name and uname use different weights here, ids 3 and 1.
             */
            public static final int FONT_TYPE_NAME = AVENIRNEXTLT_PRO_REGULAR;
            public static final int FONT_TYPE_UNAME = AVENIRNEXTLT_PRO_BOLD;
        }

        //私信列表界面
        public class Twlist {
            /**
             * Message and time share id 3 while user name uses id 2, so the name reads heavier
             * than the text around it.
             */
            public static final int FONT_TYPE_TWLIST_MSG = AVENIRNEXTLT_PRO_REGULAR;
            public static final int FONT_TYPE_TWLIST_USER_NAME = AVENIRNEXTLT_PRO_DEMI;
            public static final int FONT_TYPE_TWLIST_TIME = AVENIRNEXTLT_PRO_REGULAR;
            public static final int FONT_TYPE_TWLIST_MUSIC_NAME = AVENIRNEXTLT_PRO_BOLD;
            public static final int FONY_TYPE_TWLIST_SINGER = AVENIRNEXTLT_PRO_BOLD;
            public static final int FONY_TYPE_TWLIST_OPTION_SUM = AVENIRLT_STD_MEDIUM;
            public static final int FONT_TYPE_TWLIST_REMUZZIKER = AVENIRNEXTLT_PRO_DEMI;
        }

        //通知换肤
        public class Notification {
            /**
             * Time and message both resolve to id 0, the user name to id 2 and the comment to id
             * 3.
             */
            public static final int FONT_TYPE_NOTIFICATION_TIME = AVENIRLT_STD_MEDIUM;
            public static final int FONT_TYPE_NOTIFICATION_UNAME = AVENIRNEXTLT_PRO_DEMI;
            public static final int FONT_TYPE_NOTIFICATION_MSG = AVENIRLT_STD_MEDIUM;
            public static final int FONT_TYPE_NOTIFICATION_COMMENT = AVENIRNEXTLT_PRO_REGULAR;
        }


        //播放界面换肤
        public class PlayNotice {
            /**
             * Single entry for this screen, id 3 for the time text.
             */
            public static final int FONT_TYPE_MUSIC_TIME = AVENIRNEXTLT_PRO_REGULAR;
        }

        //换肤评论界面参数
        public class Comment {
            /**
             * SHOW_RET resolves to id 2 and MSG to id 0.
             */
            public static final int FONT_TYPE_COMMENT_SHOW_RET = AVENIRNEXTLT_PRO_DEMI;
            public static final int FONT_TYPE_COMMENT_MSG = AVENIRLT_STD_MEDIUM;
        }

        //联系人界面换肤
        public class Contact {
            /**
             * All three contact entries resolve to id 3.
             */
            public static final int FONT_TYPE_CONTACTER = AVENIRNEXTLT_PRO_REGULAR;
            public static final int FONT_TYPE_CONTACT_SUM = AVENIRNEXTLT_PRO_REGULAR;
            public static final int FONT_TYPE_CONTACT_CHOSE_NAME = AVENIRNEXTLT_PRO_REGULAR;
        }

        //换肤选歌参数
        public class ChoseMusic {
            /**
             * Music name and singer share id 2, while SHOW_RET and SPEAKWORD share id 3.
             */
            public static final int FONT_TYPE_SHOW_RET = AVENIRNEXTLT_PRO_REGULAR;
            public static final int FONT_TYPE_MUSIC_NAME = AVENIRNEXTLT_PRO_DEMI;
            public static final int FONT_TYPE_SINGER = AVENIRNEXTLT_PRO_DEMI;
            public static final int FONT_TYPE_SPEAKWORD = AVENIRNEXTLT_PRO_REGULAR;
        }
    }

    /**
     * 字体颜色
     */
    public static class FontColor {
        /**
         * Color.rgb packs an opaque ARGB int, alpha 0xFF then red, green and blue, so BLACK is
         * 0xFF000000 and GRAY is 0xFF909090. Unlike the FontType ints, these are computed when
         * FontColor is first initialised rather than inlined into callers.
         */
        public static final int BLACK = Color.rgb(0x00, 0x00, 0x00);//    纯黑 000000
        public static final int WHITE = Color.rgb(0xff, 0xff, 0xff);//    纯白 FFFFFF
        public static final int RED = Color.rgb(0xff, 0x00, 0x00);//   red
        public static final int GOLD = Color.rgb(0xff, 0xd7, 0x00);//   gold
        public static final int GRAY = Color.rgb(0x90, 0x90, 0x90);
        /**
         * TO_PERSON and TOPIC hold the same colour but are separate constants, so either can
         * change without touching the other.
         */
        public static final int TO_PERSON = Color.rgb(0x48, 0x85, 0xBA);    //to_person color //  4885ba
        public static final int TOPIC = Color.rgb(0x48, 0x85, 0xBA);    //topic  4885ba
        public static final int NOTIFIYER = Color.rgb(0x49, 0x7D, 0xAC);    //负责人 497dac
        public static final int URL_SELF = Color.rgb(0x0F, 0x37, 0x64);    //本站点的链接  0f3764

        /**
         * OPERATE_TITLE has the same rgb value as Chat.OTHER and Notification and Twlist user
         * names, but each is its own Color.rgb call, so they are not linked.
         */
        public static final int OPERATE_TITLE = Color.rgb(0x55, 0x55, 0x55);    //操作对话框中的标题 555555


        //提升排行榜界面
        public static class HeroList {
            /**
             * The title aliases WHITE, while FONT_COLOR_BTN below builds the same 0xFFFFFFFF value
             * with its own Color.rgb call, so only the title follows a change to WHITE.
             */
            public static final int FONT_COLOR_TITLE = WHITE;
            public static final int FONT_COLOR_NAME = Color.rgb(0x77, 0x77, 0x77); //(name)  777777
            public static final int FONT_COLOR_NUMBER = Color.rgb(0x5e, 0x6d, 0x81);//  (number)  5e6d81
            public static final int FONT_COLOR_BTN = Color.rgb(0xFF, 0xFF, 0xFF);//(btn_info)  ffffff


        }

        //换肤提醒对话框参数
        public static class Alert {
            /**
             * FONT_COLOR_DEFAULT has the same rgb value as Contact.FONT_COLOR_CONTACTER and
             * UserDetail.FONT_COLOR_USER_DETAIL_UNAME, each set independently.
             */
            public static final int FONT_COLOR_DEFAULT = Color.rgb(0x5e, 0x6d, 0x81);
            public static final int FONT_COLOR_UPDATE_TITLE = Color.rgb(0x49, 0x53, 0x63);
            public static final int FONT_COLOR_UPDATE_NOTICE = Color.rgb(0x9a, 0x9f, 0xa8);
        }

        //换肤选歌参数
        public static class ChoseMusic {
            /**
             * The first three entries alias WHITE, while MUSIC_COUNT is built separately as
             * 0xFFFDFDFD.
             */
            public static final int FONT_COLOR_HITS = WHITE;//ffffff
            public static final int FONT_COLOR_SERACH_KEYWORD = WHITE;//ffffff
            public static final int FONT_COLOR_GROUP_NAME = WHITE;//ffffff
            public static final int FONT_COLOR_MUSIC_NAME = Color.rgb(0x77, 0x77, 0x77);//777777
            public static final int FONT_COLOR_SINGER = Color.rgb(0x99, 0x99, 0x99);//999999
            public static final int FONT_COLOR_MUSIC_COUNT = Color.rgb(0xfd, 0xfd, 0xfd);//fdfdfd
        }

        //换肤播放界面参数
        public static class PlayNotice {
            /**
             * Aliases WHITE, so it follows any change to the base constant.
             */
            public static final int FONT_COLOR_MUSIC_INFO = WHITE;
        }

        //换肤评论界面参数
        public static class Comment {
            /**
             * SHOW_RET and HINT share one colour, as do the two CHOSE_MUSIC entries, but each pair
             * is written out twice rather than aliased.
             */
            public static final int FONT_COLOR_COMMENT_MSG = Color.rgb(0x77, 0x77, 0x77);
            public static final int FONT_COLOR_COMMENT_SHOW_RET = Color.rgb(0xA0, 0xAE, 0xB7);
            public static final int FONT_COLOR_COMMENT_HINT_AT = Color.rgb(0x3B, 0x9A, 0xDA);
            public static final int FONT_COLOR_COMMENT_HINT = Color.rgb(0xA0, 0xAE, 0xB7);
            public static final int FONT_COLOR_COMMENT_CHOSE_MUSICNAME = Color.rgb(0x66, 0x6C, 0x80);
            public static final int FONT_COLOR_COMMENT_CHOSE_MUSICARTIST = Color.rgb(0x66, 0x6C, 0x80);
        }

        //换肤联系人界面
        public static class Contact {
            /**
             * CONTACTER and CHOSE_NAME hold the same value, and SUM is a separate colour.
             */
            public static final int FONT_COLOR_CONTACTER = Color.rgb(0x5e, 0x6d, 0x81);
            public static final int FONT_COLOR_CONTACT_SUM = Color.rgb(0x7e, 0x8a, 0x9a);
            public static final int FONT_COLOR_CONTACT_CHOSE_NAME = Color.rgb(0x5e, 0x6d, 0x81);
        }

        public static class UserDetail {

            /**
             * Uses the platform's Color.WHITE rather than the local WHITE; both hold 0xFFFFFFFF,
             * but this one does not follow a change to FontColor.WHITE.
             */
            public static final int FONT_COLOR_USER_DETAIL_USER_NAME = Color.WHITE;
            public static final int FONT_COLOR_USER_DETAIL_TEXT_BUTTON = Color.rgb(0x77, 0x77, 0x77);
            public static final int FONT_COLOR_USER_DETAIL_UNAME = Color.rgb(0x5e, 0x6d, 0x81);
            public static final int FONT_COLOR_FOLLOW_BTN = Color.rgb(0xfd, 0xfd, 0xfd);
            public static final int FONT_COLOE_BIRTH = Color.rgb(0xbb, 0xbb, 0xbb);
        }

        public static class SearchResult {
            /**
             * SEARCH_TOPIC_INFO repeats the value of Topic.SEARCH_TOPIC_RESULT and
             * Topic.HOT_TOPIC_TOPIC_NAME, and RELEATE_CONTEXT aliases WHITE.
             */
            public static final int SEARCH_TOPIC_INFO = Color.rgb(0x71, 0x74, 0x7E);
            public static final int RELEATE_CONTEXT = WHITE;

        }

        public static class Search {
            /**
             * Two similar orange tones; NOTICE_SEARCH_CONTEXT has the same value as
             * Topic.NOTICE_ADD_A_TOPIC_ORANGE.
             */
            public static final int NOTICE_SEARCH_CONTEXT = Color.rgb(0xf3, 0x89, 0x6a);
            public static final int NOTICE_MATCH_CONTEXT = Color.rgb(0xff, 0x83, 0x58);
        }

        public static class Chat {
            /**
             * OTHER is a set grey, while MYSELF aliases WHITE.
             */
            public static final int OTHER = Color.rgb(0x55, 0x55, 0x55);
            public static final int MYSELF = WHITE;
        }

        public static class Topic {
            public static final int SEARCH_TOPIC_RESULT = Color.rgb(0x71, 0x74, 0x7E);
            public static final int NOTICE_ADD_A_TOPIC_GREY = Color.rgb(0xAA, 0xAF, 0xB7);
            public static final int NOTICE_ADD_A_TOPIC_ORANGE = Color.rgb(0xF3, 0x89, 0x6A);
            /**
             * Three trend colours for rise, fall and hold; HOLD has the same value as
             * HOT_TOPIC_TREND_NUM.
             */
            public static final int HOT_TOPIC_TREND_RAISE = Color.rgb(0xE5, 0x73, 0x68);
            public static final int HOT_TOPIC_TREND_FALL = Color.rgb(0xA3, 0xC7, 0x6D);
            public static final int HOT_TOPIC_TREND_HOLD = Color.rgb(0xCD, 0xD0, 0xD4);
            public static final int HOT_TOPIC_TOPIC_NAME = Color.rgb(0x71, 0x74, 0x7E);
            public static final int HOT_TOPIC_TREND_NUM = Color.rgb(0xCD, 0xD0, 0xD4);
        }

        public static class Notification {
            /**
             * TIME has the same value as Twlist FONT_COLOR_TWLIST_TIME and
             * FONY_COLOR_TWLIST_OPTION_SUM, and ORG_MUSIC matches the Twlist orange pair.
             */
            public static final int FONT_COLOR_NOTIFICATION_TIME = Color.rgb(0xA8, 0xAC, 0xBB);
            public static final int FONT_COLOR_NOTIFICATION_UNAME = Color.rgb(0x55, 0x55, 0x55);
            public static final int FONT_COLOR_NOTIFICATION_MSG = Color.rgb(0x77, 0x77, 0x77);
            public static final int FONT_COLOR_NOTIFICATION_ORG_MSG = Color.rgb(0x77, 0x77, 0x77);
            public static final int FONT_COLOR_NOTIFICATION_ORG_MUSIC = Color.rgb(0xFE, 0xA4, 0x2C);
        }

        public static class Twlist {
            public static final int FONT_COLOR_TWLIST_USER_NAME = Color.rgb(0x55, 0x55, 0x55);
            public static final int FONT_COLOR_TWLIST_MSG = Color.rgb(0x77, 0x77, 0x77);
            public static final int FONT_COLOR_TWLIST_TIME = Color.rgb(0xA8, 0xAC, 0xBB);
            /**
             * Blue, pink and orange pairs, each a music-name colour plus a singer colour of equal
             * value; getColor below returns only the music-name member of each pair.
             */
            public static final int FONT_COLOR_TWLIST_MUSIC_NAME_BLUE = Color.rgb(0x04, 0xA0, 0xBF);
            public static final int FONY_COLOR_TWLIST_SINGER_BLUE = Color.rgb(0x04, 0xA0, 0xBF);
            public static final int FONT_COLOR_TWLIST_MUSIC_NAME_PINK = Color.rgb(0xF2, 0x6D, 0x7D);
            public static final int FONY_COLOR_TWLIST_SINGER_PINK = Color.rgb(0xF2, 0x6D, 0x7D);
            public static final int FONT_COLOR_TWLIST_MUSIC_NAME_ORANGE = Color.rgb(0xFE, 0xA4, 0x2C);
            public static final int FONY_COLOR_TWLIST_SINGER_ORANGE = Color.rgb(0xFE, 0xA4, 0x2C);
            public static final int FONY_COLOR_TWLIST_OPTION_SUM = Color.rgb(0xA8, 0xAC, 0xBB);
            public static final int FONY_COLOR_TWLIST_REMUZZIKER = Color.rgb(0xA7, 0xA7, 0xA7);


            /**
             * Maps a colour index to a music-name colour: 1 gives pink 0xFFF26D7D, 2 gives orange
             * 0xFFFEA42C, and 0 gives blue 0xFF04A0BF.
             */
            public static int getColor(int colorType) {
                switch (colorType) {
                    // The default label sits above case 0 and falls through into it, so any index
                    // other than 1 or 2, such as -1 or 7, also returns blue, and the method never
                    // throws.
                    default:
                    case 0:
                        return FONT_COLOR_TWLIST_MUSIC_NAME_BLUE;
                    case 1:
                        return FONT_COLOR_TWLIST_MUSIC_NAME_PINK;
                    case 2:
                        return FONT_COLOR_TWLIST_MUSIC_NAME_ORANGE;
                }
            }
        }

        public static class TwDetail {
            /**
             * UNAME and PUSH_TIME share one colour, and the music name and artist both alias
             * WHITE.
             */
            public static final int FONT_COLOR_TW_DETAIL_PUSHER_UNAME = Color.rgb(0x77, 0x84, 0x93);
            public static final int FONT_COLOR_TW_DETAIL_PUSHER_UID = Color.rgb(0x52, 0x5F, 0x6A);
            public static final int FONT_COLOR_TW_DETAIL_PUSH_MSG = Color.rgb(0x59, 0x5E, 0x69);
            public static final int FONT_COLOR_TW_DETAIL_PUSH_TIME = Color.rgb(0x77, 0x84, 0x93);
            public static final int FONT_COLOR_TW_DETAIL_PUSH_MUSIC_NAME = WHITE;
            public static final int FONT_COLOR_TW_DETAIL_PUSH_MUSIC_ARTIST = WHITE;
            public static final int FONT_COLOR_TW_DETAIL_TEXT_BUTTON = Color.rgb(0xAE, 0xB3, 0xBA);
            public static final int FONT_COLOR_TW_DETAIL_PTW_NOTICE_TEXT = Color.rgb(0x60, 0x60, 0x60);
        }
    }

    /**
     * 字体大小
     */
    public static class FontSize {
        /**
         * 操作对话面板的参数设置
         */
        public class Operate {
            /**
             * FontSize values are plain numbers with no unit in this class, and as compile-time
             * constants they are inlined into callers like the FontType ids.
             */
            public static final float TOPIC_NAME = 13.5f;
            public static final float SINGLE_TOPIC_NAME = 15.5f;
            public static final float OPERATE_TITLE = 12f;
            public static final float OPERATE_USER_REASON = 14f;
        }


        /**
         * 提升排行榜界面
         */
        public class HeroList {
            /**
             * Float sizes for this screen; TITLE at 22.75f is the largest in the group.
             */
            public static final float FONT_SIZE_TITLE = 22.75f;
            public static final float FONT_SIZE_NAME = 19.00f;
            public static final float FONT_SIZE_UNAME = 15.00f;
            public static final float FONT_SIZE_NUMBER = 17.00f;
            public static final float FONT_SIZE_BTN = 17.50f;
            /**
             * Declared int, unlike its float neighbours; an int constant still widens to float
             * wherever a float is expected, so 13 acts as 13.0f.
             */
            public static final int FONT_SIZE_MUSIC_NAME = 13;
        }


        //换肤推荐界面参数
        public class Recommand {
            public static final float TOPIC_NAME = 12f;
            /**
             * ACTIVE_USER aliases TOPIC_NAME, so both are 12f and change together.
             */
            public static final float ACTIVE_USER = TOPIC_NAME;

        }


        //换肤话题界面参数
        public class Topic {
            /**
             * An int literal given to a float constant, so the stored value is 8.0f.
             */
            public static final float TOPIC_UPDATE_TIME = 8;
        }


        //换肤用户详情界面参数
        public static class UserDetail {
            /**
             * FIRST_PAGE and USER_DETAIL entries are separate sizes, for example 22.5f against
             * 17.5f for the user name.
             */
            public static final float FONT_SIZE_FIRST_PAGE_USERNAME = 22.5f;
            public static final float FONT_SIZE_FIRST_PAGE_DESCRIPTION = 11f;
            public static final float FONT_SIZE_USER_DETAIL_USER_NAME = 17.5f;
            public static final float FONT_SIZE_USER_DETAIL_DESCRIPTION = 14f;
            public static final float FONT_SIZE_USER_DETAIL_TEXT_BUTTON = 15f;
            public static final float FONT_SIZE_MUSIC_STYLE = 11.5f;
            public static final float FONT_SIZE_OTHER = 18f;
            public static final float FONT_SIZE_SELF = 14.5f;
            public static final float FONT_SIZE_BIRTH = 12f;

        }


        //换肤选歌参数
        public static class ChoseMusic {
            public static final float FONT_SIZE_MUSIC_NAME = 13.5f;
            public static final float FONT_SIZE_SINGER = 11.5f;
            /**
             * GROUP_NAME and MUSIC_COUNT are both 36, and HITS and SERACH_KEYWORD are both 19, all
             * stored as ints.
             */
            public static final int FONT_SIZE_GROUP_NAME = 36;
            public static final int FONT_SIZE_HITS = 19;
            public static final int FONT_SIZE_MUSIC_COUNT = 36;
            public static final int FONT_SIZE_SERACH_KEYWORD = 19;

        }

        //换肤播放界面参数
        public class PlayNotice {
            public static final float FONT_SIZE_MUSIC_NAME = 15;
            public static final float FONT_SIZE_MUSIC_ARTIST = 12f;
            public static final float FONT_SIZE_MUSIC_TIME = 7.5f;
            /**
             * The _3 variants are much larger than the plain ones, 42.5f against 15 for the name
             * and 35.5f against 12f for the artist.
             */
            public static final float FONT_SIZE_MUSIC_NAME_3 = 42.5f;
            public static final float FONT_SIZE_MUSIC_ARTIST_3 = 35.5f;
            public static final int FONT_SIZE_TITLE = 23;
        }

        //换肤评论界面参数
        public class Comment {
            public static final float FONT_SIZE_COMMENT_MSG = 17f;
            public static final float FONT_SIZE_COMMENT_SHOW_RET = 9.5f;
            /**
             * The three int sizes mix with the float ones above; ADD_MUSIC at 27 is the largest.
             */
            public static final int FONT_SIZE_COMMENT_ADD_MUSIC = 27;
            public static final int FONT_SIZE_COMMENT_CHOSE_MUSICNAME = 15;
            public static final int FONT_SIZE_COMMENT_CHOSE_MUSICARTIST = 12;
        }

        //换肤联系人界面
        public class Contact {
            /**
             * SUM and CHOSE_NAME share 10.25f, and CONTACTER is 17f.
             */
            public static final float FONT_SIZE_CONTACTER = 17f;
            public static final float FONT_SIZE_CONTACT_SUM = 10.25f;
            public static final float FONT_SIZE_CONTACT_CHOSE_NAME = 10.25f;
        }


        //换肤注销界面参数
        public class SingOut {
            /**
             * Two int sizes, 18 for the title and 19 for the button.
             */
            public static final int FONT_SIZE_TITLE = 18;
            public static final int FONT_SIZE_BUTTON = 19;
        }

        public class Chat {
            /**
             * Single float size of 15 for message text.
             */
            public static final float NORMAL_MESSAGE = 15;
        }


        public class SearchResult {
            public static final int FONT_SIZE_RELEATE_CONTEXT = 12;
        }

        //升级模块
        public class Upgrade {
            /**
             * FONT_COLOR_UPDATE_NOTICE and FONT_COLOR_UPDATE_TITLE reuse names also found in
             * FontColor.Alert, but here they hold float sizes, 13 and 24, so the enclosing class
             * decides which one a caller gets.
             */
            public static final int FONT_SIZE_DESCRIPTION = 17;
            public static final float FONT_COLOR_UPDATE_NOTICE = 13;
            public static final float FONT_COLOR_UPDATE_TITLE = 24;
        }


        public class Notification {
            /**
             * TIME at 8.5f matches Twlist FONT_SIZE_TWLIST_TIME; UNAME is 15 and MSG is 14.5f.
             */
            public static final float FONT_SIZE_NOTIFICATION_TIME = 8.5f;
            public static final float FONT_SIZE_NOTIFICATION_UNAME = 15;
            public static final float FONT_SIZE_NOTIFICATION_MSG = 14.5f;
        }

        public static class Twlist {
            /**
             * Most entries come in a normal and a _SMALL form, for example user name 15f against
             * 12.0f and time 8.5f against 6.5f.
             */
            public static final float FONT_SIZE_TWLIST_USER_NAME_SMALL = 12.0f;
            public static final float FONT_SIZE_TWLIST_USER_NAME = 15f;
            public static final float FONT_SIZE_TWLIST_TIME_SMALL = 6.5f;
            public static final float FONT_SIZE_TWLIST_TIME = 8.5f;
            public static final float FONT_SIZE_TWLIST_MSG = 15f;
            public static final float FONT_SIZE_TWLIST_MSG_SMALL = 12.5f;
            public static final float FONT_SIZE_TWLIST_MUSIC_NAME = 14.5f;
            public static final float FONT_SIZE_TWLIST_MUSIC_NAME_SMALL = 12.5f;
            public static final float FONT_SIZE_TWLIST_REMUZZIKER = 10.0f;
            public static final float FONY_SIZE_TWLIST_SINGER = 12.5f;
            public static final float FONY_SIZE_TWLIST_SINGER_SMALL = 9.5f;
            public static final float FONY_SIZE_TWLIST_OPTION_SUM = 10.0f;
        }

        public static class TwDetail {
            /**
             * PUSH_MSG at 17f is the largest entry here, and PUSH_TIME at 7.5f is the smallest.
             */
            public static final float FONT_SIZE_TW_DETAIL_PUSHER_UNAME = 16f;
            public static final float FONT_SIZE_TW_DETAIL_PUSHER_UID = 15.5f;
            public static final float FONT_SIZE_TW_DETAIL_PUSH_MSG = 17f;
            public static final float FONT_SIZE_TW_DETAIL_PUSH_TIME = 7.5f;
            public static final float FONT_SIZE_TW_DETAIL_PUSH_MUSIC_NAME = 15.5f;
            public static final float FONT_SIZE_TW_DETAIL_PUSH_MUSIC_ARTIST = 14f;
            public static final float FONT_SIZE_TW_DETAIL_TEXT_BUTTON = 9.5f;
            /**
             * FUNCTION_BUTTON at 17.6f is much larger than TEXT_BUTTON at 9.5f, so the two button
             * sizes are not interchangeable.
             */
            public static final float FONT_SIZE_FUNCTION_BUTTON = 17.6f;
            public static final float FONT_SIZE_TW_DETAIL_PTW_NOTICE_TEXT = 11.5f;

        }

    }
}
