/*
 * Loads images from the app's assets folder into Drawables and applies them to Views. One path
 * uses images at pixel size; the other scales them by display density divided by 2. View
 * backgrounds go through getDrawable or getBitmapDrawable with an API-level switch. An ImageView
 * instead gets its layout size changed and its bitmap set directly. Read failures are logged
 * rather than thrown from the set methods.
 */
package com.elbevik.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.elbevik.sdk.share.SDKLogger;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

		/**
		 * Reference density for the scaling: 200 px becomes 300 px at density 3 and 150 px at
		 * density 1.5.
		 */
		private final float DEFAULT = 2f;
	
		public BitmapUtil(){
			
		}
		/**
		 * No scaling here; the bitmap keeps its pixel size.
		 */
		public Drawable getDrawable(Context context, String imgName) throws IOException{
			InputStream in = context.getAssets().open(imgName);
	        Bitmap bitmap = BitmapFactory.decodeStream(in);
	        in.close();
	        
	    	return new BitmapDrawable(context.getResources(), bitmap);
		}
		public void setDrawable(Context context, View view, String imgName){
	        try {
	        	Drawable draw;
	        	// View.setBackground exists from API 16 (JELLY_BEAN), so older devices use
	        	// setBackgroundDrawable; both branches load the image the same way.
	        	if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
		        	draw = getDrawable(context, imgName);
		    		view.setBackgroundDrawable( draw );
	        	}else{
	        		draw = getDrawable(context, imgName);
		    		view.setBackground(draw);
	        	}
	        	
	        } catch (IOException e) {
	        	SDKLogger.e("setDrawable",e);
	        }
		}
		public Drawable getBitmapDrawable(Context context, String imgName) throws IOException{
			float DENSITY = context.getResources().getDisplayMetrics().density;
	    	InputStream in = context.getAssets().open(imgName);
	        Bitmap bitmap = BitmapFactory.decodeStream(in);
	        in.close();
	        
	    	int imgWidth = bitmap.getWidth();
	    	int imgHeight = bitmap.getHeight();
	        // The cast truncates: a 1 px wide image at density 1 gives (1*1)/2 = 0.5, which
	        // becomes 0.
	        int bwidth = (int)((imgWidth*DENSITY)/DEFAULT); 
			int bHeight = (int)((imgHeight*DENSITY)/DEFAULT);
			
			SDKLogger.d("DENSITY:["+DENSITY+"] imgWidth :"+ imgWidth +"| imgHeight: "+ imgHeight +"| bwidth: "+ bwidth +"| bHeight:"+ bHeight);
			
			
			// A zero result, which Bitmap.createScaledBitmap would reject, falls back to the
			// original size.
			if(bwidth == 0 ) {
				bwidth = imgWidth;
			}
			if(bHeight == 0){
				bHeight = imgHeight;
			}
			
			// Passing false for filter skips bilinear filtering when resizing.
			bitmap = Bitmap.createScaledBitmap(bitmap, bwidth, bHeight, false);
			
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		public Drawable setBackGroundBitmap(Context context, View view, String imgName) {
			
			Drawable draw = null;
	        try {
	        	// The ImageView branch never assigns draw, so it returns null, as does a failed
	        	// read in either branch.
	        	if( view instanceof ImageView){
	        		float DENSITY = context.getResources().getDisplayMetrics().density;
        			InputStream in = context.getAssets().open(imgName);
			        Bitmap bitmap = BitmapFactory.decodeStream(in);
			        in.close();
			        
			    	int imgWidth = bitmap.getWidth();
			    	int imgHeight = bitmap.getHeight();
			        int bwidth = (int)((imgWidth*DENSITY)/DEFAULT); 
					int bHeight = (int)((imgHeight*DENSITY)/DEFAULT);
					
					if(bwidth == 0 ) {
						bwidth = imgWidth;
					}
					if(bHeight == 0){
						bHeight = imgHeight;
					}
					// The view must already have layout params; only its size is set to the scaled
					// values, while the bitmap is set unscaled.
					view.getLayoutParams().width = bwidth;
					view.getLayoutParams().height = bHeight;
					
	        		 ((ImageView)view).setImageBitmap(bitmap);
	        		 // Needed so the changed width and height take effect.
	        		 view.requestLayout();
	        	}else{
	        		
	        		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
	        			draw = getBitmapDrawable(context, imgName);
			    		view.setBackgroundDrawable(draw);
		        	}else{
		        		draw = getBitmapDrawable(context, imgName);
		        		view.setBackground(draw);
		        	}
	        	}
	        	 
	        	
	        } catch (IOException e) {
	        	SDKLogger.e("setBackGroundBitmap",e);
	        }
	        return draw;
			
		}
	
}
