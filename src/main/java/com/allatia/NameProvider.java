/*
 * Supplies a label string through one getter.
 */
package com.allatia;

public interface NameProvider {
	String getLabel();
}
