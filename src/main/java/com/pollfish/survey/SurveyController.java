package com.pollfish.survey;

import android.graphics.Bitmap;

import com.pollfish.award.Behaviour;
import com.pollfish.constants.AwardBannerType;

import java.util.HashMap;

/**
 * Hands the footer the panel's current content; the footer keeps the style and images it picks
 * from that content here.
 */
final class SurveyController
{
	/**
	 * The panel whose content is shown and which takes the footer's button clicks.
	 */
	final AwardListener manager;

	/**
	 * This class never assigns style or images. Both are null until the footer sets them.
	 */
	Behaviour style;

	HashMap<AwardBannerType, Bitmap> images;

	SurveyController (final AwardListener manager)
	{
		this.manager = manager;
	}
}
