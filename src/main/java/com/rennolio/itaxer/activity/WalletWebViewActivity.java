/*
 * Fills the screen with a custom view that plays a bundled animated GIF, decoding it once into a
 * Movie and redrawing it in a loop. The view's constructor sets the activity's mMovie field.
 * onDraw picks the frame from the uptime elapsed since the first draw, then invalidates the view
 * to schedule the next frame.
 */
package com.rennolio.itaxer.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.rennolio.itaxer.changchun.R;

public class WalletWebViewActivity extends Activity {

	private MyCustomView mView;

	private Movie mMovie;
	private long mMovieStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = new MyCustomView(this);

		setContentView(mView);
	}

	class MyCustomView extends View {
		public MyCustomView(Context context) {
			super(context);

			InputStream is = getResources().openRawResource(R.drawable.gif);
			try {
				mMovie = Movie.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			long curTime = SystemClock.uptimeMillis();

			if (mMovieStart == 0) { // first time
				mMovieStart = curTime;
			}

			if (mMovie != null) {
				int duration = mMovie.duration();
				// Elapsed time wraps at the movie's duration; for example, 2500 ms into a 1000 ms
				// movie shows the frame at 500 ms.
				int relTime = (int) ((curTime - mMovieStart) % duration);
				mMovie.setTime(relTime);
				mMovie.draw(canvas, 0, 0);
				invalidate();
			}
			super.onDraw(canvas);
		}
	}
}
