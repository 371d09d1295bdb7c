/*
 * Displays 360-degree video in a TextureView by driving the AVS360 native renderer and the
 * WindowLayoutLib view layout from a render loop. startRendering creates a RenderThread whose
 * Handler dispatches surface setup, vsync-paced draws, scroll input and GL cleanup. Each draw
 * applies fling and zoom decay to latitude, longitude and fov, writes them into the shared
 * layoutData array, and feeds either byte planes or a decoder texture to the native library. Touch
 * input on the UI thread updates the same speed, direction, ratio and window fields that the
 * render side reads each frame.
 */
package com.GARTANEX.Avisonic.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.GARTANEX.Avisonic.AVS360LIB;
import com.GARTANEX.Avisonic.WindowLayoutLib;
import com.GARTANEX.Avisonic.PlayerModes;
import com.GARTANEX.Avisonic.gl.EglCore;
import com.GARTANEX.Avisonic.gl.GlTextureFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// TextureView that renders 360 video through the AVS360 native library.
public class SphericalVideoPlayer extends TextureView implements GestureDetector.OnGestureListener {

    /**
     * Carries GestureDetector scroll distances as a message payload to the render handler.
     */
    private class ScrollOffset {
        float scrollX, scrollY;
        ScrollOffset(float _x, float _y) { scrollX = _x; scrollY = _y; }
    }

