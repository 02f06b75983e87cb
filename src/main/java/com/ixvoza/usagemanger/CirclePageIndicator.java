/*
 * Draws one outlined dot per adapter page and a filled dot at the pager's position, which can be
 * fractional, so the filled dot slides between outlines during a swipe. The view sizes itself from
 * the adapter's page count and reads the current item only once, in setViewPager. After that, only
 * the three listener callbacks move the filled dot, and onPageScrollStateChanged snaps it back to
 * a whole page.
 */
package com.ixvoza.usagemanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

// One circle per pager page, the current one filled. The caller forwards the pager's events; setViewPager does not register.
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private float position;
	private float radius;
	private float gap;
	private Paint fillPaint;
	private Paint strokePaint;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius 4 dp and gap 8 dp are converted to pixels; on a density-2 screen that gives 8 px
		// and 16 px.
		float scale = getResources().getDisplayMetrics().density;
		radius = 4 * scale;
		gap = 8 * scale;
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(Color.DKGRAY);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.GRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(scale);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		position = pager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	/**
	 * Zero when no pager or adapter is set; onMeasure then reserves only padding and stroke, and
	 * onDraw draws nothing.
	 */
	private int getCount() {
		return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Example at density 2 with three pages: 3*16 + 2*16 + 2 = 82 px plus padding. The stroke
		// width is added because each outline reaches half a stroke past the radius on either
		// side.
		int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap + strokePaint.getStrokeWidth()) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = 2 * radius + gap;
		// Centres the row: the dots span count*step - gap, and adding radius makes left the centre
		// of the first dot.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - gap)) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, strokePaint);
		}
		// A position of 1.5 places the filled dot midway between the second and third outlines.
		canvas.drawCircle(left + position * step, cy, radius, fillPaint);
	}

	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) {
		position = page + offset;
		invalidate();
	}

	@Override
	public void onPageSelected(int page) {
		position = page;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once scrolling settles, this resets position to the exact current item, clearing any
		// fraction the last scroll offset left behind.
		if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
			onPageSelected(pager.getCurrentItem());
		}
	}
}
