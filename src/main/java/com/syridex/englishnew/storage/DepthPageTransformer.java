/*
 * Gives ViewPager pages a depth effect: pages left of center slide normally, while the page coming
 * in from the right fades, stays in place and shrinks toward 0.75 scale. The static skipTransform
 * flag turns off that effect for the next page in (0,1], then clears itself.
 */
package com.syridex.englishnew.storage;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	public static boolean skipTransform = false;

	@Override
	public void transformPage(View view, float position) {

		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(1);

		} else if (position <= 0) { // [-1,0]
			// Use the default slide transition when moving to the left page
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);

		} else if (position <= 1) { // (0,1]
			// The flag is shared by all instances, and it is also cleared whenever a page moves
			// beyond position 1.
			if (DepthPageTransformer.skipTransform) {
				// Skip the effect once and show the page unchanged
				DepthPageTransformer.skipTransform = false;
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
			} else {
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE
						+ (1 - Math.abs(position)) * (1 - MIN_SCALE);
				// E.g. position 0.5 gives alpha 0.5, a translation of minus half the width, and
				// scale 0.75 + 0.5 * 0.25 = 0.875.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);


			}

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(1);
			DepthPageTransformer.skipTransform = false;
		}
	}
}
