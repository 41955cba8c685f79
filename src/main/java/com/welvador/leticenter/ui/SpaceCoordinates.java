/*
 * Holds the four corner points of a rectangle as given and derives its size. Height comes from the
 * left edge and width from the top edge, so both assume an axis-aligned rectangle with y growing
 * downward.
 */
package com.welvador.leticenter.ui;

import android.graphics.Point;

public class SpaceCoordinates {
	private Point mBottomLeft;
	private Point mBottomRight;
	private Point mTopLeft;
	private Point mTopRight;

	public SpaceCoordinates(Point bottomLeft, Point bottomRight, Point topLeft,
			Point topRight) {
		mBottomLeft = bottomLeft;
		mBottomRight = bottomRight;
		mTopLeft = topLeft;
		mTopRight = topRight;
	}

	/**
	 * @return the mBottomLeft
	 */
	public Point getBottomLeft() {
		return mBottomLeft;
	}

	/**
	 * @return the mBottomRight
	 */
	public Point getBottomRight() {
		return mBottomRight;
	}

	/**
	 * @return the mTopLeft
	 */
	public Point getTopLeft() {
		return mTopLeft;
	}

	/**
	 * @return the mTopRight
	 */
	public Point getTopRight() {
		return mTopRight;
	}

	public int getHeight() {
		// Positive when the bottom corner lies below the top one in screen space, e.g. top-left y
		// 10 and bottom-left y 110 give 100.
		return mBottomLeft.y - mTopLeft.y;
	}

	public int getWidth() {
		// Uses only the top edge, e.g. top-left x 20 and top-right x 70 give 50.
		return mTopRight.x - mTopLeft.x;
	}
}
