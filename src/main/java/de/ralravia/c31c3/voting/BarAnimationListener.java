package de.ralravia.c31c3.voting;

import android.animation.Animator;

import com.echo.holographlibrary.Bar;

import java.util.ArrayList;

/**
 * After the bar animation ends, resets each bar's old value to zero and hands the bars back to the
 * graph.
 */
final class BarAnimationListener implements Animator.AnimatorListener {
	private ResultLoadTask resultTask = null;
	BarAnimationListener(final ResultLoadTask resultTask){
		this.resultTask = resultTask;
	}
	@Override
	public final void onAnimationCancel(final Animator arg0) {}
	@Override
	public final void onAnimationEnd(final Animator arg0) {
		ArrayList<Bar> values = new ArrayList<Bar>();
		for (Bar val : this.resultTask.graph.getBars()){
			val.setOldValue(0);
			values.add(val);
		}
		this.resultTask.graph.setBars(values);
	}
	@Override
	public final void onAnimationRepeat(final Animator arg0) {}
	@Override
	public final void onAnimationStart(final Animator arg0) {}
}
