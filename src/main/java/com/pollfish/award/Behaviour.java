package com.pollfish.award;

/**
 * How a poll looks and prompts: whether it shows its own indicator, the prompt shown over the
 * results, and the colours of the answer buttons.
 */
public final class Behaviour
{
	boolean showCustomIndicator;

	String prompt;

	int fillColor;

	int pressedFillColor;

	int accentColor;

	public Behaviour(final boolean showCustomIndicator, final String prompt, final int fillColor,
			final int pressedFillColor, final int accentColor)
	{
		this.showCustomIndicator = showCustomIndicator;
		this.prompt = prompt;
		this.fillColor = fillColor;
		this.pressedFillColor = pressedFillColor;
		this.accentColor = accentColor;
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
