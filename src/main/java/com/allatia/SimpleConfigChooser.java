/*
 * Only fixes the sizes that ComponentSizeChooser chooses by; stencil is always 0 and depth is 16
 * or 0.
 */
package com.allatia;

/**
 * 5/6/5 colour with no alpha or stencil, and a 16-bit depth buffer when asked for.
 */
final class SimpleConfigChooser extends ComponentSizeChooser {
	SimpleConfigChooser(JNexusSurfaceView view, boolean withDepthBuffer) {
		super(view, 5, 6, 5, 0, withDepthBuffer ? 16 : 0, 0);
	}
}
