package com.welvador.leticenter.ui.ogl2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.ui.DrawablePanel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0 view of the reader's panels: each link of a DrawablePanel chain is drawn as a
 * texture at its OGL draw location, and doAnimation slides the view from the chain's head to the
 * next link.
 */
public class MyGLSurfaceView extends GLSurfaceView {

	private static final long ANIMATION_MS = 600;

	private static final String VERTEX_SHADER =
			"attribute vec2 aPos; attribute vec2 aTex; uniform vec2 uOffset; varying vec2 vTex;"
			+ "void main() { gl_Position = vec4(aPos + uOffset, 0.0, 1.0); vTex = aTex; }";
	private static final String FRAGMENT_SHADER =
			"precision mediump float; varying vec2 vTex; uniform sampler2D uTex;"
			+ "void main() { gl_FragColor = texture2D(uTex, vTex); }";

	private final PanelRenderer mRenderer = new PanelRenderer();
	private DrawablePanel mHead;
	private volatile long mAnimationStart = -1;

	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the device runs OpenGL ES 2.0. */
	public static boolean checkGL20Support() {
		ActivityManager am = (ActivityManager) Application.getInstance().getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info != null && info.reqGlEsVersion >= 0x20000;
	}

	public void init() {
		setEGLContextClientVersion(2);
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/** Shows the chain head -> getNextPanel() ..., releasing the previous chain's bitmaps. */
	public void setPanelImage(DrawablePanel head) {
		final DrawablePanel old = mHead;
		mHead = head;
		mAnimationStart = -1;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.load(mHead);
				recycleChain(old);
			}
		});
		requestRender();
	}

	/** Starts the slide from the head to the next link; isAnimating is true before this returns. */
	public void doAnimation() {
		mAnimationStart = SystemClock.uptimeMillis();
		requestRender();
	}

	/** Time-based, so it clears even when no frame is drawn. */
	public boolean isAnimating() {
		return mAnimationStart >= 0 && SystemClock.uptimeMillis() - mAnimationStart < ANIMATION_MS;
	}

	public void destroy() {
		recycleChain(mHead);
		mHead = null;
	}

	private static void recycleChain(DrawablePanel panel) {
		for (DrawablePanel p = panel; p != null; p = p.getNextPanel()) {
			p.recycle();
		}
	}

	/** The slide's offset in GL units: from 0 at the head to the next link's place at the end. */
	private float[] currentOffset() {
		DrawablePanel head = mHead;
		if (mAnimationStart < 0 || head == null || head.getNextPanel() == null
				|| head.getOGLDrawLocation() == null || head.getNextPanel().getOGLDrawLocation() == null) {
			return new float[] {0, 0};
		}
		float t = Math.min(1f, (SystemClock.uptimeMillis() - mAnimationStart) / (float) ANIMATION_MS);
		RectF from = head.getOGLDrawLocation();
		RectF to = head.getNextPanel().getOGLDrawLocation();
		return new float[] {(from.centerX() - to.centerX()) * t, (from.centerY() - to.centerY()) * t};
	}

	private class PanelRenderer implements GLSurfaceView.Renderer {
		private int mProgram;
		private final List<int[]> mTextures = new ArrayList<int[]>();
		private final List<FloatBuffer> mQuads = new ArrayList<FloatBuffer>();

		void load(DrawablePanel head) {
			for (int[] texture : mTextures) {
				GLES20.glDeleteTextures(1, texture, 0);
			}
			mTextures.clear();
			mQuads.clear();
			for (DrawablePanel p = head; p != null; p = p.getNextPanel()) {
				Bitmap bitmap = p.getPanelBitmap();
				RectF r = p.getOGLDrawLocation();
				if (bitmap == null || bitmap.isRecycled() || r == null) {
					continue;
				}
				int[] texture = new int[1];
				GLES20.glGenTextures(1, texture, 0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
				mTextures.add(texture);
				// x, y, s, t for a triangle strip: top-left, bottom-left, top-right, bottom-right
				float[] quad = {r.left, r.top, 0, 0, r.left, r.bottom, 0, 1,
						r.right, r.top, 1, 0, r.right, r.bottom, 1, 1};
				FloatBuffer buffer = ByteBuffer.allocateDirect(quad.length * 4)
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
				buffer.put(quad).position(0);
				mQuads.add(buffer);
			}
		}

		@Override
		public void onSurfaceCreated(GL10 unused, EGLConfig config) {
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			mProgram = GLES20.glCreateProgram();
			GLES20.glAttachShader(mProgram, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
			GLES20.glAttachShader(mProgram, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
			GLES20.glLinkProgram(mProgram);
			load(mHead);
		}

		@Override
		public void onSurfaceChanged(GL10 unused, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
		}

		@Override
		public void onDrawFrame(GL10 unused) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glUseProgram(mProgram);
			int aPos = GLES20.glGetAttribLocation(mProgram, "aPos");
			int aTex = GLES20.glGetAttribLocation(mProgram, "aTex");
			float[] offset = currentOffset();
			GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uOffset"), offset[0], offset[1]);
			for (int i = 0; i < mQuads.size(); i++) {
				FloatBuffer quad = mQuads.get(i);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures.get(i)[0]);
				quad.position(0);
				GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, quad);
				GLES20.glEnableVertexAttribArray(aPos);
				quad.position(2);
				GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, quad);
				GLES20.glEnableVertexAttribArray(aTex);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			}
			if (isAnimating()) {
				requestRender();
			}
		}

		private int compile(int type, String source) {
			int shader = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			return shader;
		}
	}
}
