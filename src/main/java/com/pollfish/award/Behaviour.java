package com.pollfish.award;

/**
 * How a poll looks and prompts: whether it shows its own indicator and logo, the prompt shown over
 * the results, the colours of the answer buttons and the panel's design colours.
 */
public final class Behaviour
{
	public boolean showCustomIndicator;

	String prompt;

	/**
	 * The colours are packed ARGB ints, as Color.parseColor returns them, e.g. "#FF232323".
	 */
	int fillColor;

	int pressedFillColor;

	int accentColor;

	public boolean customLogo;

	public int color;

	public int selectedColor;

	public int buttonTextColor;

	public int backgroundColor;

	/**
	 * The argument order follows SurveyParser.parseBehaviour. The compiler cannot tell the eight
	 * ints apart, so swapping two of them still compiles.
	 */
	public Behaviour(final boolean showCustomIndicator, final String prompt, final int fillColor,
			final int pressedFillColor, final int accentColor, final boolean customLogo, final int color,
			final int selectedColor, final int buttonTextColor, final int backgroundColor)
	{
		this.showCustomIndicator = showCustomIndicator;
		this.prompt = prompt;
		this.fillColor = fillColor;
		this.pressedFillColor = pressedFillColor;
		this.accentColor = accentColor;
		this.customLogo = customLogo;
		this.color = color;
		this.selectedColor = selectedColor;
		this.buttonTextColor = buttonTextColor;
		this.backgroundColor = backgroundColor;
	}

	public final int getFillColor()
	{
		return fillColor;
	}

	public final int getPressedFillColor()
	{
		return pressedFillColor;
	}

	public final int getAccentColor()
	{
		return accentColor;
	}
}
