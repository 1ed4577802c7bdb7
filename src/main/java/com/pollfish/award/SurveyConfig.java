package com.pollfish.award;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A survey's settings as its panel and completion screen read them: its id, its design, its
 * images, the competition whose labels and award it shows, and options shown with every question.
 */
public final class SurveyConfig
{
	public int surveyId;

	public Behaviour design;

	/**
	 * SurveyParser passes null here and sets the survey's image map once the Survey exists, so
	 * this is null until then.
	 */
	public HashMap images;

	public Competition labels;

	public LinkedHashMap options;

	public SurveyConfig(final int surveyId, final Behaviour design, final HashMap images,
			final Competition labels, final LinkedHashMap options)
	{
		this.surveyId = surveyId;
		this.design = design;
		this.images = images;
		this.labels = labels;
		this.options = options;
	}
}
