package com.pollfish.award;

/**
 * An option of a poll question.
 */
public final class Answer implements Comparable
{
	/**
	 * The id is returned by getAnswerId, and nextQuestionId names the question that follows when
	 * this answer is picked.
	 */
	int answerId;
	
	int order;
	
	String body;
	
	int nextQuestionId;
	
	/**
	* Class Constructor - A simple envelope of the answer's data.
	*
	* @param answerId int The id of the answer.
	* @param order int The order at which the answer appears on the list of answers.
	* @param body string The answer body text.
	* @param nextQuestionId int The question id of the next question.
	*/
	public Answer(final int answerId, final int order, final String body, final int nextQuestionId)
	{
		this.answerId = answerId;
		this.order = order;
		this.body = body;
		this.nextQuestionId = nextQuestionId;
	}
	
	/**
	 * Gets the answer's id.
	 * @return int The id of the answer.
	 */
	public final int getAnswerId()
	{
		return answerId;
	}
	
	/**
	 * Gets the answer's text.
	 * @return String The body (text) of the answer.
	 */
	public final String getBody()
	{
		return body;
	}
	
	public final int getNextQuestionId()
	{
		return nextQuestionId;
	}
	
	/**
	 * Compares answers by their order property.
	 * @param obj The other object to compare against the current.
	 * @return 1 if the current object's order is higher than the other object's, 0 if equal, -1 otherwise.
	 */
	@Override
	public final int compareTo(final Object obj)
	{
		// Throws ClassCastException if handed anything other than an Answer.
		final Answer other = (Answer) obj;
        // Two answers with equal order compare as 0, so a sort keeps their given order.
        return this.order < other.order ? -1 : (this.order == other.order ? 0 : 1);
	}

}
