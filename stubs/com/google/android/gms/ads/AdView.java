// Stand-in for the AdMob SDK: a banner that, once a request fills, is a plain solid box of its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import standin.Device;

public class AdView extends View {
	private AdSize size;
	private boolean filled;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void loadAd(AdRequest request) {
		Device.later(() -> {
			filled = Device.online(getContext());
			if (filled) setBackgroundColor(Color.rgb(255, 193, 7));
			requestLayout();
		});
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float dp = getResources().getDisplayMetrics().density;
		if (!filled) setMeasuredDimension(0, 0);
		else setMeasuredDimension(size.width < 0 ? MeasureSpec.getSize(widthSpec) : (int) (size.width * dp), (int) (size.height * dp));
	}
}
