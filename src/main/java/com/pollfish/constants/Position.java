package com.pollfish.constants;

/** The corner of the host's screen where the survey indicator shows. */
public enum Position {
	/**
	 * AwardListener passes the controller's position to its slide animation.
	 */
	TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT
}
