/*
 * Draws decoded video frames from a P2PDev onto the inherited texture view. attachCamera registers
 * this view as an AV listener after the superclass has attached, and deattachCamera unregisters it
 * before the superclass detaches; between the two, each updateVFrame call stores the bitmap and
 * paints it.
 */
package com.lorsatec.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

/**
 * The software-decode twin of TouchedTextureView: the frames the attached P2PDev decodes are drawn
 * into the texture. Gestures, zoom and PTZ are TouchedTextureView's.
 */
public class TouchedView extends TouchedTextureView implements IAVListener {

	private P2PDev mDevice;
	private final Rect mDstRect = new Rect();

	public TouchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void attachCamera(P2PDev camera, int sessionChannel) {
		super.attachCamera(camera, sessionChannel);
		mDevice = camera;
		camera.regAVListener(this);
	}

	@Override
	public void deattachCamera() {
		if (mDevice != null) {
			mDevice.unregAVListener(this);
			mDevice = null;
		}
		super.deattachCamera();
	}

	public Bitmap getLastFrame() {
		return bitmap;
	}

	@Override
	public void updateVFrame(Bitmap curBitmap, Object bufferInfo) {
		if (curBitmap == null)
			return;
		// The frame is stored before the canvas check, so getLastFrame returns it even when it
		// could not be drawn.
		bitmap = curBitmap;
		// lockCanvas() gives null until the texture is available.
		Canvas frameCanvas = lockCanvas();
		if (frameCanvas == null)
			return;
		mDstRect.set(0, 0, getWidth(), getHeight());
		frameCanvas.drawColor(Color.BLACK);
		// A null source rectangle draws the whole bitmap stretched to the view without keeping its
		// aspect ratio; the black fill first clears the previous frame.
		frameCanvas.drawBitmap(curBitmap, null, mDstRect, null);
		unlockCanvasAndPost(frameCanvas);
	}

	@Override
	public void updateAVInfo(int keyInfo, Object valueInfo, int fps1, int fps2) {
	}

	@Override
	public void updateAVInfo2(int keyInfo, Object valueInfo, int fps1, int fps2) {
	}
}
