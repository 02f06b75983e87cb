/*
 * A view laid over the scroller layout that marks the selected row. It draws a lighter band above
 * the text centre line, a darker band below it, and a black outline around both. Its size mirrors
 * the given layout. Its geometry comes from setItemHeight and setTextCenterY, both in
 * density-independent units that onDraw multiplies by the screen density.
 */
package com.ixvoza.usagemanger.wheelscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class FrameOverlay extends View {
	
	private static final int CURRENT_FRAME_COLOR = Color.BLACK;
	private static final int CURRENT_FRAME_WIDTH = 1;
	private int currentHighColor;
	private int currentLowColor;
	private int itemHeight;
	private int textCenterY;
	private Paint currentFramePaint;
	private Paint currentHighPaint;
	private Paint currentLowPaint;
	private float scale;
	private ViewGroup layout;

	public FrameOverlay(Context context, ViewGroup scrollersLayout) {
		super(context);
		currentHighColor=Color.argb(80, 67, 120, 198);
		currentLowColor=Color.argb(120, 67, 120, 198);
		scale = getContext().getResources().getDisplayMetrics().density;				
		layout=scrollersLayout;
		int currentColor = Color.GRAY;
		int r = Color.red(currentColor);
		int g = Color.green(currentColor);
		int b = Color.blue(currentColor);
		// Alpha 80 against 120 makes the upper half lighter than the lower half.
		currentHighColor = Color.argb(80, r, g, b);
		currentLowColor = Color.argb(120, r, g, b);		
		currentFramePaint = new Paint();
		currentFramePaint.setColor(CURRENT_FRAME_COLOR);
		currentFramePaint.setStyle(Paint.Style.STROKE);
		// One dp of stroke, for example 2 px at density 2.
		currentFramePaint.setStrokeWidth(CURRENT_FRAME_WIDTH*scale);			
		currentFramePaint.setAntiAlias(true);
		currentHighPaint = new Paint();
		currentHighPaint.setColor(currentHighColor);
		currentLowPaint = new Paint();
		currentLowPaint.setColor(currentLowColor);
	}
	
	public void setItemHeight(int itemHeight){
		this.itemHeight=itemHeight;
	}

	public void setTextCenterY(int textCenterY){
		this.textCenterY=textCenterY;
	}
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Ignores the incoming specs and copies the layout's measured size, so the layout must be
        // measured before this view.
        setMeasuredDimension(layout.getMeasuredWidth(), layout.getMeasuredHeight());        
    }	
	
	@Override
	protected void onDraw(Canvas canvas) {		
		// For example, with itemHeight 40, textCenterY 100 and scale 1.5, the upper band spans 120
		// to 150 px and the lower band 150 to 180 px. itemHeight/2 is integer division, so an odd
		// height loses one unit.
		canvas.drawRect(0, (textCenterY-itemHeight/2)*scale, layout.getWidth(), (textCenterY)*scale, currentHighPaint);
		canvas.drawRect(0, (textCenterY)*scale, layout.getWidth(), (textCenterY+itemHeight/2)*scale, currentLowPaint);
		// The outline spans both bands as one rectangle.
		canvas.drawRect(0, (textCenterY-itemHeight/2)*scale, layout.getWidth(), (textCenterY+itemHeight/2)*scale, currentFramePaint);
						
	}

}
