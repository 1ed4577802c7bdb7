/*
 * Picks a question kind from a type code and the number of options.
 */
package com.pollfish.constants;

public enum QuestionType
{
	BOOLEAN_TYPE,
	RADIO_TYPE,
	MULTICHOICE_TYPE,
	AWARD_TYPE;
	
	public static QuestionType resolveType(int typeCode, int options)
	{
		QuestionType type;
		switch(typeCode)
		{
			case 0:
				// With code 0, exactly two options give BOOLEAN_TYPE; any other count, such as 3,
				// gives RADIO_TYPE.
				if(options == 2)
				{
					type = QuestionType.BOOLEAN_TYPE;
				}
				else
				{
					type = QuestionType.RADIO_TYPE;
				} 
				break;
			case 1:
				type = QuestionType.MULTICHOICE_TYPE;
				break;
			// Unknown codes fall back to BOOLEAN_TYPE, and AWARD_TYPE is never returned here.
			default:
				type = QuestionType.BOOLEAN_TYPE;
		}
		return type;
	}
}
