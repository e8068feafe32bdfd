/*
 * Returns a fixed label only.
 */
package com.allatia;

/**
 * Stand-in for the OpenFeint social module, a sign-in service this build does not have: it signs
 * nobody in and only gives its label.
 */
public class OpenfeintManager implements NameProvider {
	public String getLabel() {
		return "OpenFeint";
	}
}
