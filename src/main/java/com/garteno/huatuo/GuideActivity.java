package com.garteno.huatuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

/**
 * Intro pages shown after the splash: a tap or a swipe to the left turns the page, the button on the
 * last page opens MainActivity (without extras, so it shows the home tab) and closes the guide.
 */
public class GuideActivity extends Activity {
	private ViewFlipper viewpager;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		viewpager = (ViewFlipper) findViewById(R.id.viewpager);
		Button startBtn = (Button) findViewById(R.id.btn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				nextPage();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (velocityX < 0) {
					nextPage();
				} else if (viewpager.getDisplayedChild() > 0) {
					viewpager.showPrevious();
				}
				return true;
			}
		});
	}

	/** Turns to the next page; the last page stays until its button is pressed. */
	private void nextPage() {
		if (viewpager.getDisplayedChild() < viewpager.getChildCount() - 1) {
			viewpager.showNext();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
