/*
 * Four plain constants with no fields, methods or codes of their own.
 */
package com.pollfish.constants;

public enum WidgetKind
{
	NOTHING,
	EDU,
	INDICATOR,
	PANEL;
}
