// Stand-in for Flyco's animation library (not served by any registry here): the view swings in
// around its horizontal axis while fading in.
package com.flyco.animation.FlipEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class FlipVerticalSwingEnter extends BaseAnimatorSet {

	public FlipVerticalSwingEnter() {
		duration = 1000;
	}

	@Override
	protected void setAnimation(View view) {
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "rotationX", 90, -15, 15, 0),
				ObjectAnimator.ofFloat(view, "alpha", 0.25f, 0.5f, 0.75f, 1));
	}
}
