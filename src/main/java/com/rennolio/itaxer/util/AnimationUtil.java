/*
 * Builds a short rotation animation that pivots on the center of whatever view it is applied to.
 */
package com.rennolio.itaxer.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtil {

	public static RotateAnimation Anim(float fromDegrees, float toDegrees) {
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,
				toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(100);
		// Holds the end angle after the 100 ms run, so the view stays rotated.
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

}