    private static final String TAG = SphericalVideoPlayer.class.getSimpleName();
    /**
     * Source frame size passed to AVS360_InitialGL; the view size is passed separately.
     */
    private static int DEFAULT_WIDTH = 1920;
    private static int DEFAULT_HEIGHT = 1080;
    private Handler callbackHandler;
    /**
     * The what and arg1 of the message sent to tapHandler on a single tap, set by setTapListener.
     */
    private int tapWhat = -1;
    private int tapArg1 = -1;
    private RenderThread renderThread;
    private int inputMode   = PlayerModes.DEFAULT_INPUT_MODE;
    private int inputStreamMode = PlayerModes.DEFAULT_INPUT_STREAM_MODE;
    private int outputMode = PlayerModes.DEFAULT_OUTPUT_MODE;
    /**
     * layoutData is sized as GetLayoutSize() times this count; every WindowLayoutLib call passes
     * windowsMode % 2 as its layout selector, which is -1 for a negative mode.
     */
    private int tileCount = 2;
    private int windowsMode = 0;
    private int windowIndex = 0;
    private int viewWidth;
    private int viewHeight;
    /**
     * Null until initGl runs when the surface becomes available.
     */
    private byte[] layoutData = null;
    private byte[] bufferMode0;
    private byte[] primaryPlane;
    private byte[] secondaryPlaneU;
    private byte[] secondaryPlaneV;
    private byte[] extraPlaneA;
    private byte[] extraPlaneB;
    private byte[] extraPlaneC;
    private byte[] extraPlaneD;
    private byte[] extraPlaneE;
    private byte[] extraPlaneF;
    private byte[] extraPlaneG;
    private byte[] parameterBytes;
    private int tapCount = 0;
    /**
     * Positions of up to five pointers from the previous touch event; pointers beyond five are
     * ignored.
     */
    private float[] lastX = new float[5];
    private float[] lastY = new float[5];
    private float longitude;
    private float latitude = 90f;
    /**
     * Divisor shared by fling and zoom: each frame removes 1/20 of the remaining speed and moves
     * ratio 1/20 of the way back toward 1.
     */
    private float decayFactor =20.0f;
    private long lastFrameTime = System.nanoTime();
    /**
     * Pending pinch zoom factor; values between 0.99 and 1.01 mean no zoom is running. It starts
     * at 3, so for about 104 frames after GL setup the view zooms in from the layout's initial
     * fov.
     */
    private float ratio = 3.0f;
    private float ratioStep = 2.0f;
    /**
     * Amount added to the view angles per frame along dirX/dirY, written by touch and scroll input
     * and decayed by applyFling.
     */
    private float speed = 0.0f;
    private float step = 1.0f;
    private float dirX = 0.0f;
    private float dirY = 0.0f;
    private byte[] bufferMode1;
    private float fov = 60.0f;
    /**
     * Set by setTapListener; while null, single taps are not consumed.
     */
    private Handler tapHandler;
    private GestureDetector gestureDetector;

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Sends the what and arg1 from setTapListener, with arg2 fixed at 1.
        if(tapHandler != null) {
            tapHandler.obtainMessage(tapWhat, tapArg1, 1).sendToTarget();
            return true;
        }
        else
            return false;
    }

    /**
     * Message codes for the render handler; MSG_SURFACE_AVAILABLE is also the what sent back to
     * callbackHandler once GL setup completes.
     */
    private static final int MSG_SURFACE_AVAILABLE = 0x01;
    private static final int MSG_DRAW = 0x02;
    private static final int MSG_REDRAW = 0x03;
    private static final int MSG_CLEANUP = 0x04;
    private static final int MSG_SCROLL = 0x05;

    public RenderThread getRenderThread() {
        return renderThread;
    }

    /**
     * Its handler is built on callbackHandler's looper in start, so every message below runs on
     * that handler's thread, whose Choreographer also paces the draws.
     */
    public class RenderThread extends HandlerThread {

        /**
         * Turns each vsync into a MSG_DRAW; drawFrame re-posts the callback, so the loop starts
         * with onSurfaceAvailable's first post and stops when drawFrame returns early without a GL
         * context.
         */
        private class VsyncCallback implements Choreographer.FrameCallback {

            @Override
            public void doFrame(long frameTimeNanos) {
                handler.sendEmptyMessage(MSG_DRAW);
            }
        }

        private Choreographer.FrameCallback frameCallback = new VsyncCallback();
        private EglCore eglCore;
        /**
         * redrawPending and scrollPending are set by frame-available and scroll messages and
         * cleared after each swap in drawFrame.
         */
        private boolean redrawPending;
        private boolean scrollPending;
        /**
         * -1 means no decoder texture has been created.
         */
        private int textureId = -1;
        private SurfaceTexture surfaceTexture;
        private Handler handler;

        public RenderThread(String name) {
            super(name);
            eglCore = new EglCore();
        }

        @Override
        public synchronized void start() {
            super.start();
            // Because the handler uses callbackHandler's looper, callbackHandler must be non-null
            // before start; startRendering assigns it first.
            handler = new Handler(callbackHandler.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SURFACE_AVAILABLE: {
                            onSurfaceAvailable((SurfaceTexture) msg.obj, msg.arg1, msg.arg2);
                            break;
                        }
                        case MSG_DRAW: {
                            drawFrame();
                            break;
                        }
                        case MSG_REDRAW: {
                            requestRedraw();
                            break;
                        }
                        case MSG_CLEANUP: {
                            releaseGl();
                            break;
                        }
                        case MSG_SCROLL: {
                            handleScroll((ScrollOffset)msg.obj);
                            break;
                        }
                    }
                }
            };
        }

        /**
         * GestureDetector distances are previous minus current position, so the negation gives the
         * same speed and direction updateSwipe produces. Example: distances (30, 40) give scroll
         * (-3, -4), speed 5, direction (-0.6, -0.8); a zero distance leaves the old direction in
         * place.
         */
        private void handleScroll(ScrollOffset scrollOffset)
        {
            float scale = 0.1f;
            float scrollX = -scale * scrollOffset.scrollX;
            float scrollY = -scale * scrollOffset.scrollY;
            speed = (float)Math.sqrt(scrollX * scrollX + scrollY * scrollY);
            if(speed > 0) {
                dirX = scrollX / speed;
                dirY = scrollY / speed;
            }
            scrollPending = true;
        }

        private void requestRedraw() {
            redrawPending = true;
        }

        /**
         * Deletes the decoder texture and releases the SurfaceTexture only if createDecodeSurface
         * made them; EGL is released last, after these GL deletes.
         */
        private void releaseGl() {
            AVS360LIB.AVS360_CleanGL();
            if(textureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = -1;
            }
            if(surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
                redrawPending = false;
            }
            scrollPending = false;
            AVS360LIB.AVS360_CleanGL();
            eglCore.release();
        }

        /**
         * Without a context, before init or after cleanup, it returns before re-posting the frame
         * callback, which ends the vsync loop.
         */
        private void drawFrame() {
            if(!eglCore.hasContext()) {
                return;
            }
            Choreographer.getInstance().postFrameCallback(frameCallback);
            eglCore.makeCurrent();
            // updateTexImage needs the context to be current, so it comes after makeCurrent. The
            // decode surface exists only once createDecodeSurface was called; the buffer modes
            // never ask for one.
            if(surfaceTexture != null) {
                surfaceTexture.updateTexImage();
            }
            renderFrame();
            markFrameTime();
            eglCore.swapBuffers();
            if(redrawPending) {
                redrawPending = false;
            }
            if(scrollPending) {
                scrollPending = false;
            }
        }

        /**
         * Each frame keeps 19/20 of the speed and snaps it to 0 below 1. Angles are re-read from
         * layoutData first, so a window switch from touch takes effect here. Example: speed 5 with
         * direction (-0.6, -0.8) becomes 4.75, moving longitude by -2.85 and latitude by +3.8. In
         * inputMode 0 WindowLayoutLib applies limits per setup and projection mode; otherwise only
         * latitude is clamped to ±90.
         */
        private void applyFling() {
            if(speed > 0) {
                step = speed / decayFactor;
                speed -= step;
                if (speed < 1) {
                    speed = 0;
                }
                latitude = WindowLayoutLib.GetLatitude(layoutData, windowsMode % 2, windowIndex);
                longitude = WindowLayoutLib.GetLongitude(layoutData, windowsMode % 2, windowIndex);
                fov = WindowLayoutLib.GetFov(layoutData, windowsMode % 2, windowIndex);
                longitude += speed * dirX;
                latitude -= speed * dirY;
                int ceiling;
                int projMode;
                if(inputMode == 0)
                {
                    ceiling = WindowLayoutLib.GetSetupMode(layoutData, windowsMode % 2);
                    projMode = WindowLayoutLib.GetProjectionMode(layoutData, windowsMode % 2, windowIndex);
                    // Setup mode 0 limits latitude only; any other mode limits both angles with
                    // the wall rules, using fov truncated to int.
                    if(ceiling==0) {
                        latitude = WindowLayoutLib.limit_lati_ceiling(projMode, latitude, (int) fov);
                    }
                    else
                    {
                        latitude = WindowLayoutLib.limit_lati_wall(projMode, latitude, (int) fov);
                        longitude = WindowLayoutLib.limit_longi_wall(projMode, longitude, (int) fov);
                    }
                }
                else {
                    if (latitude > 90.0f) {
                        latitude = 90.0f;
                    }
                    if (latitude < -90.0f) {
                        latitude = -90.0f;
                    }
                }
            }
        }

        /**
         * Eases ratio toward 1 by 1/20 of the gap per frame while moving fov a tenth of the way
         * toward fov / ratio, so ratio above 1 narrows fov and below 1 widens it, clamped to
         * 5..180. Example: fov 60 and ratio 3 give fov 56 and ratio 2.9. In inputMode 0 the angles
         * are re-limited, since the allowed range depends on fov.
         */
        private void applyZoom() {
            if(ratio >= 1.01f || ratio <= 0.99f) {
                ratioStep = (1.0f - ratio) / decayFactor;
                float scr_fov = (fov / ratio - fov) / 10;
                fov += scr_fov;
                ratio += ratioStep;
                if(fov < 5.0f)
                    fov = 5.0f;
                if(fov > 180.0f)
                    fov = 180.0f;
                int ceiling;
                int projMode;
                if(inputMode == 0) {
                    ceiling = WindowLayoutLib.GetSetupMode(layoutData, windowsMode % 2);
                    projMode = WindowLayoutLib.GetProjectionMode(layoutData, windowsMode % 2, windowIndex);
                    if (ceiling == 0) {
                        latitude = WindowLayoutLib.limit_lati_ceiling(projMode, latitude, (int) fov);
                    } else {
                        latitude = WindowLayoutLib.limit_lati_wall(projMode, latitude, (int) fov);
                        longitude = WindowLayoutLib.limit_longi_wall(projMode, longitude, (int) fov);
                    }
                }
            }
        }

        public void renderFrame() {
            applyFling();
            applyZoom();
            // A resize rebuilds the layout for the new view size and reloads the window's angles,
            // discarding this frame's fling and zoom result.
            if(viewWidth != WindowLayoutLib.GetParentWindowWidth(layoutData,  windowsMode % 2) ||
                    viewHeight != WindowLayoutLib.GetParentWindowHeight(layoutData,  windowsMode % 2))
            {
                WindowLayoutLib.CreateLayout(viewWidth, viewHeight,1, tileCount, layoutData);
                latitude = WindowLayoutLib.GetLatitude(layoutData, windowsMode % 2, windowIndex);
                longitude = WindowLayoutLib.GetLongitude(layoutData, windowsMode % 2, windowIndex);
                fov = WindowLayoutLib.GetFov(layoutData, windowsMode % 2, windowIndex);
            }
            // Writes the angles back so the native call below and any later re-read see them.
            WindowLayoutLib.SetLatitude(layoutData, latitude, windowsMode % 2, windowIndex);
            WindowLayoutLib.SetLongitude(layoutData, longitude, windowsMode % 2, windowIndex);
            WindowLayoutLib.SetFov(layoutData, fov, windowsMode % 2, windowIndex);

            AVS360LIB.AVS360_SetSingleFisheye(layoutData, windowsMode % 2);
            // Chooses the byte planes to upload by inputStreamMode: 0 and 1 pass one buffer, 2
            // passes primaryPlane with the U and V planes, 3, 5 and 7 pass primaryPlane with one
            // extra plane, and 4 and 6 with two. Mode 8 renders from the decoder texture instead.
            if(inputStreamMode == 0){
                AVS360LIB.Buffer2Texture(bufferMode0, null, null);
            }
            else if (inputStreamMode == 1){
                AVS360LIB.Buffer2Texture(bufferMode1, null, null);
            }
            else if (inputStreamMode == 2){
                AVS360LIB.Buffer2Texture(primaryPlane,secondaryPlaneU,secondaryPlaneV);
            }
            else if (inputStreamMode == 3){
                AVS360LIB.Buffer2Texture(primaryPlane, extraPlaneE, null);
            }
            else if (inputStreamMode == 4){
                AVS360LIB.Buffer2Texture(primaryPlane,extraPlaneA,extraPlaneB);
            }
            else if (inputStreamMode == 5){
                AVS360LIB.Buffer2Texture(primaryPlane, extraPlaneF, null);
            }
            else if (inputStreamMode == 6){
                AVS360LIB.Buffer2Texture(primaryPlane,extraPlaneC,extraPlaneD);
            }
            else if (inputStreamMode == 7){
                AVS360LIB.Buffer2Texture(primaryPlane, extraPlaneG, null);
            }
            else if (inputStreamMode == 8){
                //use videoplayer
                AVS360LIB.AVS360_RunProcess_texture_In(textureId,null,null,null);
            }
            // Every mode but 8 runs the buffer-input process, including values outside 0..8, which
            // upload nothing above.
            if(inputStreamMode!= 8)
                AVS360LIB.AVS360_RunProcess_Buffer_In(null, null, null);

        }

        /**
         * Throws unless onSurfaceAvailable has set up EGL. Each frame written to the returned
         * Surface posts MSG_REDRAW, and drawFrame latches it with updateTexImage.
         */
        public Surface createDecodeSurface() {
            if(!eglCore.hasContext()) {
                throw new IllegalStateException("Cannot get video decode surface without GL context");
            }
            textureId = GlTextureFactory.createTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    handler.sendEmptyMessage(MSG_REDRAW);
                }
            });
            return new Surface(surfaceTexture);
        }
        /**
         * Order matters: native GL state is cleared, the layout is built from
         * viewWidth/viewHeight, the window's angles are loaded, then the renderer is initialized
         * with parameterBytes. setParameter must therefore run before the surface becomes
         * available for its data to reach AVS360_InitialGL.
         */
        public void initGl()
        {
            AVS360LIB.AVS360_CleanGL();

            // Discards any windowsMode set before the surface appeared.
            windowsMode = 0;

            layoutData = new byte[WindowLayoutLib.GetLayoutSize() * tileCount ];
            WindowLayoutLib.CreateLayout(viewWidth, viewHeight,1, tileCount, layoutData);
            latitude = WindowLayoutLib.GetLatitude(layoutData, windowsMode % 2, windowIndex);
            longitude = WindowLayoutLib.GetLongitude(layoutData, windowsMode % 2, windowIndex);
            fov = WindowLayoutLib.GetFov(layoutData, windowsMode % 2, windowIndex);

            AVS360LIB.AVS360_SetInputMode(inputMode);
            AVS360LIB.AVS360_DisplayMode(1);
            AVS360LIB.AVS360_InitialGL(DEFAULT_WIDTH, DEFAULT_HEIGHT,viewWidth,viewHeight,inputStreamMode,outputMode,parameterBytes);
            AVS360LIB.AVS360_InvertColor(1);
            AVS360LIB.AVS360_SetInputMirror(0);
            AVS360LIB.AVS360_SetInputFlip(0);

        }
        /**
         * The size is stored before eglCore.init and initGl because initGl builds the layout from
         * it; the first frame callback starts the draw loop, then callbackHandler is told setup is
         * done.
         */
        private void onSurfaceAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.d(TAG, "onSurfaceAvailable w: " + width + " h: " + height);

            viewWidth = width;
            viewHeight = height;
            eglCore.init(surfaceTexture);
            initGl();
            Choreographer.getInstance().postFrameCallback(frameCallback);
            if(callbackHandler != null) {
                callbackHandler.sendEmptyMessage(MSG_SURFACE_AVAILABLE);
            }
        }
    }

    public SphericalVideoPlayer(Context context) {
        this(context, null);
    }

    public SphericalVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SphericalVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The detector has its own listener: scrolls go to the render handler as MSG_SCROLL, and
        // single taps are forwarded to onSingleTapUp above. It does not call the outer class's
        // other OnGestureListener methods.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls arriving before startRendering are not consumed.
                if(renderThread == null) return false;
                Message message = Message.obtain();
                message.what = MSG_SCROLL;
                message.obj = new ScrollOffset(distanceX, distanceY);
                renderThread.handler.sendMessage(message);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return SphericalVideoPlayer.this.onSingleTapUp(e);
            }
        });
    }

    /**
     * Requires startRendering first; teardown runs on the render handler's thread.
     */
    public void requestCleanup() {
        renderThread.handler.sendEmptyMessage(MSG_CLEANUP);
    }

    /**
     * Only stores the size; renderFrame rebuilds the layout on the next frame if it differs from
     * the layout's parent window size.
     */
    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }
    public void markFrameTime() {
        long frameNanos = System.nanoTime();
        lastFrameTime = System.nanoTime();
    }
    /**
     * callbackHandler is stored before start because RenderThread.start builds its handler on
     * callbackHandler's looper. GL setup then happens asynchronously when that handler processes
     * the message below.
     */
    public void startRendering(SurfaceTexture surfaceTexture, int width, int height, Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
        renderThread = new RenderThread("360RenderThread");
        renderThread.start();
        Message message = Message.obtain();
        message.what = MSG_SURFACE_AVAILABLE;
        message.obj = surfaceTexture;
        message.arg1 = width;
        message.arg2 = height;
        renderThread.handler.sendMessage(message);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Runs the gesture detector, then tracks up to five pointers against their previous positions;
     * the Y offset is inverted so upward movement is positive.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int pointerCnt = event.getPointerCount();
        float[] xPos = new float[5];
        float[] yPos = new float[5];
        float[] offX = new float[5];
        float[] offY = new float[5];

        for (int i = 0; i < pointerCnt && i < lastX.length; i++) {
            xPos[i] = event.getX(i);
            yPos[i] = event.getY(i);
            offX[i] = xPos[i] - lastX[i];
            offY[i] = lastY[i] - yPos[i];
            int m_MouseID = event.getActionMasked();

            // In odd windows modes with one finger in inputMode 0, the touched quadrant picks the
            // window and its angles are loaded. Example: in a 1000x800 view, a touch at (700, 300)
            // fails the left-half test but is in the top half, so it selects window 1.
            if((windowsMode % 2 == 1) && (pointerCnt == 1) && (inputMode == 0))
            {
                if (xPos[i] < viewWidth / 2 && yPos[i] < viewHeight / 2)
                {
                    windowIndex = 2;   //upper left
                } else if (xPos[i] < viewWidth && yPos[i] < viewHeight / 2)
                {
                    windowIndex = 1;   //upper right
                } else if (xPos[i] < viewWidth / 2 && yPos[i] < viewHeight)
                {
                    windowIndex = 0;   //lower left
                } else
                {
                    windowIndex = 3;   //lower right
                }
                latitude = WindowLayoutLib.GetLatitude(layoutData, windowsMode % 2, windowIndex);
                longitude = WindowLayoutLib.GetLongitude(layoutData, windowsMode % 2, windowIndex);
                fov = WindowLayoutLib.GetFov(layoutData, windowsMode % 2, windowIndex);
            }
            else if (windowsMode % 2 == 0)
            {
                windowIndex = 0;
            }
            switch (m_MouseID) {
                case MotionEvent.ACTION_MOVE:
                    // The first two single-finger moves at start or after a pinch only count up;
                    // swipes apply from the third. tapCount is reset only by a two-finger move.
                    if (pointerCnt == 1 && i == 0) {
                        tapCount++;
                        if (tapCount > 3) {
                            tapCount = 3;
                        }
                        if (tapCount >= 3) {
                            updateSwipe(offX[0], offY[0]);
                        }
                    } else if (pointerCnt == 2 && i == 1) {
                        tapCount = 0;
                        updatePinchZoom(xPos, yPos);
                    }
                    break;
                default:
                    break;
            }
            // Stored after the switch so offsets and pinch distance for pointer i use the prior
            // value.
            lastX[i] = xPos[i];
            lastY[i] = yPos[i];
        }
        return true;
    }
    /**
     * Raises the change in finger spacing to the 30th power so small spreads zoom strongly; the
     * 0.01 offsets avoid dividing by zero when the fingers coincide. Example: spacing 100 to 105
     * gives about 1.05^30 ≈ 4.3, so applyZoom first narrows fov 60 to about 55.4.
     */
    private void updatePinchZoom(float[] xpos, float[] ypos) {
        float current = (float) Math.sqrt((xpos[0]-xpos[1])*(xpos[0]-xpos[1]) +
                (ypos[0]-ypos[1])*(ypos[0]-ypos[1]));
        float previous = (float) Math.sqrt((lastX[0]-lastX[1])*(lastX[0]-lastX[1]) +
                (lastY[0]-lastY[1])*(lastY[0]-lastY[1]));
        ratio = (current+0.01f) / (previous+0.01f);
        ratio = (float)Math.pow(ratio,30.0);
        Log.d(TAG, "ratio: " + ratio + ", cnt: " + current + ", pre: " + previous);
    }

    /**
     * Scales the pixel offset by 0.1 into speed and direction for applyFling. offY is already
     * inverted, so negating it again makes downward finger movement a positive scrollY, which
     * applyFling subtracts from latitude.
     */
    private void updateSwipe(float x, float y) {
        float scale = 0.1f;
        float scrollX = scale * x;
        float scrollY = -scale * y;
        speed = (float)Math.sqrt(scrollX * scrollX + scrollY * scrollY);
        if(speed > 0) {
            dirX = scrollX / speed;
            dirY = scrollY / speed;
        }
    }

    /**
     * what and arg1 go into every tap message sent to the handler.
     */
    public void setTapListener(Handler handler, int what, int arg1) {
        tapHandler = handler;
        this.tapWhat = what;
        this.tapArg1 = arg1;
    }


    public float getRatio() {
        return ratio;
    }

    /**
     * A value of 1 stops any zoom animation; others start one that decays over later frames.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getInputStreamMode() {
        return inputStreamMode;
    }
    public void setInputStreamMode(int m) {
        this.inputStreamMode = m;
    }
    public int getWindowsMode() {
        return windowsMode;
    }

    /**
     * Only windowsMode % 2 is used, for layout selection and quadrant picking; initGl resets it to
     * 0.
     */
    public void setWindowsMode(int m) {
        this.windowsMode = m;
    }

    /**
     * Affects AVS360_InitialGL only if called before the surface becomes available.
     */
    public void setParameter(InputStream ins) throws IOException {
        parameterBytes = readStream(ins);
    }

    /**
     * Copies in 10240-byte chunks until read reports end of stream; the stream is left open for
     * the caller to close.
     */
    public byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int length = 0;
        byte[] b = new byte[10240];
        while((length = inputStream.read(b, 0, b.length)) > 0) {
            bo.write(b, 0, length);
        }
        return bo.toByteArray();
    }

    /**
     * Returns null before startRendering and throws before GL setup finishes, which
     * callbackHandler learns from its MSG_SURFACE_AVAILABLE message.
     */
    public Surface getVideoDecodeSurface() {
        if(renderThread != null) {
            return renderThread.createDecodeSurface();
        }
        else
            return null;
    }
}
