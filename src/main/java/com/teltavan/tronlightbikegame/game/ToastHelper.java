/*
 * Shows text toasts on the main thread after a delay, restyling the message with a bundled font
 * when the toast exposes a view. Both public methods feed one private scheduler, and one of them
 * resolves a string resource id first.
 */
package com.teltavan.tronlightbikegame.game;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltavan.tronlightbikegame.AppState;

public class ToastHelper {
	private void showToastDelayed(final String message, int milliseconds) {
		// Empty messages are dropped without scheduling anything.
		if (!message.equals("")) {
			try {
				// delay is capped at 5 seconds
				if (milliseconds > 5000) {
					milliseconds = 5000;
				}

				// Posting to the main looper lets callers on game or render threads show toasts,
				// since a toast needs a thread with a looper.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

					public void run() {

						Context context = AppState.getAppContext()
								.getApplicationContext();
						final Toast toast = Toast.makeText(context, message,
								Toast.LENGTH_LONG);

						// Customize text display
						LinearLayout linearLayout = (LinearLayout) toast
								.getView();
						// When the toast has no view, the plain text shows in the system font.
						if (linearLayout != null) {
							// The first child of the toast's layout is taken to hold the message
							// text.
							View child = linearLayout.getChildAt(0);
							TextView messageTextView = (TextView) child;
							Typeface tf = Typeface.createFromAsset(
									context.getAssets(),
									"fonts/legacyfontzaa.ttf");
							messageTextView.setTypeface(tf);

						}
						// display text
						toast.show();
					}

				}, milliseconds);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Negative or zero delays post at once; delays above 5000 ms are capped.
	 */
	public void showStringToast(int resourceID, int countDownTime) {
		String message = AppState.getAppResources().getString(resourceID);
		showToastDelayed(message, countDownTime);
	}

	public void showToast(String message, int countDownTime) {
		showToastDelayed(message, countDownTime);
	}
}
