package com.velneza.businesscard.common;

/**
 * 名片样式 id：选择样式的列表给出 12 起的 id，渐变色块的 tag 接在后面
 */
public class Constants {
	public static final String[] STYLES = { "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23",
			"24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35" };
}
