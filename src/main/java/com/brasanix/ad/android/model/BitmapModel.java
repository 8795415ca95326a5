/*
 * Holds the size that BitmapUtil works out for an ad picture in a screen slot; both values stay 0
 * until set.
 */
package com.brasanix.ad.android.model;

/**
 * A width and height in pixels.
 */
public class BitmapModel extends BaseModel {

	private static final long serialVersionUID = -8209915862174418305L;

	private int width;
	private int height;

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
