package com.jallemex.Muzzik.activity.userlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Spelling keys for sorting names and for the side bar's letter index: each Chinese character
 * becomes the first letter of its pinyin, other characters stay, all upper case.
 */
public class PinyinUtils {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** "张三" gives "ZS", "Tom" gives "TOM". */
	public static String converterToFirstSpell(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] spells = null;
			// Characters up to 128 skip the lookup and are only upper-cased.
			if (c > 128) {
				try {
					spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (Exception e) {
					// A failed lookup, or a character with no pinyin, keeps the character
					// upper-cased.
					spells = null;
				}
			}
			// A character with several readings takes its first one.
			sb.append(spells != null && spells.length > 0 ? spells[0].charAt(0) : Character.toUpperCase(c));
		}
		return sb.toString();
	}

	/** The side bar letter of a name: the first letter of its spelling, or "#" if that is no letter A-Z. */
	public static String getAlpha(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		// Only the first character of the trimmed name counts: "  tom" gives "T", "1abc" gives
		// "#".
		char c = converterToFirstSpell(name.trim().substring(0, 1)).charAt(0);
		return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
	}
}
