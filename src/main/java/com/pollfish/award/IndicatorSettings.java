package com.pollfish.award;

/**
 * Whether an award shows its own indicator and its own logo instead of the bundled ones.
 */
public final class IndicatorSettings
{
	boolean showCustomIndicator;

	boolean customLogo;

	/**
	 * Both flags come from optBoolean, so a missing key yields false.
	 */
	public IndicatorSettings(final boolean showCustomIndicator, final boolean customLogo)
	{
		this.showCustomIndicator = showCustomIndicator;
		this.customLogo = customLogo;
	}
}
