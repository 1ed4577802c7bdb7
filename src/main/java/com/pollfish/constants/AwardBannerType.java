/*
 * Four plain constants with no fields or methods of their own.
 */
package com.pollfish.constants;

public enum AwardBannerType
{
    AWARD,
    LOGO,
    INDICATOR,
    YOUWON;
}
