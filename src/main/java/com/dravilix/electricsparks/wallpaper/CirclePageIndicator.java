/*
 * Draws a row of circles, one per page of the bound ViewPager's adapter, with the current page
 * filled and the rest outlined. Binding makes the indicator the pager's page-change listener.
 * onPageSelected then moves the filled circle and redraws. All three page callbacks are passed on
 * to the listener given through setOnPageChangeListener, when one is set. Nothing is drawn until a
 * pager that has an adapter is bound, and setCurrentItem needs a pager bound first.
 */
package com.dravilix.electricsparks.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the bound ViewPager: the current page filled white, the others
 * as grey rings.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the filled circle, set by setCurrentItem and onPageSelected; it is not checked
	 * against the page count, so an index outside 0..count-1 fills no circle.
	 */
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintFill.setColor(Color.WHITE);
		mPaintStroke.setColor(Color.GRAY);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// A quarter of the height, so each circle spans the middle half of the view; a 20-high
		// view gives radius 5.
		float radius = getHeight() / 4f;
		// Circles are 2 radii wide with 2 radii between them, centred in the view.
		float x = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
		// Centres are 4 radii apart, starting at x. Example: width 80, height 20, 4 pages gives
		// radius 5 and x = (80 - 14*5)/2 + 5 = 10, so the centres fall at 10, 30, 50 and 70.
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * 4 * radius, getHeight() / 2f, radius,
					i == mCurrentPage ? mPaintFill : mPaintStroke);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This takes the pager's single listener slot, so any listener already on the pager is
		// replaced; callers register through setOnPageChangeListener here instead.
		view.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Calls the pager directly, so setViewPager must have been called before.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Only a redraw is needed, since onDraw reads the page count from the adapter on every
		// draw.
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The filled circle jumps to the selected page at once; onPageScrolled offsets are only
		// forwarded and do not move it.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
