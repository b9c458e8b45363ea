/*
 * Adapts Animation.AnimationListener so subclasses only implement onTransitionFinished, which runs
 * when the animation ends, while start and repeat events are ignored.
 */
package com.torletor.sentientproducts.android.youwish.animations.listeners;

import android.view.animation.Animation;

public abstract class TransitionAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationEnd(Animation animation) {
		
		onTransitionFinished(animation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	public abstract void onTransitionFinished(Animation animation);
}
