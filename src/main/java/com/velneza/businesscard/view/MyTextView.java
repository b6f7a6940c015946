/*
 * Draws its own text one character at a time with a private Paint, wrapping at whichever character
 * no longer fits instead of at word breaks. The constructor copies the view's pixel text size and
 * colour into the Paint, and setTextSize keeps the size in step. onMeasure stores the width
 * between paddings, and onDraw asks getLineWidth for each line's width. That width is cut by the
 * width of the addBlock rectangle wherever its vertical span meets the line. Lines always start at
 * the left padding.
 */
package com.velneza.businesscard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	private int textColor;
	private float textSize;

	private Paint paint = new Paint();

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = this.getTextSize();
		// Colour comes from the android textColor attribute, resolved as a colour (a value, a
		// reference or the view's style), with black as the default.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		textColor = a.getColor(0, Color.BLACK);
		a.recycle();

		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
	}
	
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		
		// getTextSize returns pixels after the unit conversion, which is the unit Paint uses.
		textSize = this.getTextSize();
		paint.setTextSize(textSize);
	}
	
	private int textShowWidth;//总宽减去左右边白宽
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// A measure pass must set this before onDraw, because getLineWidth reads it for every
		// line.
		textShowWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
	}
	
	private Rect block;//排除的位置区域
	/**
	 * 添加排除自动换行（\r\n不包含在内）的区域
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 */
	public void addBlock(int left, int top, int width, int height){
		block = new Rect(left, top, left+width, top+height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(getText() == null)
			return;
		
		float characterWidth = 0;
		float drawedWidth = 0;
		int lineNum = 0;
		int lineHeight = this.getLineHeight();
		String ocs;
		StringBuilder oneLineCharacters = new StringBuilder();
		
		int oneLineWidth = getLineWidth(lineNum, lineHeight);
		
		for(int i = 0; i < getText().length(); i++){
			ocs = String.valueOf(getText().charAt(i));
			characterWidth = paint.measureText(ocs);

			// The newline itself is neither drawn nor added to the drawn width.
			if ("\n".equals(ocs)) {
				canvas.drawText(oneLineCharacters.toString(),
						this.getPaddingLeft(), (lineNum + 1) * lineHeight, paint);
				lineNum++;
				drawedWidth = 0;
				
				oneLineWidth = getLineWidth(lineNum, lineHeight);
				oneLineCharacters = new StringBuilder();
				continue;
			}

			// Example: on a 100px line with 96px already drawn, an 8px character starts the next
			// line.
			if ((oneLineWidth - drawedWidth) < characterWidth) {
				canvas.drawText(oneLineCharacters.toString(),
						this.getPaddingLeft(),(lineNum + 1) * lineHeight, paint);
				lineNum++;
				drawedWidth = 0;
				
				oneLineWidth = getLineWidth(lineNum, lineHeight);
				oneLineCharacters = new StringBuilder();
			}

			oneLineCharacters.append(ocs);
			drawedWidth = drawedWidth + characterWidth;
		}
		canvas.drawText(oneLineCharacters.toString(), this.getPaddingLeft(),
				(lineNum + 1) * lineHeight, paint);
	}
	
	/**
	 * 行宽（不能包含\r\n宽）
	 * @param lineNum 行号
	 * @param lineHeight 行高
	 * @return
	 */
	private int getLineWidth(int lineNum, int lineHeight){
		// the band of the line's glyphs: its baseline is at (lineNum + 1) * lineHeight
		int top = lineNum * lineHeight;
		int bottom = (lineNum + 1) * lineHeight;
		
		if(block != null && top < block.bottom && bottom > block.top){
			return textShowWidth - block.width();
		}else{
			return textShowWidth;
		}
	}
}
