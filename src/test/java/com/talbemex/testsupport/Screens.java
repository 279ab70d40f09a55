/*
 * Renders an activity's window, or any view, into an ARGB bitmap and writes it as a PNG under
 * target/screens, returning the file.
 */
package com.talbemex.testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a PNG of a screen to target/screens/NAME.png. The test class needs
 * {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)} for real drawing.
 */
public final class Screens {

	private Screens() {
	}

	public static File png(Activity activity, String name) {
		return png(activity.getWindow().getDecorView(), name);
	}

	public static File png(View view, String name) {
		// A view that was never laid out has width 0. It gets 480x800 and is measured and laid out
		// at exactly that size, so draw() has something to paint. Only width is checked, so a view
		// with width but zero height is drawn 800 tall without a new layout.
		int w = view.getWidth() > 0 ? view.getWidth() : 480;
		int h = view.getHeight() > 0 ? view.getHeight() : 800;
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// Creates target/screens on first use. A write failure is rethrown unchecked, so tests
		// need not declare IOException.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}
}
