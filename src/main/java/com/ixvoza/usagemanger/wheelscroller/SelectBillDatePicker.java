/*
 * A day-of-month picker built from a non-cyclic wheel of items 1st through 31st, each carrying its
 * Integer day, inside a horizontal layout. A FrameOverlay stacked on top highlights the centre
 * row. The wheel listener keeps selected in step with scrolling, and setCurrent pushes a value
 * into the wheel. onLayout feeds the overlay the item height and the vertical centre in dp.
 */
package com.ixvoza.usagemanger.wheelscroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixvoza.usagemanger.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectBillDatePicker extends FrameLayout {

	private static final int TEXT_SIZE = 20;
	private float scale;
	private int textColor;	
	Object selected;
	private FrameOverlay overlay;
	private LinearLayout scrollersLayout;
	private Paint textPaint;
	private WheelScroller dateScroller;
	
	/**
	 * The order matters. The paint is handed to the scroller, the layout adds the scroller, and
	 * the overlay sizes itself from the layout and is added last, so it draws on top.
	 */
	public SelectBillDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		textColor=Color.BLACK;
		scale = getContext().getResources().getDisplayMetrics().density;				
		initTextPaint();
		createDateScroller(context);
		createScrollersLayout(context);
		createOverlay(context);
	}
	
	private void createDateScroller(Context context){

		List<WheelScroller.ScrollerItem> dates = new ArrayList<WheelScroller.ScrollerItem>();
		for (int i = 1; i <= 31; i++){					
			// The label is the day plus its suffix, padded by eight spaces on each side. The item
			// value is the Integer day, which later becomes selected.
			dates.add(new WheelScroller.ScrollerItem("        " + String.valueOf(i)+Utils.getNumberSuffix(i, getContext())+"        ", new Integer(i)) );	
		}		
		dateScroller =  new WheelScroller(context, null);		
		dateScroller.setItems(dates);
		dateScroller.setCyclic(false);
		dateScroller.setTextPaint(textPaint);
		dateScroller.setTextAlign(Paint.Align.RIGHT);
		dateScroller.setListener(new WheelScroller.Listener(){
            @Override
            public void onBounds(){

            }

			@Override
			public void onCurrentChanged(Object newCurrent, int current, int max) {
				// Stores the value of the item now at the centre.
				selected = newCurrent;
			}
                
        });			
	}
	
	private void createOverlay(Context context){
		overlay = new FrameOverlay(context, scrollersLayout);					
		addView(overlay, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
	}
	
	private void createScrollersLayout(Context context){
		scrollersLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// A right margin of 2 raw pixels, not scaled by density.
		params.setMargins(0, 0, 2, 0);
		scrollersLayout.addView(dateScroller, params);
		addView(scrollersLayout);		
	}

	/**
	 * Stores the value before passing it to the wheel, so getCurrent returns it straight away.
	 */
	public void setCurrent(Object period){
		selected=period;		
		dateScroller.setCurrent(selected);
		invalidate();
	}
	
	public Object getCurrent(){
		return selected;
	}	
	
	@Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		overlay.setItemHeight(dateScroller.getItemHeight());
		// Converts the pixel centre back to dp, for example 300 px at scale 1.5 gives 100. The
		// overlay multiplies it by the scale again when drawing.
		overlay.setTextCenterY((int)((getHeight()/2)/scale));
	}
	
	private void initTextPaint(){
		textPaint = new Paint();
		textPaint.setColor(textColor);
		// 20 dp text, for example 40 px at density 2.
		textPaint.setTextSize(TEXT_SIZE*scale);
		textPaint.setAntiAlias(true);
	}
	
}
