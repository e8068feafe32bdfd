package com.allatia;

import javax.microedition.khronos.opengles.GL10;

/**
 * Records which GLThread owns the GL context. All views share the one static instance, and its
 * monitor is used for wait and notify.
 */
final class GLThreadManager {
    private static String TAG = "GLThreadManager";     
    private static final int kGLES_20 = 0x20000;
    private GLThread glThreadOwner;
    private boolean glesSupported;
    private boolean glesChecked;
    private boolean glesVersionLow;
    private boolean glesQueried;
    private int glVersion;
    
    /**
     * Clears ownership held by an exiting thread and wakes every waiter.
     */
    public final synchronized void threadExiting(GLThread thread) {
        thread.exited = true;
        if (glThreadOwner == thread) {
            glThreadOwner = null;
        }
        notifyAll();
    }
 
    public final synchronized void checkGLES(GL10 gl) {
        if (!glesQueried) {
            checkCapabilities();
            gl.glGetString(GL10.GL_RENDERER);
            // With the fixed 0x10001, this is always true, so after checkGLES isGlesSupported and
            // canUseGles both return false.
            if (glVersion < kGLES_20) {
                glesVersionLow = true;
                notifyAll();
            }
            glesSupported = !glesVersionLow;
            glesQueried = true;
        }
    }

    private void checkCapabilities() {
        if (!glesChecked) {
            // GLES version is fixed rather than read from the system
            glVersion = 0x10001;
            // 0x10001 < 0x20000, so glesVersionLow stays false here.
            if (glVersion >= kGLES_20) {
                glesVersionLow = true;
            }
            glesChecked = true;
        }
    }

    public final synchronized boolean isGlesSupported() {
        return glesSupported;
    }

    public final synchronized boolean canUseGles() {
        checkCapabilities();
        return !glesVersionLow;
    }

    /**
     * Like releaseThread, the caller must hold this manager's monitor, since notifyAll throws
     * otherwise. Returns false only when another thread owns the context and the version is not
     * low; that owner is asked to release it.
     */
    public final boolean tryAcquire(GLThread thread) {
        boolean finish = true;
         
        if ((glThreadOwner != thread) && (glThreadOwner != null)) {
            
            checkCapabilities();
            
            if (!glesVersionLow) {
            	
                // Notify the owning thread that it should release the context.
                if (glThreadOwner != null) {
                    glThreadOwner.requestReleaseEglContext();
                }
                
                finish = false;
            }
        } else {
            // This thread now owns the GLES context;
            glThreadOwner = thread;
            notifyAll();
        }
        
        return finish;
    }

    /**
     * Releases this thread's claim to the GL context. Requires that we are already in the manager's monitor.
     * @param thread the thread giving up the context
     */
    public final void releaseThread(GLThread thread) {
        if (glThreadOwner == thread) {
            glThreadOwner = null;
        }
        notifyAll();
    }
}
