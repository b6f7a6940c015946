/*
 * Screen size as statics, zero until assigned; card and QR sizes derive from DISPLAY_WIDTH.
 */
package com.velneza.businesscard.common;

/**
 * 屏幕尺寸，由 Application 启动时设置
 */
public class Settings {
	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;
}
