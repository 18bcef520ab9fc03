/*
 * Stand-in for CyclicTransitionDrawable of Plymouth Software's android-commons library, which no
 * package registry serves. Written from MainActivity's use of it: it shows its drawables in turn,
 * fading each into the next after a pause, round and round.
 */
package com.plymouthsoftware.android.commons.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

public class CyclicTransitionDrawable extends LayerDrawable {

	private int duration;
	private int pause;
	private long startTime = -1;

	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
		}
	};

	public CyclicTransitionDrawable(Drawable[] drawables) {
		super(drawables);
	}

	/** Each drawable stays for pauseMillis, then fades into the next one in durationMillis. */
	public void startTransition(int durationMillis, int pauseMillis) {
		duration = durationMillis;
		pause = pauseMillis;
		startTime = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (startTime < 0) {
			getDrawable(0).draw(canvas);
			return;
		}

		long now = SystemClock.uptimeMillis();
		long period = duration + pause;
		long intoPeriod = (now - startTime) % period;
		int current = (int) ((now - startTime) / period % getNumberOfLayers());

		Drawable shown = getDrawable(current);
		shown.setAlpha(255);
		shown.draw(canvas);

		if (intoPeriod < pause) {
			scheduleSelf(redraw, now + pause - intoPeriod);
		} else {
			Drawable next = getDrawable((current + 1) % getNumberOfLayers());
			next.setAlpha((int) (255 * (intoPeriod - pause) / duration));
			next.draw(canvas);
			invalidateSelf();
		}
	}
}
