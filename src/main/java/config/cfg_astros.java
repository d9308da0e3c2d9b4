/*
 * Maps English zodiac names to Chinese ones through two parallel arrays, which must keep the same
 * order and length.
 */
package config;

import util.DataHelper;

public class cfg_astros {
	public static String astros[]={"capricorn",
    	"aquarius",
       "pisces",
       "aries",
       "taurus",
        "gemini",
   "cancer",
        "leo",
        "virgo",
      "libra",
        "scorpio",
       "sagittarius"};
	 public static String astrosChinese[]={"摩羯",
		    	"水瓶",
		       "双鱼",
		       "白羊",
		       "金牛",
		        "双子",
		   "巨蟹",
		        "狮子",
		        "处女",
		      "天秤",
		        "天蝎",
		       "射手"};
	/**
	 * Returns the Chinese entry at the matching index plus 座, e.g. "aries" at index 3; matching is
	 * case-sensitive, so "Aries" or an unknown name yields the default.
	 */
	public static String getAstorsToChinese(String astroName){
		String ret="未知星座";
		if(DataHelper.IsEmpty(astroName)) return ret;
		int idx=0;
		for(String astor:astros){
			if(astor.equals(astroName)){
				ret=astrosChinese[idx]+"座";
				break;
			}else{
				idx++;
			}
		}
		return ret;
	}
}
