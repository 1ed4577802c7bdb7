/*
 * Host activity callback; PollFish's HostListener forwards the opened event to it.
 */
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
	void onPollfishOpened();
}
