// Stand-in for Flyco's animation library (not served by any registry here): an enter animation
// that a dialog plays on its view when shown.
package com.flyco.animation;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimatorSet {

	protected long duration = 500;
	protected AnimatorSet animatorSet;

	protected abstract void setAnimation(View view);

	public void playOn(View view) {
		animatorSet = new AnimatorSet();
		setAnimation(view);
		animatorSet.setDuration(duration);
		animatorSet.start();
	}
}
