/*
 * Picks an EGL config from the candidates that the base chooser's query returns, using the
 * constructor's sizes both as the query spec and as scoring targets. The constructor passes the
 * sizes to BaseConfigChooser as minimums, and the inherited chooseConfig queries EGL and then
 * calls the override below with the matching configs. Each candidate must meet the depth and
 * stencil minimums. Among those, exact color layouts are scored and the highest wins.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/*
* Chooses a config meeting the depth/stencil minimum, preferring RGBA8888,
* then the requested component sizes, then RGB_565.
*/
class ComponentSizeChooser extends BaseConfigChooser {
	private int redSize;
	private int greenSize;
	private int blueSize;
	private int alphaSize;
	private int depthSize;
	private int stencilSize;
	/**
	 * Shared by every getConfigAttrib call, and each call overwrites it.
	 */
	private int[] attribValue = new int[1];
	private JNexusSurfaceView owner;
	
    public ComponentSizeChooser(JNexusSurfaceView view, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    	// eglChooseConfig treats each size as a minimum, and CONFIG_CAVEAT set to NONE keeps only
    	// configs without a caveat. The last NONE ends the list, and the base class relies on it
    	// when it appends ES2 attributes.
    	super(view, new int[] {
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE,
                EGL10.EGL_NONE });
    	owner = view;
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
            EGLConfig[] configs) {
    	EGLConfig closestConfig = null;
        // Zero means nothing is chosen yet, so a config that passes depth and stencil but matches
        // no color pattern is never picked.
        int bestScore = 0;
        
        for (EGLConfig config : configs) {
        	int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            
            // Depth and stencil are minimums only. Color sizes below must match exactly.
            if ( (d >= depthSize) && (s >= stencilSize) ) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

            	// A score replaces the choice only if it is strictly higher, so when scores tie
            	// the earliest config in the list wins. Once an RGBA8888 config scores 10, nothing
            	// can replace it.
            	if ((r == 8) && (g == 8) && (b == 8) && (a == 8) && (bestScore < 10)) {
                    bestScore = 10;
                    closestConfig = config;
            	}
                	
                if ((r == 8) && (g == 8) && (b == 8) && (a == alphaSize) && (bestScore < 9)) {
                	bestScore = 9;
                	closestConfig = config;
                }
                    
                // Only fires while nothing has scored yet, so it is the last resort.
                if ((r == 5) && (g == 6) && (b == 5) && (a == 0) && (bestScore <= 0)) {
                    	bestScore = 1;
                        closestConfig = config;
                }
                    
                // Checked after the 565 test, so a config that matches both scores 5. For example,
                // with the view's 5,6,5,0 request a 565 config with no alpha first gets 1 and then
                // 5.
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize) && (bestScore < 5)) {
                    	bestScore = 5;
                    	closestConfig = config;
                }    
            }
        }
        // Null when no candidate scored, and the base chooseConfig then throws.
        return closestConfig;
    }
    
    private int getConfigAttrib(EGL10 egl, EGLDisplay display,
            EGLConfig config, int attributeId, int defaultValue) {

        // Returns defaultValue when the query fails. Zero here makes an unreadable size fail any
        // positive minimum.
        boolean flag = egl.eglGetConfigAttrib(display, config, attributeId, attribValue);
        return flag ? attribValue[0] : defaultValue;
    }
}
