/*
 * Holds distribution channel codes as public static string fields, plus short label strings in two
 * nested classes whose static methods each return a fixed literal. Nothing here is computed or
 * changes state; other code reads the values by name.
 */
package config;

public class cfg_channel
{
    /**
     * Each channel field holds a different string, so a new channel needs a value not already used
     * here; otherwise two channels can't be told apart by value.
     */
    public static String SINA_WEIBO = "weibo";

    public static String QI_HU_360 = "360";

    public static String LENOVO = "lenovo";

    public static String XIAO_MI = "xiaomi";

    public static String QQ = "qq";

    public static String WAN_DOU_JIA = "wdj";

    public static String BAIDU = "baidu";

    public static String ANZHI = "anzhi";

    public static String JIFENG = "jifeng";

    public static String APPCHINA = "appcn";

    public static String SOGOU = "sogou";

    public static String OPPO = "oppo";

    public static String VIVO = "vivo";

    public static String HUAWEI = "huawei";

    public static String SWABLY = "swably";

    public static String JINLI = "jinli";

    public static String MEIZU = "meizu";

    public static String ALIYUN = "aliyun";

    public static String LETV = "letv";

    public static String RENREN = "renren";

    public static String SMS = "sms";

    public static String WEB = "web";

    public static String O2O = "o2o";

    public static String CAMPUS = "campus";

    public static String SMARTISAN = "smartisan";

    public static String LABEL_BASE = "";

    /**
     * Unlike the channel fields above, which are not final, these labels come from methods, so
     * each call yields the same literal.
     */
    public static class o2o
    {
        public static String LABEL_SHU_XIN_PANG()
        {
            return "sxp";
        }
    }

    public static class Campus
    {
        public static String LABEL_SUPER_SLOW()
        {
            return "superslow";
        }

        public static String LABEL_PAN_JING_MING()
        {
            return "pjingming";
        }

        public static String LABEL_TENG_TENG()
        {
            return "tteng";
        }

        public static String LABEL_MONKEY_MORE()
        {
            return "monkeymore";
        }

        public static String LABEL_SHI_SHI_HONG()
        {
            return "ssh";
        }
    }
}
