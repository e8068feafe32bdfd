package com.allatia;

import javax.microedition.khronos.opengles.GL;

/**
 * basic gl interface provider 
 */
public interface GLProvider {
 	GL getGL();
}
