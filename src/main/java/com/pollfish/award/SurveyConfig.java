package com.pollfish.award;

/**
 * A survey's configuration, carried by the survey; none of its settings is read.
 */
public final class SurveyConfig
{
}
