package com.drarovo.ui.tag.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarovo.sdk.async.AsyncExecutor;

/**
 * Fits a bitmap into the current size of a container view off the calling thread, and reports the
 * bitmap together with the total scale ratio applied to the source.
 */
class ImageScaleUtil {
	private static final String TAG = "ImageScaleUtil";

	interface ImageScaleCallback {
		void onDone(Bitmap newBitmap, float newScale);
	}

	/**
	 * The container must already be laid out: a zero width or height gives a zero ratio. A null
	 * image is reported as onDone(null, 0). The callback runs from the Runnable handed to
	 * AsyncExecutor, not on the caller's stack.
	 */
	public static void calculateScale(final View photoTagParent,
			final Bitmap loadedImage,
			final ImageScaleCallback imageScaleCallback) {
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (loadedImage != null) {
					Bitmap resizedBitmap = null;
					float scaleRatio = 1.0f;

					RelativeLayout.LayoutParams params;
					// the picture is bigger than its container in at least
					// one dimension.
					if (loadedImage.getHeight() > photoTagParent.getHeight()
							|| loadedImage.getWidth() > photoTagParent
									.getWidth()) {
						// if its originally a portrait image, scale on the
						// container's height, then shrink further if the
						// scaled width is bigger than the width of container.
						if (loadedImage.getHeight() > loadedImage.getWidth()) {
							scaleRatio = (float) photoTagParent.getHeight()
									/ loadedImage.getHeight();
							// Example: a 1000x2000 (w x h) image in a 200x600 container gives
							// ratio 600/2000 = 0.3. The width becomes 300, which exceeds 200, so
							// the ratio becomes 0.3 * 200/300 = 0.2 and the result is 200x400.
							if ((int) (loadedImage.getWidth() * scaleRatio) > photoTagParent
									.getWidth()) {
								scaleRatio *= (float) photoTagParent.getWidth()
										/ (loadedImage.getWidth() * scaleRatio);
							}

							// getResizedBitmap takes the height before the width.
							resizedBitmap = getResizedBitmap(
									loadedImage,
									(int) (loadedImage.getHeight() * scaleRatio),
									(int) (loadedImage.getWidth() * scaleRatio));
							params = new RelativeLayout.LayoutParams(
									resizedBitmap.getWidth(),
									resizedBitmap.getHeight());
						} else {
							// if its originally a landscape image, scale on
							// the container's width.
							scaleRatio = (float) photoTagParent.getWidth()
									/ loadedImage.getWidth();
							if ((int) (loadedImage.getHeight() * scaleRatio) > photoTagParent
									.getHeight()) {
								scaleRatio *= (float) photoTagParent.getHeight()
										/ (loadedImage.getHeight() * scaleRatio);
							}
							resizedBitmap = getResizedBitmap(loadedImage,
									(int) (loadedImage.getHeight() * scaleRatio),
									(int) (loadedImage.getWidth() * scaleRatio));
							params = new RelativeLayout.LayoutParams(
									resizedBitmap.getWidth(),
									resizedBitmap.getHeight());
						}
					} else {
						// The w & h of pic are not bigger than its container's
						if (loadedImage.getHeight() > loadedImage.getWidth()) {
							// scale on the container's height, then shrink
							// again if the width no longer fits
							scaleRatio = (float) photoTagParent.getHeight()
									/ loadedImage.getHeight();
							// Here the image already fits, so it is scaled up to fill the
							// container's height.
							resizedBitmap = getResizedBitmap(
									loadedImage,
									photoTagParent.getHeight(),
									(int) (loadedImage.getWidth() * scaleRatio));
							if (resizedBitmap.getWidth() > photoTagParent
									.getWidth()) {
								float widthRatio = (float) photoTagParent.getWidth()
										/ resizedBitmap.getWidth();
								resizedBitmap = getResizedBitmap(resizedBitmap,
										(int) (resizedBitmap.getHeight() * widthRatio),
										photoTagParent.getWidth());
								// The ratio is multiplied rather than replaced, so it stays
								// relative to the original image.
								scaleRatio *= widthRatio;
							}
							params = new RelativeLayout.LayoutParams(
									resizedBitmap.getWidth(),
									resizedBitmap.getHeight());
						} else {
							// scale on the container's width, then shrink
							// again if the height no longer fits
							scaleRatio = (float) photoTagParent.getWidth()
									/ loadedImage.getWidth();
							resizedBitmap = getResizedBitmap(loadedImage,
									(int) (loadedImage.getHeight() * scaleRatio),
									photoTagParent.getWidth());
							if (resizedBitmap.getHeight() > photoTagParent
									.getHeight()) {
								float heightRatio = (float) photoTagParent.getHeight()
										/ resizedBitmap.getHeight();
								resizedBitmap = getResizedBitmap(resizedBitmap,
										photoTagParent.getHeight(),
										(int) (resizedBitmap.getWidth() * heightRatio));
								scaleRatio *= heightRatio;
							}
							params = new RelativeLayout.LayoutParams(
									resizedBitmap.getWidth(),
									resizedBitmap.getHeight());

						}
					}
					imageScaleCallback.onDone(resizedBitmap, scaleRatio);
				} else {
					imageScaleCallback.onDone(null, 0);
				}
			}
		});

	}

	/**
	 * Resize a bitmap and return it without destroying the original bitmap.
	 */
	private static Bitmap getResizedBitmap(Bitmap bm, int newHeight,
			int newWidth) {
		// Each axis is scaled on its own, so any non-proportional size pair distorts the aspect
		// ratio. The filter flag smooths the scaled pixels.
		int width = bm.getWidth();
		int height = bm.getHeight();

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale((float) newWidth / width, (float) newHeight / height);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
	}

}
