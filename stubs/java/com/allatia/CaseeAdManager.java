/*
 * Tracks one ad: requestAd marks it ready, showAd spends that readiness, and dismissAd clears the
 * shown state.
 */
package com.allatia;

/**
 * Stand-in for the Casee ad module, an ad service this build does not have: it fetches and shows
 * no ad, it only keeps the state of one placeholder ad (requested, ready, shown) as the real
 * module reports it.
 */
public class CaseeAdManager implements AdManager {
	private int lastRequestId;
	private boolean ready;
	private boolean shown;

	public boolean isUserDisplayingFullscreen() {
		return shown;
	}

	public int requestAd() {
		ready = true;
		return ++lastRequestId;
	}

	public boolean isAdFullscreen() {
		return shown;
	}

	public boolean isAdViewAnimating() {
		return false;
	}

	public boolean isAdReady() {
		return ready;
	}

	public boolean showAd() {
		if (!ready) {
			return false;
		}
		ready = false;
		shown = true;
		return true;
	}

	public boolean dismissAd() {
		if (!shown) {
			return false;
		}
		shown = false;
		return true;
	}
}
