/*
 * Shows a picture fetched from a URL, with a spinner while it loads. The constructor stacks a
 * full-width image view and a centred spinner in the frame. setImageDrawable hides the image,
 * shows the spinner, and opens and decodes the stream on a new thread. It then posts back to the
 * UI thread, which sets the bitmap, shows the image and hides the spinner. Any exception leaves
 * the bitmap null, so the image then shows empty.
 */
package com.telrolio.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

/**
 * Image view that loads its picture from an address in the background, with a spinner until then.
 */
public class LoaderImageView extends FrameLayout {

	private ImageView image;
	private ProgressBar progress;

	public LoaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		image.setAdjustViewBounds(true);
		progress = new ProgressBar(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setImageDrawable(final String url) {
		image.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					InputStream in = new URL(url).openStream();
					b = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
				}
				final Bitmap bitmap = b;
				post(new Runnable() {
					@Override
					public void run() {
						image.setImageBitmap(bitmap);
						image.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}
}
