/*
 * Holds one panel image with its pixel size, a screen rectangle where it is drawn, and the same
 * rectangle in OpenGL coordinates. It also keeps links to a previous and next panel so callers can
 * chain panels. Setting a draw location, either directly or by aligning inside a SpaceCoordinates
 * area, recomputes the OpenGL rectangle by mapping screen pixels onto the -1..1 range with the
 * ratio constants.
 */
package com.welvador.leticenter.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welvador.leticenter.Application;

public class DrawablePanel {

  // Constants
  public static final int   SPACE_ALIGNMENT_MIDDLE      = 1;
  public static final int   SPACE_ALIGNMENT_TOPLEFT     = 2;
  public static final int   SPACE_ALIGNMENT_BOTTOMRIGHT = 3;

  // number of pixels in the current screen dimensions
  public static final int   SCREEN_W                    =
                                                            Application.getInstance()
                                                                .getDisplayHeight();
  /**
   * Both screen constants are read once, when the class is first loaded, from Application's
   * display size, so they do not change on later rotation.
   */
  public static final int   SCREEN_H                    =
                                                            Application.getInstance()
                                                                .getDisplayWidth();

  // translation ratios (screen X <-> OpenGL X, ...)
  // opengl width ranges from -1 to 1 for the current screen width SCREEN_W
  public static final float GL_W_SCREEN_W_RATIO         = 2.0f / SCREEN_W;

  /**
   * With these ratios a screen distance d maps to d * 2 / size in GL units: 640 pixels on a
   * 1280-pixel axis spans 1.0, half the GL range.
   */
  public static final float GL_H_SCREEN_H_RATIO         = 2.0f / SCREEN_H;

  // Fields
  private Bitmap            mPanelBitmap;
  /**
   * These start as the bitmap's size and change only through the setters; recycle leaves them as
   * they are.
   */
  private int               mWidth;
  private int               mHeight;
  /**
   * The links are set only through the setters; this class never links panels itself.
   */
  private DrawablePanel     mPrevPanel;
  private DrawablePanel     mNextPanel;
  /**
   * Null until a draw location is set; mRectF is derived from it and stays null until then.
   */
  private Rect              mRectD;
  private RectF             mRectF;
  private String            mName;

  // Initializers, destructors
  public DrawablePanel(Bitmap panelBitmap, String name) {
    mPanelBitmap = panelBitmap;
    mName = name;
    mWidth = mPanelBitmap.getWidth();
    mHeight = mPanelBitmap.getHeight();
  }

  // Methods
  public void recycle() {
    // Frees the bitmap's pixels and drops the reference, so getPanelBitmap returns null
    // afterwards; a second call does nothing.
    if (mPanelBitmap != null) {
      mPanelBitmap.recycle();
      mPanelBitmap = null;
    }
  }

  public Bitmap getPanelBitmap() {
    return mPanelBitmap;
  }

  public void setPanelBitmap(Bitmap panelBitmap) {
    mPanelBitmap = panelBitmap;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setNextPanel(DrawablePanel nextPanel) {
    mNextPanel = nextPanel;
  }

  public void setPrevPanel(DrawablePanel prevPanel) {
    mPrevPanel = prevPanel;
  }

  public DrawablePanel getNextPanel() {
    return mNextPanel;
  }

  public DrawablePanel getPrevPanel() {
    return mPrevPanel;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }

  public void setWidth(int width) {
    mWidth = width;
  }

  public void setHeight(int height) {
    mHeight = height;
  }

  public Rect getDrawLocation() {
    return mRectD;
  }

  public RectF getOGLDrawLocation() {
    return mRectF;
  }

  private void setOGLDrawLocation() {
    if (mRectD != null) {
      mRectF = screenToGL(mRectD);
    }
  }

  public float getOGLWidth() {
    return mWidth * GL_W_SCREEN_W_RATIO;
  }

  public float getOGLHeight() {
    return mHeight * GL_H_SCREEN_H_RATIO;
  }

  public void setDrawLocation(Rect rectD) {
    mRectD = rectD;
    setOGLDrawLocation();
  }

  /**
   * Places the panel inside the given space after clamping its size to the screen constants.
   * MIDDLE centers on each axis where the panel is smaller than the space, otherwise it starts at
   * the space's top-left. A 600-wide panel in an 800-wide space starting at x = 100 gets left 200
   * and right 800; integer division drops odd remainders. TOPLEFT anchors the top-left corner and
   * BOTTOMRIGHT the bottom-right corner. Any other alignment value keeps the previous rectangle.
   */
  public void setDrawLocation(SpaceCoordinates spaceCoordinates, int spaceAlignment) {
    Point spaceTopLeft = spaceCoordinates.getTopLeft();
    Point spaceBottomRight = spaceCoordinates.getBottomRight();
    int spaceW = spaceCoordinates.getWidth();
    int spaceH = spaceCoordinates.getHeight();
    int width = (mWidth > SCREEN_W) ? SCREEN_W : mWidth;
    int height = (mHeight > SCREEN_H) ? SCREEN_H : mHeight;

    switch (spaceAlignment) {
      case SPACE_ALIGNMENT_MIDDLE: {
        int left = spaceTopLeft.x + ((width < spaceW) ? (spaceW - width) / 2 : 0);
        int top = spaceTopLeft.y + ((height < spaceH) ? (spaceH - height) / 2 : 0);

        int right = left + width;
        int bottom = top + height;
        mRectD = new Rect(left, top, right, bottom);
        break;
      }
      case SPACE_ALIGNMENT_TOPLEFT: {
        int left = spaceTopLeft.x;
        int top = spaceTopLeft.y;
        int right = left + width;
        int bottom = top + height;
        mRectD = new Rect(left, top, right, bottom);
        break;
      }
      case SPACE_ALIGNMENT_BOTTOMRIGHT: {
        int left = spaceBottomRight.x - width;
        int top = spaceBottomRight.y - height;
        int right = spaceBottomRight.x;
        int bottom = spaceBottomRight.y;
        mRectD = new Rect(left, top, right, bottom);
        break;
      }
    }

    setOGLDrawLocation();
  }

  /**
   * Screen y grows downward while GL y grows upward, so y is subtracted from 1: pixel row 0
   * becomes 1.0 and row SCREEN_H becomes -1.0. x runs from -1.0 at pixel 0 to 1.0 at SCREEN_W.
   */
  private RectF screenToGL(Rect rectD) {
    float left = -1.0f + rectD.left * GL_W_SCREEN_W_RATIO;
    float top = 1.0f - rectD.top * GL_H_SCREEN_H_RATIO;
    float right = -1.0f + rectD.right * GL_W_SCREEN_W_RATIO;
    float bottom = 1.0f - rectD.bottom * GL_H_SCREEN_H_RATIO;
    return new RectF(left, top, right, bottom);
  }

}
