/*
 * Stand-in for an ad network's interstitial (no ad service is served here): load() makes it ready,
 * show() covers the screen with a plain "Ad" that the user closes, and the close is reported.
 */
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class InterstitialAd {
	
	private Activity activity;
	private Runnable onClosed;
	private volatile boolean isLoaded = false;
	
	public InterstitialAd(Activity activity, Runnable onClosed) {
		this.activity = activity;
		this.onClosed = onClosed;
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}
	
	public void load() {
		isLoaded = true;
	}
	
	/**
	 * Shows a loaded ad once; it must be loaded again before it can show again.
	 */
	public void show() {
		if(!isLoaded) return;
		isLoaded = false;
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		Button closeButton = new Button(activity);
		closeButton.setText("Ad\n\nClose");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(closeButton);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				onClosed.run();
			}
		});
		dialog.show();
	}
}
