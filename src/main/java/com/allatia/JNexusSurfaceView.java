/*
 * A SurfaceView that hands GL rendering to a GLThread, passing it surface lifecycle, pause, resume
 * and stop calls, and that sends touch input to native code. The constructor sets everything up
 * before the thread exists: an RGB565 chooser with no depth or stencil, GLES version 1, and
 * default factories. It then starts the thread and registers itself for surface callbacks. An
 * optional extra callback, created by class name, is also told of surface creation, size changes,
 * resume and stop. Every instance shares one GLThreadManager through a static field.
 */
package com.allatia;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL11;

public class JNexusSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * BaseConfigChooser reads this when the chooser is built. Here it is still 0 at that point, so
	 * no ES2 attribute is added.
	 */
	int glesVersion = 0;
	ConfigChooser configChooser;
	int debugFlags;
	boolean preserveEglContext = true;
	EGLContextFactory contextFactory;
	WindowSurfaceFactory surfaceFactory;
	/**
	 * Static, so every view coordinates GL context ownership through the same manager.
	 */
	static final GLThreadManager glThreadManager = new GLThreadManager();
	GLThread glThread;
	GLProvider glSource;
	
	private RenderListener interfaceForThread;
	private boolean detached;
	private SurfaceHolder callbackHolder;
	private JNexusInterface jni;
	
	private SurfaceHolder.Callback htcS3dCallback;	// optional extra surface callback, loaded by class name

    public JNexusSurfaceView(JNexusInterface context) {
        super(context);

        // Requests RGB 565 with no alpha, depth or stencil.
        ConfigChooser configChooser = new ComponentSizeChooser(this, 5, 6, 5, 0, 0, 0);

        // Each check throws once glThread exists. They pass here because glThread is only assigned
        // below.
        checkRendererNotSet();
        this.configChooser = configChooser;
        checkRendererNotSet();
        glesVersion = 1;

        checkRendererNotSet();

        // configChooser was just set, so only the two factory defaults take effect here.
        if (this.configChooser == null) {
            this.configChooser = new SimpleConfigChooser(this, true);
        }
        if (contextFactory == null) {
            contextFactory = new DefaultContextFactory(this);
        }
        if (surfaceFactory == null) {
            surfaceFactory = new DefaultWindowSurfaceFactory();
        }
        this.interfaceForThread = context;
        // Started before the holder callback is registered, so glThread is non-null by the time
        // surfaceCreated forwards to it.
        glThread = new GLThread(this, interfaceForThread);
        glThread.start();
        
        callbackHolder = getHolder();
        callbackHolder.addCallback(this);
        jni = context;	
        
        // Each use below checks this for null first.
        htcS3dCallback = (SurfaceHolder.Callback) JNexusInterface.instantiateClass("com.allatia.HTCs3d");
    }
    
    /**
     * Maps an EGL error code to its constant's name and falls back to hex digits. For example,
     * EGL_BAD_ALLOC gives "EGL_BAD_ALLOC", while an unknown 0x1234 gives "1234".
     */
    public static String eglErrorString(int error) {
    	
        String errorString;
        try {
          switch (error) {
            case EGL11.EGL_SUCCESS:
              errorString = "EGL_SUCCESS";
              break;
            case EGL11.EGL_NOT_INITIALIZED:
              errorString = "EGL_NOT_INITIALIZED";
              break;
            case EGL11.EGL_BAD_ACCESS:
              errorString = "EGL_BAD_ACCESS";
              break;
            case EGL11.EGL_BAD_ALLOC:
              errorString = "EGL_BAD_ALLOC";
              break;
            case EGL11.EGL_BAD_ATTRIBUTE:
              errorString = "EGL_BAD_ATTRIBUTE";
              break;
            case EGL11.EGL_BAD_CONFIG:
              errorString = "EGL_BAD_CONFIG";
              break;
            case EGL11.EGL_BAD_CONTEXT:
              errorString = "EGL_BAD_CONTEXT";
              break;
            case EGL11.EGL_BAD_CURRENT_SURFACE:
              errorString = "EGL_BAD_CURRENT_SURFACE";
              break;
            case EGL11.EGL_BAD_DISPLAY:
              errorString = "EGL_BAD_DISPLAY";
              break;
            case EGL11.EGL_BAD_MATCH:
              errorString = "EGL_BAD_MATCH";
              break;
            case EGL11.EGL_BAD_NATIVE_PIXMAP:
              errorString = "EGL_BAD_NATIVE_PIXMAP";
              break;
            case EGL11.EGL_BAD_NATIVE_WINDOW:
              errorString = "EGL_BAD_NATIVE_WINDOW";
              break;
            case EGL11.EGL_BAD_PARAMETER:
              errorString = "EGL_BAD_PARAMETER";
              break;
            case EGL11.EGL_BAD_SURFACE:
              errorString = "EGL_BAD_SURFACE";
              break;            
            case EGL11.EGL_CONTEXT_LOST:
              errorString = "EGL_CONTEXT_LOST";
              break;
            default:
              errorString = Integer.toHexString(error);
          }
        } catch (Exception e) {
          errorString = "";
        }
        
        return errorString;
      }

    private static native int androidmouseinput(float x, float y, int action, int pointerid);

    /**
     * Guards setup that must happen before the GL thread is created.
     */
    private void checkRendererNotSet() {
        if (glThread != null) {
            throw new IllegalStateException(
                    "setRenderer has already been called for this instance.");
        }
    }
    
    public final void onPause() {
    	glThread.onPause();
    }

    /**
     * Stops the thread first, then tells the extra callback that the surface is gone.
     */
    public final void onStop() {
    	glThread.onStop();
    	
    	if (htcS3dCallback != null) {
    		htcS3dCallback.surfaceDestroyed(callbackHolder);
    	}
    }
    
    /**
     * Presents the frame the engine has drawn; called by JNexusInterface.SwapBuffers.
     */
    public final void swapBuffers() {
    	glThread.swapBuffers();
    }

    /**
     * The extra callback is told before the thread resumes, with format and size passed as zero.
     */
    public final void onResume() {
    	if (htcS3dCallback != null) {
    		htcS3dCallback.surfaceChanged(callbackHolder, 0, 0, 0);
    	}
    	glThread.onResume();  
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view that was detached gets a new thread, because detaching asked the old one to
        // exit. The old thread's render mode carries over.
        if (detached && (interfaceForThread != null)) {
            int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
            if (glThread != null) {
                renderMode = glThread.getRenderMode();
            }
            glThread = new GLThread(this, interfaceForThread);
            // A new thread renders continuously by default, so only other modes are re-applied.
            if (renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            	glThread.setRenderMode(renderMode);
            }
            glThread.start();
        }
        detached = false;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        if (glThread != null) {
            // Asks the thread to exit as the view leaves the window. Setting detached makes the
            // next attach start a new one.
            glThread.requestExitAndWait();
        }
        detached = true;
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {    	
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        // Forwards focus changes to the interface.
        jni.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Key events are not handled here, so returning false lets them go on to other handlers.
    	return false;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	return false;
    }
    
    public boolean onTouchEvent(MotionEvent event) {    
    	int i = 0;
    	
    	// One native call per pointer for every event, except that a pointer down or up goes
    	// only to the pointer that changed. Each call carries that pointer's coordinates and the
    	// event's whole action value, including the index bits.
    	while (i < event.getPointerCount()) {
	      	int pointerId = event.getPointerId(i);
	      	float x = event.getX(i);
	      	float y = event.getY(i);
	      	int action = event.getAction();
	      	int changedPointerId = pointerId;
	      	
	      	// Example: a second finger goes down at index 1. For i=0 the changed id differs from
	      	// pointer 0's id, so nothing is sent. For i=1 the ids match and one ACTION_DOWN is
	      	// sent. For a move, every pointer is sent with the unchanged action.
	      	switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // the pointer that went down is encoded in the action's index bits
                final int pointerIndexpointerdown = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                // Only the pointer that went down is reported, and the action is rewritten to ACTION_DOWN.
                changedPointerId = event.getPointerId(pointerIndexpointerdown);
            	action = MotionEvent.ACTION_DOWN;
            	break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndexpointerup = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                // Likewise for pointer up, rewritten to ACTION_UP.
                changedPointerId = event.getPointerId(pointerIndexpointerup);
            	action = MotionEvent.ACTION_UP;
            	break;
          } 
      	
	      	if (changedPointerId == pointerId)
	      		androidmouseinput(x, y, action, changedPointerId);
	    	
	        i = i + 1;
    	}
	     
	    // Always consumes the event, so the rest of each gesture keeps arriving.
	    return true;
    }
    
    //SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        // The thread is told first, then the extra callback.
        glThread.surfaceCreated();
        
        if (htcS3dCallback != null) {
        	htcS3dCallback.surfaceCreated(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Only the thread is told here. The extra callback hears of destruction from onStop
    	// instead.
    	glThread.surfaceDestroyed();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Passes the new size to the thread before the extra callback.
        glThread.onWindowResize(w, h);
        
        if (htcS3dCallback != null) {
        	htcS3dCallback.surfaceChanged(holder, format, w, h);
        }
    }

}
