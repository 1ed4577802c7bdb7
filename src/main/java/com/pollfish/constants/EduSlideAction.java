/*
 * Turns an integer code into one of four actions, matching codes 0 to 3 to the constants in their
 * declared order.
 */
package com.pollfish.constants;

public enum EduSlideAction
{
	DO_NOTHING,
	SHOW_EDU,
	SHOW_SLIDE,
	SHOW_EDU_SLIDE;
	
	public static EduSlideAction fromCode(int code)
	{
		EduSlideAction action;
		switch(code)
		{
			case 0:
				action = EduSlideAction.DO_NOTHING;
				break;
			case 1:
				action = EduSlideAction.SHOW_EDU;
				break;
			case 2:
				action = EduSlideAction.SHOW_SLIDE;
				break;
			case 3:
				action = EduSlideAction.SHOW_EDU_SLIDE;
				break;
			// Any code outside 0 to 3, such as -1 or 7, gives DO_NOTHING, the same as code 0.
			default:
				action = EduSlideAction.DO_NOTHING;
				break;
		}
		return action;
	}

}
