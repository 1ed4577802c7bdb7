/*
 * Two constants; in ChoiceView only CIRCLE_TYPE options respond to a tap.
 */
package com.pollfish.constants;

public enum ShapeType
{
  CIRCLE_TYPE,
  RECTANGLES_TYPE;
}
