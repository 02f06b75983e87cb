/*
 * Vertical picker that draws item labels in a column, follows the user's drag and animates to the
 * nearest whole item on release. The float pos tracks the scroll and the int current tracks the
 * nearest item. setPos is the path that wraps or clamps pos, updates current and notifies the
 * Listener, for drags and the settle animation alike. In cyclic mode positions wrap around the
 * list; otherwise they stop at the ends and report onBounds.
 */
package com.ixvoza.usagemanger.wheelscroller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelScroller extends View {

	private static final int ITEM_HEIGHT = 40;
	private static final int VISIBLE_ITEMS = 5;
	private List<ScrollerItem> items = new ArrayList<ScrollerItem>();
	private boolean cyclic;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint.Align align = Paint.Align.CENTER;
	private Listener listener;
	private float scale;
	// Position in items, fractional while dragging or settling.
	private float pos;
	/**
	 * Index of the item nearest pos; the listener hears only when this changes through setPos.
	 */
	private int current;
	private float lastY;
	private ValueAnimator animator;

	public static class ScrollerItem {
		final String label;
		final Object value;

		public ScrollerItem(String label, Object value) {
			this.label = label;
			this.value = value;
		}
	}

	public interface Listener {
		void onBounds();

		void onCurrentChanged(Object newCurrent, int current, int max);
	}

	public WheelScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		scale = getResources().getDisplayMetrics().density;
	}

	public void setItems(List<ScrollerItem> items) {
		this.items = items;
		pos = current = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setTextPaint(Paint paint) {
		this.paint = paint;
		requestLayout();
	}

	public void setTextAlign(Paint.Align align) {
		this.align = align;
		invalidate();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Jumps to the first item whose value equals the argument, with no animation and no listener
	 * call; an unknown value changes nothing. Item values must be non-null, since equals is called
	 * on them.
	 */
	public void setCurrent(Object value) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).value.equals(value)) {
				if (animator != null) {
					animator.cancel();
				}
				pos = current = i;
				invalidate();
				return;
			}
		}
	}

	/** Item height in dp. */
	public int getItemHeight() {
		// Unscaled dp; itemPx multiplies this by the display density for drawing and touch.
		return ITEM_HEIGHT;
	}

	private float itemPx() {
		return ITEM_HEIGHT * scale;
	}

	private void setPos(float p) {
		int size = items.size();
		if (size == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo also wraps negatives: with 5 items, -0.5 becomes 4.5.
			p = ((p % size) + size) % size;
		} else if (p < 0 || p > size - 1) {
			// Clamps to the first or last item. onBounds fires on each such call, so a drag held
			// past an end reports it repeatedly.
			p = Math.max(0, Math.min(size - 1, p));
			if (listener != null) {
				listener.onBounds();
			}
		}
		pos = p;
		// In cyclic mode rounding can reach size, e.g. 4.6 of 5 items rounds to 5, so the modulo
		// maps it back to item 0.
		int idx = Math.round(p) % size;
		if (idx != current) {
			current = idx;
			if (listener != null) {
				listener.onCurrentChanged(items.get(idx).value, idx, size - 1);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (animator != null) {
					animator.cancel();
				}
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving down by one item height lowers pos by one, bringing earlier
				// items in from the top.
				setPos(pos - (event.getY() - lastY) / itemPx());
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Settles from the fractional pos to the nearest whole item in 200 ms. Each frame
				// goes through setPos, so current and the listener follow the animation.
				animator = ValueAnimator.ofFloat(pos, Math.round(pos));
				animator.setDuration(200);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setPos((Float) animation.getAnimatedValue());
					}
				});
				animator.start();
				break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (ScrollerItem item : items) {
			width = Math.max(width, paint.measureText(item.label));
		}
		setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (VISIBLE_ITEMS * itemPx()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = items.size();
		if (size == 0) {
			return;
		}
		paint.setTextAlign(align);
		float x = align == Paint.Align.LEFT ? getPaddingLeft() : align == Paint.Align.RIGHT ? getWidth() - getPaddingRight() : getWidth() / 2f;
		// Ascent is negative, so this moves the baseline down by half the text height and centres
		// the glyphs on the middle line.
		float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		// Enough items on each side of the centre to fill half the height, plus one, so partial
		// rows at the edges are drawn too.
		int n = (int) (getHeight() / 2 / itemPx()) + 1;
		int base = (int) Math.floor(pos);
		for (int i = base - n; i <= base + n + 1; i++) {
			int idx = cyclic ? ((i % size) + size) % size : i;
			if (idx >= 0 && idx < size) {
				// Item i sits (i - pos) item heights from the centre, so the item at pos lands on
				// the middle line.
				canvas.drawText(items.get(idx).label, x, baseline + (i - pos) * itemPx(), paint);
			}
		}
	}
}
