/*
 * Holds one animation frame bitmap together with a reusable rectangle for where that frame is
 * drawn. calculateSparkArea fills the rectangle with a box around a touch point that reaches the
 * farthest screen edges, and getBounds returns the same object, so callers see later results
 * through references they already hold.
 */
package com.dravilix.electricsparks.wallpaper;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class Spark {
	
	public Bitmap bmp;
	private RectF bounds = new RectF();
	public float xCenter;
	public float yCenter;
	private int width;
	private int height;

	public Spark(Bitmap bitmap, int screenWidth, int screenheight) {
		bmp = bitmap;
		// These record the bitmap's pixel size at construction; setBitmap does not update them.
		setHeight(bitmap.getHeight());
		setWidth(bitmap.getWidth());
	}

	public void setBitmap(Bitmap bitmap) {
		bmp = bitmap;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	//calculate the bounding area of the spark around the touch point
	public RectF calculateSparkArea(float touchX, float touchY, float screenWidth, float screenHeight, int index) {
		int padding = 0;
		// Each half size is the larger distance from the touch to a side, so the box always
		// reaches at least the farther edge.
		float halfWidth = Math.max(screenWidth - touchX, touchX);
		float halfHeight = Math.max(screenHeight - touchY, touchY);
		
		float diffWidth = (screenWidth / 2) - halfWidth;
		float diffHeight = (screenHeight / 2) - halfHeight;
		
		if (diffWidth < 0) diffWidth *= -1;
		if (diffHeight < 0) diffHeight *= -1;
		
		float diffInPerW = (diffWidth / screenWidth)*100;
		float diffInPerH = (diffHeight / screenHeight)*100;
		 
		// check if touch point is more near to Horizontal
		if (diffInPerW >= diffInPerH) {
			// Example on a 1080x1920 screen with a touch at the center: half sizes are 540 and
			// 960, both diffs are 0, so this branch runs and halfHeight becomes
			// 540/(1080/1920)=960, giving the box 0,0,1080,1920.
			if (screenHeight > screenWidth) 
				halfHeight = (halfWidth / (screenWidth/screenHeight));
			else 
				halfHeight = (halfWidth / (screenHeight/screenWidth));
		} else { // check if touch point is more near to Vertical
			halfWidth = (halfHeight / (screenHeight/screenWidth));
		}
		
		float left = touchX - halfWidth;
		float top = touchY - halfHeight;
		
		float right = touchX + halfWidth;
		float bottom = touchY + halfHeight;
		// padding is 0, so the box is unchanged; a positive value would inset every side.
		bounds.set(padding+left, padding+top, right-padding, bottom-padding);
		
		return bounds;
	}

	public RectF getBounds() {
		return bounds;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
