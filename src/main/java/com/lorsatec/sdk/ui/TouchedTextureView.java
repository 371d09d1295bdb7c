/*
 * Turns one- and two-finger touches on a video TextureView into digital zoom, panning and pan/tilt
 * commands for an attached P2PDev. A single touch listener feeds every event to a scale detector
 * and a gesture detector, then runs a mode machine in mMode. A one-finger drag released on a
 * pan/tilt-capable device becomes up to two direction and step commands. A pinch builds a scale
 * and centre point, which performTransform turns into a view matrix. attachCamera must run before
 * any of this reaches a camera, and before the nested surface listener can hand it the rendering
 * Surface.
 */
package com.lorsatec.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.lorsatec.sdk.general.CountDownTimer;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_PTAction;

public class TouchedTextureView extends TextureView implements GestureDetector.OnGestureListener {
	
	private static final String TAG = "jsw-touchtexture";

	private boolean DEBUG = false;

	private int mSessionChannel = -1;

	Bitmap bitmap;
	Canvas canvas;
	Context context;
	private P2PDev mCamera;
	/**
	 * Set when a pan/tilt command goes out and cleared only by the timer in sendIOCtrl_PTAction,
	 * so drags released meanwhile send nothing.
	 */
	private boolean lockPT = false;
	
	// touch mode
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int ZOOM_MOVE = 3;
	/**
	 * NONE becomes DRAG on first touch, and any second finger makes it ZOOM. A later single touch
	 * while zoomed makes it ZOOM_MOVE, which returns to ZOOM on release. It goes back to NONE
	 * after a drag or a pinch ending at or below MIN_SCALE.
	 */
	private int mMode = NONE;
	// zoom
	private float mOldDistance;
	private final float MIN_SCALE = 1f;
	public Matrix mMatrix = new Matrix();
	private static final float IMAGE_DEVIDER = 30.0f;
	
	/**
	 * newScale follows the pinch live and is what performTransform draws; cScale is the scale
	 * committed when a finger lifts, and it divides pan offsets.
	 */
	float newScale = 1.0f;
	float cScale = 1.0f;
	/**
	 * Centre of the visible window in view pixels; zero until a second finger sets it.
	 */
	PointF cCenterPoint;
	PointF mStartPoint;
	ScaleGestureDetector mScaleDetector; 
	
	/**
	 * Both stay -1 unless the four-argument attachCamera sets them; onSingleTapUp sends them to
	 * the handler.
	 */
	private int QUAD_EVENT_CMD = -1;
	private int quadViewIndex = -1;
	private Handler handler;

	//用于手指滑动锁定（P/T）变量
	private EX_IOCTRL_PTAction 	mEX_IOCTRL_PTAction;
	public boolean enableGesture = true;
	GestureDetector mGestureDetector;
	
