package com.pollfish.award;

import java.util.HashMap;

/**
 * Holds a user's answer to a poll.
 */
public final class SavedSurveyAnswer 
{
	String surveyId;
	
	String compId;
	
	HashMap<String, AnswerRecord> answers;
	
	public SavedSurveyAnswer(final String s_id, final String comp_id, HashMap<String, AnswerRecord> qaObjArray)
	{
		surveyId = s_id;
		compId = comp_id;
		// A null map is replaced by an empty one, so getAnswers never returns null.
		if(qaObjArray==null)
		{
			qaObjArray = new HashMap<String, AnswerRecord>();
		}
		// The caller's map is stored as is, so later changes by the caller show up here.
		answers = qaObjArray;
	}
	
	/**
	 * Gets the assigned survey's ID.
	 * @return String The assigned survey's ID. 
	 */
	public final String getSurveyId() 
	{
		return surveyId;
	}

	/**
	 * Gets the user's complete ID.
	 * @return String The user's complete ID.
	 */
	public final String getCompId() 
	{
		return compId;
	}

	/**
	 * Gets the user's answer.
	 * @return HashMap An object with key - answer pairs.
	 */
	public final HashMap<String, AnswerRecord> getAnswers()
	{
		return answers;
	}
	
}
