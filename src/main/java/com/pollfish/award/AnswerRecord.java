package com.pollfish.award;

/**
 * One answered question of a survey waiting to be sent: the question, the answer ids chosen and
 * the time they were chosen.
 */
public final class AnswerRecord
{
	String questionId;

	String answerIds;

	String time;

	/**
	 * The three strings are stored as given; nothing parses or checks them, so a null reaches the
	 * getters unchanged.
	 */
	public AnswerRecord(final String questionId, final String answerIds, final String time)
	{
		this.questionId = questionId;
		this.answerIds = answerIds;
		this.time = time;
	}

	public final String getQuestionId()
	{
		return questionId;
	}

	public final String getAnswerIds()
	{
		return answerIds;
	}

	public final String getTime()
	{
		return time;
	}
}
