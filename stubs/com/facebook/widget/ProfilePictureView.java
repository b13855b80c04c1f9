/*
 * Stand-in for the Facebook SDK 3 ProfilePictureView (a sign-in service, not rebuilt here).
 * Holds an ImageView at child 0 showing a plain placeholder bitmap; it downloads nothing.
 */
package com.facebook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ProfilePictureView extends FrameLayout {

	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Bitmap placeholder = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		placeholder.eraseColor(Color.GRAY);
		ImageView image = new ImageView(context);
		image.setImageDrawable(new BitmapDrawable(getResources(), placeholder));
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setProfileId(String profileId) {
		// Only stores the id, where the SDK view would load that profile's picture.
		this.profileId = profileId;
	}
}
