/*
 * getPinYin turns Chinese characters into pinyin without tones or spaces, and leaves spaces,
 * letters and digits as they are.
 */
package com.velneza.businesscard.unit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HanziToPinyinTest {
	@Test
	public void chineseBecomesPinyinAndTheRestStays() {
		assertEquals("zhangsan", HanziToPinyin.getPinYin("张三"));
		assertEquals("lvbu a1", HanziToPinyin.getPinYin("吕布 a1"));
	}
}
