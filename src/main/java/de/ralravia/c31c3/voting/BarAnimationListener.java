package de.ralravia.c31c3.voting;

import android.animation.Animator;

import com.a.a.b.a_2;

import java.util.ArrayList;

/**
 * After the bar animation ends, resets each bar's a_3 field to zero and hands the bars back to the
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
		ArrayList<a_2> values = new ArrayList<a_2>();
		for (a_2 val : this.resultTask.graph.a()){
			val.a_3 = 0;
			values.add(val);
		}
		this.resultTask.graph.a(values);
	}
	@Override
	public final void onAnimationRepeat(final Animator arg0) {}
	@Override
	public final void onAnimationStart(final Animator arg0) {}
}
