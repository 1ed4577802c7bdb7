/*
 * Two plain constants with no fields or methods of their own.
 */
package com.pollfish.constants;

public enum RewardSource
{
	AWARD,
	SURVEY;
}