	public TouchedTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		mStartPoint = new PointF();
		cCenterPoint = new PointF(0, 0);
		
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(this);
		setLongClickable(true);
		setOnTouchListener(TouchListener);
	}
	
	/**
	 * Scale detection only switches to ZOOM; the scale value itself comes from calScale using the
	 * two pointers' distance.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
        	 mMode = ZOOM;
        	return true;
        }
    }
	
	private OnTouchListener TouchListener = new OnTouchListener() {
		
		final int MAX_HORIZON = 16;
		final int MAX_VERTICAL = 5;
		final int MOVE_DISTANCE = 100;
		float downX, upX;
		float downY, upY;
		
		public boolean onTouch(View view, MotionEvent event) {
			// Both detectors see every event before the switch, so long press, single tap and
			// scale begin can change state or fire alongside the mode handling below.
			mScaleDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
			switch( event.getAction() & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN:
				if( mMode == NONE ) {
					Log.d(TAG, "Drag mode");
					mMode = DRAG; 
				} else if( ZOOM == mMode )  {
					Log.d(TAG, "Zoom move mode");
					mMode = ZOOM_MOVE;
				}
				
				Log.d(TAG, "Start X=" + event.getX() + " Y=" + event.getY() );
				mStartPoint.set(event.getX(), event.getY());
				
				break;
				
			case MotionEvent.ACTION_UP:
				if( mCamera != null ) {
					// Offsets are measured in steps of one-sixteenth of the width and one-fifth of
					// the height. With a 1600-pixel width, a 350-pixel move is 350 / 100 = 3.5,
					// truncated to 3 steps.
					float distHorizon = ((mStartPoint.x - event.getX()) / ( getWidth() / MAX_HORIZON ) );
					float distVertical = ((mStartPoint.y - event.getY()) / ( getHeight() / MAX_VERTICAL) );
					
					int iDistHorizon = (int) Math.abs(distHorizon);
					int iDistVertical = (int) Math.abs(distVertical);
					
					if( mMode == DRAG ) {
						if( !enableGesture ) {
							mMode = NONE;
							break;
						}
						
						// Reads as (no advanced PTZ and no PTZ) or an OV-serial device; any of
						// these ends the drag without a command.
						if( !mCamera.getParam().isSupportPTZ_Advanced() && !mCamera.getParam().isSupportPTZ() || mCamera.isOvSerial() ) {
							Log.d(TAG, "Wrong device Type");
							mMode = NONE;
							break;
						}
						
						Log.d(TAG, "Move camera ");
						float diffX = ( mStartPoint.x - event.getX() );
						float diffY = ( mStartPoint.y - event.getY() );
						
						Log.d(TAG, "DiffX=" + diffX );
						Log.d(TAG, "DiffY=" + diffY );
						
						try {
							// PT action codes: 3/4 horizontal, 1/2 vertical, -1 for no movement
							int directionHorizon = -1;
							int directionVertical = -1;
							// Each axis is sent only past 100 pixels. For example, diffX = 350
							// sends code 4 with 3 steps, while diffY = -50 leaves the vertical
							// code at -1.
							if( Math.abs(diffX) > MOVE_DISTANCE ) {
								directionHorizon = ( diffX < 0 ) ? 3 : 4;
							}
							if( Math.abs(diffY) > MOVE_DISTANCE ) {
								directionVertical = ( diffY < 0 ) ? 1 : 2;
							}
							sendIOCtrl_PTAction(directionHorizon, iDistHorizon, directionVertical, iDistVertical);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						mMode = NONE;
					} else if( mMode == ZOOM_MOVE ) {
						float diffX = ( mStartPoint.x - event.getX() );
						float diffY = ( mStartPoint.y - event.getY() );
						changeCenterPoint( diffX, diffY );
						Log.d(TAG, "Zoom Move New Center x=" + cCenterPoint.x + " y= " + cCenterPoint.y );
						performTransform();
						mMode = ZOOM;
						Log.d(TAG, "Finish zoom move" );
					}
				}
				
				break;
				
			// The second finger's midpoint becomes the centre when unzoomed. When zoomed, the
			// centre instead shifts by the midpoint's offset from the view centre, scaled down by
			// cScale. The distance stored here is the baseline for calScale.
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.d(TAG, "Motion Pointer downP");
				mMode = ZOOM;
				mStartPoint.set(event.getX(), event.getY());
				PointF newMidPoint = new PointF(0, 0);
				culcMidPoint(newMidPoint, event);
				if( cScale == 1 ) {
					cCenterPoint.set(newMidPoint.x, newMidPoint.y);
				} else {
					Log.d(TAG, "Old Center x=" +  cCenterPoint.x + " y= " + cCenterPoint.y );
					Log.d(TAG, "MidPoint x=" +  newMidPoint.x + " y= " + newMidPoint.y );
					Log.d(TAG, "Width=" +  getWidth() + " Height= " + getHeight() );
					changeCenterPoint( newMidPoint.x - getWidth() /2 , newMidPoint.y - getHeight() /2 );
				}
				Log.d(TAG, "New Center x=" +  cCenterPoint.x + " y= " + cCenterPoint.y );
				mOldDistance = culcDistance(event);
				performTransform();
				break;
				
			case MotionEvent.ACTION_POINTER_UP:
				Log.d(TAG, "Mointion Pointer up");
				// Commits the pinch. A result of exactly 1 resets the matrix and mode, because
				// calScale never goes below 1.
				if( ZOOM == mMode ) {
					calScale(event, mOldDistance);
					
					if( newScale > MIN_SCALE ) {
						cScale = newScale;
					} else {
						mMode = NONE;
						resetView();
					}
					
					performTransform();
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if( mMode == DRAG ) {
					// dragging is handled on ACTION_UP
				} else {
					if( ZOOM == mMode )  {
						calScale(event, mOldDistance);
						performTransform();
					} else if( ZOOM_MOVE == mMode ) {
						// Panning waits for a move of one-thirtieth of the view. For example, a
						// 900-pixel width needs more than 30 pixels.
						float iWidth = getWidth() / IMAGE_DEVIDER;
						float iHeight = getHeight() / IMAGE_DEVIDER;


						float diffX = ( mStartPoint.x - event.getX() );
						float diffY = ( mStartPoint.y - event.getY() );
						if( Math.abs(diffX) > iWidth || Math.abs(diffY) > iHeight ) {
							changeCenterPoint( diffX, diffY );
							// The start point moves with each applied step, so later steps add
							// only the new movement.
							mStartPoint.set(event.getX(), event.getY());
							Log.d(TAG, "Zoom Move New Center x=" +  cCenterPoint.x + " y= " + cCenterPoint.y );
							performTransform();
						}
					}
				}
				break;
			}
			
			return true;
		}

	};

	/**
	 * Passes the TextureView's surface to the attached camera; the view's camera must be attached
	 * before the surface becomes available, or the surface is never handed over.
	 */
	public static class TouchedSurfaceTextureListener implements SurfaceTextureListener {
		public String TAG = TouchedSurfaceTextureListener.class.getSimpleName();
		public boolean DEBUG = false;
		private TouchedTextureView mView;
		
		public TouchedSurfaceTextureListener(TouchedTextureView view) {
			if ( DEBUG ) Log.d(TAG, "TouchedSurfaceTextureListener(): " + view);
			mView = view;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			if ( DEBUG ) Log.d(TAG, "onSurfaceTextureAvailable(): " + width + "x" + height + " @ " + surface);
			if ( mView.mCamera == null ) {
				Log.w(TAG, "Lost P2PDev target!");
				return;
			}
			mView.mCamera.setSurface(new Surface(surface));
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			if ( DEBUG ) Log.d(TAG, "onSurfaceTextureDestroyed(): " + surface);
			// Returning false tells TextureView not to release the SurfaceTexture itself.
			return false;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			if ( DEBUG ) Log.d(TAG, "onSurfaceTextureSizeChanged(): " + width + "x" + height + " @ " + surface);
			if ( mView.mCamera == null ) {
				Log.w(TAG, "Lost P2PDev target!");
				return;
			}
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			if ( DEBUG ) Log.d(TAG, "onSurfaceTextureUpdated(): " + surface);
		}

	} /* end class TouchedSurfaceTextureListener */
		
	/**
	 * Used for a full-screen view: keeps the session channel and builds the pan/tilt helper, with
	 * no tap handler.
	 */
	public void attachCamera(P2PDev camera, int sessionChannel) {
		mCamera = camera;
		mSessionChannel = sessionChannel;
		mEX_IOCTRL_PTAction = new EX_IOCTRL_PTAction(camera);
	}
	
	/**
	 * Used for a tile in a multi-view grid: single taps are reported through the handler with this
	 * command and tile index.
	 */
	public void attachCamera(P2PDev camera, Handler hd, int eVENT_CMD, int subViewIndex) {
		setOnTouchListener(TouchListener);
		mCamera = camera;
		handler = hd;
		QUAD_EVENT_CMD = eVENT_CMD;
		quadViewIndex = subViewIndex;
		mEX_IOCTRL_PTAction = new EX_IOCTRL_PTAction(camera);
	}	
	
	/**
	 * Does nothing when no camera is attached; zoom state and the matrix are left as they are.
	 */
	public void deattachCamera() {
		if ( mCamera != null ) {
			mSessionChannel = -1;
			mCamera = null;
			canvas = null;
			bitmap = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
    private float culcDistance(MotionEvent event) {
    	float x = event.getX(0) - event.getX(1);
    	float y = event.getY(0) - event.getY(1);
    	return (float) Math.sqrt( x * x + y * y );
    }
    
    private void culcMidPoint(PointF point, MotionEvent event) {
    	point.set( (event.getX(0) + event.getX(1) ) / 2, (event.getY(0) + event.getY(1) ) / 2);
    }
   
    /**
     * The scale is relative to the committed cScale, not to the last frame. For example, cScale 1
     * with distance going from 200 to 300 gives 1.5. Changes within 10% of the previous newScale
     * are ignored to stop jitter.
     */
    private void calScale (MotionEvent event, float oldDistance) {
    	if( event.getPointerCount() < 2 )
    		return;
    	
    	float newDistance = culcDistance(event);
    	float oldScale = newScale;
    	newScale = cScale * (newDistance / oldDistance);
    	
    	if( newScale / oldScale < 1.1 && newScale / oldScale > 0.9 ) {
    		newScale = oldScale;
    	}
    	
    	if( newScale < 1.0 ) {
    		newScale = 1.0f;
    	}
    	
    	Log.d(TAG, "newScale =" +  newScale );
    }
    
    /**
     * Moves the centre by a screen offset divided by cScale, then clamps it so a window of
     * size/cScale stays inside the view. For example, width 1000 and cScale 2 give a half window
     * of 250, so a centre of 300 moved by -200 becomes 200 and is clamped to 250.
     */
    private void changeCenterPoint( float chageX, float changeY ) {
    	float changeCenterX = cCenterPoint.x + chageX / cScale;
    	float changeCenterY = cCenterPoint.y + changeY /  cScale;
    	
    	float diffX = getWidth() / cScale /2;
    	float diffY = getHeight() / cScale /2;
    	
    	if( changeCenterX - diffX < 0) {
    		changeCenterX = diffX;
    	}
    	
    	if( changeCenterX + diffX > getWidth() ) {
    		changeCenterX = getWidth() - diffX;
    	}
    	
    	if( changeCenterY - diffY < 0) {
    		changeCenterY = diffY;
    	}
    	
    	if( changeCenterY + diffY > getHeight() ) {
    		changeCenterY = getHeight() - diffY;
    	}
    	
    	cCenterPoint.set(changeCenterX, changeCenterY);
    }
    
    /**
     * Builds the top-left corner of a window of width/newScale around the centre and keeps it
     * inside the view. For example, width 1000, newScale 2 and centre 700 give beginX 450. At
     * scale 1 or below it returns without touching the matrix.
     */
    private void performTransform() {
    	if( newScale <= 1 ) return;
    	
    	float diffX = getWidth() / newScale /2;
    	float diffY = getHeight() / newScale /2;
    	
    	float beginX = cCenterPoint.x - diffX;
    	float beginY = cCenterPoint.y - diffY;
    	
    	if( beginX < 0 ) {
    		beginX = 0;
    	} else {
    		if( (beginX + diffX * 2 ) > getWidth() ) {
    			beginX = getWidth() - ( diffX * 2 );
    		}
    	}
    	
    	 if( beginY < 0 ) {
    		 beginY = 0;
    	 } else {
    		 if( (beginY + diffY * 2 ) > getHeight() ) {
    			 beginY = getHeight() - ( diffY * 2 );
    		 }
    	 }
    	 
    	 Log.d(TAG, "Begin Point x = " + beginX + " y=" + beginY);
    	
    	 // Shifting by the corner first and then scaling maps x to (x - 450) * 2 in the example
    	 // above, so the window fills the view.
    	 mMatrix.setTranslate(beginX * -1, beginY * -1);
    	 mMatrix.postScale(newScale, newScale);
    	 
    	 setTransform(mMatrix);
    }
    
    
	/**
	 * The centre of 0,0 makes the next pinch from scale 1 take its centre from the finger
	 * midpoint.
	 */
	public void resetView() {
		Log.d(TAG, "Reset View");
    	cScale = 1.0f;
    	newScale = 1.0f;
    	cCenterPoint.set(0 , 0);

		mMatrix.setScale(1f, 1f);
		mMatrix.postTranslate(0, 0);
		setTransform(mMatrix);
	}
	
    @Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
    
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}
	
	/**
	 * Long press, which can be turned off with setLongClickToCenterEnable, asks the pan/tilt
	 * helper to centre on the pressed point relative to the view size.
	 */
	@SuppressLint("ShowToast")
	@Override
	public void onLongPress(MotionEvent event) {
		DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER, "onLongPress", "TouchedView", "LongClickToCenter");
		if ( mEX_IOCTRL_PTAction != null ) {
			mEX_IOCTRL_PTAction.LongClickToCenter( event.getX(), event.getY(), getWidth(), getHeight() );
		}
	}
	
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent arg0) {}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Sends the command code, the tile index as arg1, 1 as arg2 and the camera as obj, and
		// consumes the tap only when a handler exists.
		if (handler != null) {
			Message msg = handler.obtainMessage(QUAD_EVENT_CMD, quadViewIndex, 1, mCamera);
			msg.sendToTarget();
			return true;
		}
		return false;
	}
	
	/**
	 * Horizontal and vertical moves go out as separate commands, and P-frame dropping is turned on
	 * while they run. The lock is set even when no camera is attached, so the timer always runs to
	 * clear it.
	 */
	private void sendIOCtrl_PTAction(int directionHorizon, int distanceHorizon, int directionVertical, int distanceVertical ){
		if ( lockPT ) {
			Log.e("lock PT", "PT is lock");
			return;
		}
		lockPT = true;
		// Captured before the timer so that detaching or replacing mCamera in the meantime cannot
		// change which device is reset.
		final P2PDev lockedCamera = mCamera;
		if ( mCamera != null ) {
			mCamera.setNeedDropPFrame(true);
			if( directionHorizon != -1 ) {
				mEX_IOCTRL_PTAction.sendIOCtrl_PTAction(directionHorizon ,distanceHorizon );
			}
			
			if( directionVertical != -1 ) {
				mEX_IOCTRL_PTAction.sendIOCtrl_PTAction(directionVertical ,distanceVertical );
			}
		}
		CountDownTimer countDownTimer = new CountDownTimer(200, 200) {
			
			@Override
			public void onTick(long arg0) {}
			
			@Override
			public void onFinish() {
				// The lock is always released, and the camera that was locked stops dropping P-frames.
				Log.e("lock PT", "PT is unlock");
				lockPT = false;
				if ( lockedCamera != null ) {
					lockedCamera.setNeedDropPFrame(false);
				}
			}
		};
		countDownTimer.start();
	}
	
	/**
	 * Turns long-press detection in the gesture detector on or off, and with it the long-press
	 * centring in onLongPress.
	 */
	public void setLongClickToCenterEnable( boolean mEnable ) {
		DebugName.Debug(DebugName.LONG_CLICK_TO_CENTER, "setLongClickToCenterEnable", "TouchedView", "mEnable=" + mEnable);
		mGestureDetector.setIsLongpressEnabled(mEnable);
	}
}
