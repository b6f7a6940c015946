/*
 * Converts text to lowercase, toneless pinyin one char at a time through pinyin4j. Any char with
 * no reading is copied through as it is.
 */
package com.velneza.businesscard.unit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class HanziToPinyin {

	/**
	 * 小写、无声调的拼音，每个汉字取第一个读音；非汉字原样保留。
	 * 例："张三abc" -> "zhangsanabc"；没有字的名字归到 "#" 下
	 */
	public static String getPinYin(String text) {
		// Empty input returns before any conversion. Null input is not checked and throws on this
		// call.
		if (text.length() == 0) {
			return "#";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V spells ü as the letter v, so 绿 comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A polyphone yields several readings and only the first is appended. Chars outside
			// the table give null or an empty array and fall to the else branch.
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
