/*
 * Stand-in for HoloGraphLibrary's BarGraph (com.echo.holographlibrary, not served by any reachable
 * registry). It draws its bars (Bar) side by side, scaled to the largest value, each with its label
 * below and its value above, animates them to their goal values and reports a tap on a bar.
 */
package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class BarGraph extends View {

	/**
	 * What a tap on a bar calls, with the bar's index.
	 */
	public interface OnBarClickedListener {
		void onClick(int index);
	}

	private ArrayList<Bar> bars = new ArrayList<Bar>();
	private int duration = 300;
	private Interpolator interpolator;
	private Animator.AnimatorListener animationListener;
	private OnBarClickedListener clickListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The live list of bars.
	 */
	public ArrayList<Bar> getBars() {
		return this.bars;
	}

	/**
	 * Replaces the bars and redraws.
	 */
	public void setBars(ArrayList<Bar> bars) {
		this.bars = bars;
		postInvalidate();
	}

	/**
	 * Animation duration in milliseconds.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/**
	 * Listener of the next animations; may be null.
	 */
	public void setAnimationListener(Animator.AnimatorListener listener) {
		this.animationListener = listener;
	}

	public void setOnBarClickedListener(OnBarClickedListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Animates each bar from its current value to its goal value.
	 */
	public void animateToGoalValues() {
		for (Bar bar : this.bars) {
			bar.setOldValue(bar.getValue());
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(this.duration);
		if (this.interpolator != null) {
			animator.setInterpolator(this.interpolator);
		}
		if (this.animationListener != null) {
			animator.addListener(this.animationListener);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				for (Bar bar : BarGraph.this.bars) {
					bar.setValue(bar.getOldValue() + (bar.getGoalValue() - bar.getOldValue()) * fraction);
				}
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.bars.isEmpty()) {
			return;
		}
		float max = 1;
		for (Bar bar : this.bars) {
			max = Math.max(max, bar.getValue());
		}
		float textSize = 14 * getResources().getDisplayMetrics().density;
		this.paint.setTextSize(textSize);
		this.paint.setTextAlign(Paint.Align.CENTER);
		float slotWidth = (float) getWidth() / this.bars.size();
		float padding = slotWidth / 8;
		float bottom = getHeight() - textSize * 1.5f;
		float maxBarHeight = bottom - textSize * 1.5f;
		for (int i = 0; i < this.bars.size(); i++) {
			Bar bar = this.bars.get(i);
			float left = i * slotWidth;
			float top = bottom - maxBarHeight * bar.getValue() / max;
			this.paint.setColor(bar.getColor());
			canvas.drawRect(left + padding, top, left + slotWidth - padding, bottom, this.paint);
			this.paint.setColor(0xFF000000);
			canvas.drawText(String.valueOf(Math.round(bar.getValue())), left + slotWidth / 2, top - textSize / 2, this.paint);
			canvas.drawText(bar.getName(), left + slotWidth / 2, getHeight() - textSize / 2, this.paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.clickListener == null || this.bars.isEmpty() || getWidth() == 0) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int index = (int) (event.getX() * this.bars.size() / getWidth());
			if (index >= 0 && index < this.bars.size()) {
				this.clickListener.onClick(index);
			}
		}
		return true;
	}
}
