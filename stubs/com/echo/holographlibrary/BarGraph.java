/*
 * Stand-in for HoloGraphLibrary's BarGraph (com.echo.holographlibrary, not served by any reachable
 * registry), with the obfuscated member names the app calls. It draws its bars (com.a.a.b.a_2) side
 * by side, scaled to the largest value, each with its label below and its value above, animates
 * them to their goal values and reports a tap on a bar.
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

import com.a.a.b.a_2;

import java.util.ArrayList;

public class BarGraph extends View {

	/**
	 * What a tap on a bar calls, with the bar's index.
	 */
	public interface OnBarClickedListener {
		void onClick(int index);
	}

	private ArrayList<a_2> bars = new ArrayList<a_2>();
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
	public ArrayList<a_2> a() {
		return this.bars;
	}

	/**
	 * Replaces the bars and redraws.
	 */
	public void a(ArrayList<a_2> bars) {
		this.bars = bars;
		postInvalidate();
	}

	/**
	 * Animation duration in milliseconds.
	 */
	public void a(int duration) {
		this.duration = duration;
	}

	public void a(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/**
	 * Listener of the next animations; may be null.
	 */
	public void a(Animator.AnimatorListener listener) {
		this.animationListener = listener;
	}

	public void a(OnBarClickedListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Animates each bar from its current value to its goal value.
	 */
	public void b() {
		for (a_2 bar : this.bars) {
			bar.a_3 = bar.d();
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
				for (a_2 bar : BarGraph.this.bars) {
					bar.d(bar.a_3 + (bar.c() - bar.a_3) * fraction);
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
		for (a_2 bar : this.bars) {
			max = Math.max(max, bar.d());
		}
		float textSize = 14 * getResources().getDisplayMetrics().density;
		this.paint.setTextSize(textSize);
		this.paint.setTextAlign(Paint.Align.CENTER);
		float slotWidth = (float) getWidth() / this.bars.size();
		float padding = slotWidth / 8;
		float bottom = getHeight() - textSize * 1.5f;
		float maxBarHeight = bottom - textSize * 1.5f;
		for (int i = 0; i < this.bars.size(); i++) {
			a_2 bar = this.bars.get(i);
			float left = i * slotWidth;
			float top = bottom - maxBarHeight * bar.d() / max;
			this.paint.setColor(bar.b());
			canvas.drawRect(left + padding, top, left + slotWidth - padding, bottom, this.paint);
			this.paint.setColor(0xFF000000);
			canvas.drawText(String.valueOf(Math.round(bar.d())), left + slotWidth / 2, top - textSize / 2, this.paint);
			canvas.drawText(bar.a(), left + slotWidth / 2, getHeight() - textSize / 2, this.paint);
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
