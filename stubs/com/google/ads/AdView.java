// Stand-in for the ad service's banner view (the ad service can't be had here): a plain box
// 50dp high, and a load reports a received ad to its listener.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		int height = (int) (50 * context.getResources().getDisplayMetrics().density);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Every load reports a received ad at once. The real view loads over the network and can
		// call onFailedToReceiveAd.
		if (adListener != null)
			adListener.onReceiveAd(this);
	}
}
