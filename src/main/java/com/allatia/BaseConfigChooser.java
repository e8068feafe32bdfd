package com.allatia;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Calls eglChooseConfig once for the count and once to fetch the configs, then lets the subclass
 * pick one.
 */
abstract class BaseConfigChooser implements ConfigChooser {
    
    private int[] configSpec;
    private JNexusSurfaceView glsurfaceview;
    
    public BaseConfigChooser(JNexusSurfaceView view, int[] configSpec) {
        glsurfaceview = view;
    	
    	// The spec must end with a single EGL_NONE, which gets overwritten. For example, 15
    	// entries become 17: the first 14 are copied, then RENDERABLE_TYPE,
    	// EGL_OPENGL_ES2_BIT, EGL_NONE.
    	if (glsurfaceview.glesVersion == 2) {
            int len = configSpec.length;
            int[] configSpec_new = new int[len+2];
            // Move the terminating EGL10.EGL_NONE up two places
            System.arraycopy(configSpec, 0, configSpec_new, 0, len-1);
            // Adding the Configuration type to the list of attributes
            configSpec_new[len-1] = EGL10.EGL_RENDERABLE_TYPE;
            configSpec_new[len]   = EGL14.EGL_OPENGL_ES2_BIT;
            // Add the ending EGl10.EGL_NONE to the attribute list
            configSpec_new[len+1] = EGL10.EGL_NONE;
    		// Overriding the was-initially-supplied config_spec
    		configSpec = configSpec_new;
    	}

        this.configSpec = configSpec;
    }

    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        // A null array with size 0 asks only for the number of matches.
        if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }
        
        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        
        // A null pick from the subclass is turned into an exception, so callers never get null.
        EGLConfig config = chooseConfig(egl, display, configs);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }

    abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
            EGLConfig[] configs);
}
