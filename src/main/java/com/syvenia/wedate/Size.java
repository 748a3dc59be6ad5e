/*
 * Chooses a power-of-two decode sample size for a bitmap under a pixel budget.
 */
package com.syvenia.wedate;

import android.graphics.BitmapFactory;

public class Size {

	/**
	 * The smallest power of two to sample a bitmap of options' bounds by so that it has at most maxNumOfPixels
	 * pixels, without making its shorter side less than minSideLength. -1 leaves either bound out.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int sampleSize = 1;
		// The long cast keeps huge bounds from overflowing int. For 400x400 under 38400: 160000
		// and 40000 exceed it and 10000 doesn't, so the result is 4.
		while (maxNumOfPixels != -1
				&& (long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels
				&& (minSideLength == -1 || Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= minSideLength)) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
