/*
 * Builds the overlay's close button. It is an ImageView showing a drawable looked up by name in
 * the app package, 50 density-independent pixels square, and placed at the top right of its
 * FrameLayout. GetView hands the button to the overlay, which attaches the click listener.
 */
package com.lanveno.tos.plugins;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

//----------------------------------------------------------------------------------------------------------------------

public class OverlayWebView_CloseButton {
    private ImageView quitImageView;
	//------------------------------------------------------------------------------------------------------------------

	public OverlayWebView_CloseButton(Activity activity) {
        float scale = activity.getResources().getDisplayMetrics().density;
        // getIdentifier returns 0 when no drawable of that name exists, and getDrawable(0) then
        // throws Resources.NotFoundException.
        int resId = activity.getResources().getIdentifier("com_facebook_close", "drawable", activity.getPackageName());
        quitImageView  = new ImageView(activity);
        // The padding is in raw pixels and is not scaled by density, unlike the size below.
        quitImageView.setPadding(10, 10, 10, 10);
        quitImageView.setImageDrawable(activity.getResources().getDrawable(resId));
        quitImageView.setVisibility(View.VISIBLE);
        quitImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // In a FrameLayout, a gravity with no vertical part defaults to the top, so the button
        // sits in the top-right corner.
        params.gravity = Gravity.RIGHT;
        // For example, density 2.0 gives 100 px and density 1.5 gives 75 px. WRAP_CONTENT from the
        // constructor is overridden here.
        params.width = Math.round(50.0f * scale);
        params.height = Math.round(50.0f * scale);
        
        quitImageView.setLayoutParams(params);
    }
    
    public ImageView GetView() {
    	return quitImageView;
    }
    
}

//----------------------------------------------------------------------------------------------------------------------
