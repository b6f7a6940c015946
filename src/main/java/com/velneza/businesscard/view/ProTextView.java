/*
 * Renders its text with a private Paint, placing characters one by one. A new line starts at an
 * explicit newline or when the next character would overrun the current line's width. It behaves
 * like MyTextView but defaults to white text. The constructor gives the Paint the view's pixel
 * text size and colour, and setTextSize keeps the size current. onMeasure stores the width between
 * paddings, and getLineWidth subtracts the addBlock rectangle's width from each line whose band
 * overlaps it.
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

public class ProTextView extends TextView {

	private int textColor;
	private float textSize;

	private Paint paint = new Paint();

	public ProTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = this.getTextSize();
		// The android textColor attribute, resolved as a colour (a value, a reference or the
		// view's style), falling back to white.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		textColor = a.getColor(0, Color.WHITE);
		a.recycle();

		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
	}
	
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		
		textSize = this.getTextSize();
		paint.setTextSize(textSize);
	}
	
	private int textShowWidth;//总宽减去左右边白宽
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// This stays 0 until the first measure, so a draw before then would leave no room on any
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

			// The newline is not appended, and its measured width is not added to the line.
			if ("\n".equals(ocs)) {
				canvas.drawText(oneLineCharacters.toString(),
						this.getPaddingLeft(), (lineNum + 1) * lineHeight, paint);
				lineNum++;
				drawedWidth = 0;
				
				oneLineWidth = getLineWidth(lineNum, lineHeight);
				oneLineCharacters = new StringBuilder();
				continue;
			}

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
		// Draws whatever remains after the loop. Empty text yields one empty draw at the first
		// baseline.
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
