/*
 * Lets the caller request an ad, poll its readiness and fullscreen or animation state, and show or
 * dismiss it.
 */
package com.allatia;

/**
 * Ad module, loaded by class name; JNexusInterface answers the ADS_* extensions through it.
 */
public interface AdManager {
	boolean isUserDisplayingFullscreen();
	int requestAd();
	boolean isAdFullscreen();
	boolean isAdViewAnimating();
	boolean isAdReady();
	boolean showAd();
	boolean dismissAd();
}
