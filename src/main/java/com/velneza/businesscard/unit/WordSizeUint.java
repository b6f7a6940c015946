/*
 * Scales text for a whole view tree from the screen size held in Settings. changeViewSize recurses
 * through child groups and sets each text view to a base size from adjustFontSize, offset by view
 * type or id. getZoomSize returns a separate ratio based on height.
 */
package com.velneza.businesscard.unit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.Settings;

public class WordSizeUint {

	/**
	 * 调整文字大小
	 * @param view
	 */
	public static void changeViewSize(ViewGroup view){
		int width = Settings.DISPLAY_WIDTH;
		int height = Settings.DISPLAY_HEIGHT;
		int normTextSize = adjustFontSize(width, height);
		
		for(int i = 0;i < view.getChildCount(); i++){
			View vi = view.getChildAt(i);

			// Groups recurse first. Buttons are TextViews, so they are matched before the id
			// checks, and both ids are checked before the general TextView case.
			if(vi instanceof ViewGroup){
				changeViewSize((ViewGroup)vi);
			}else if(vi instanceof Button){
				((Button)vi).setTextSize(normTextSize);
			}else if(vi.getId() == R.id.card_name){
				((TextView)vi).setTextSize(normTextSize+5);
			}else if(vi.getId() == R.id.card_position){
				((TextView)vi).setTextSize(normTextSize-5);
			}else if(vi instanceof TextView){
				((TextView)vi).setTextSize(normTextSize - 4);
			}

		}
	}
	
	/** 
     * 调整字体大小 
     * @param screenWidth 屏幕宽度 
     * @param screenHeight 屏幕高度 
     * @return 计算出来的最适合的字体大小 
     */ 
    public static int adjustFontSize(int screenWidth, int screenHeight){ 
        double longerSide = Math.max(screenWidth, screenHeight); 
        // Example: 1280x720 gives 5*1280/320 = 20, while 800x480 gives 12.5, which is raised to
        // the floor of 15.
        float textSize = (float)(5*longerSide/320); 
        if(textSize < 15)
        	textSize = 15;
        return (int)textSize;
    } 
    
    /**
     * 按屏幕高度计算缩放比例
     */
    public static float getZoomSize(){
    	int height = Settings.DISPLAY_HEIGHT;
    	int right = 100;
		int minus = height - right;
		
		// Example: a height of 960 gives (960 - 100) / 860 = 1.0.
		return (float)minus/(860);
    }
}
