/*
 * Stand-in for an ad network's banner view (no ad service is served here): a plain "Ad" box of a
 * banner's size.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	
	public AdView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setMinWidth((int)(320 * density));
		setMinHeight((int)(50 * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.YELLOW);
		setTextColor(Color.BLACK);
		setText("Ad");
	}
}
