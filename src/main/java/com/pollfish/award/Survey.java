package com.pollfish.award;

import android.util.SparseArray;

import com.pollfish.constants.EduSlideAction;

import java.util.HashMap;

/**
 * A poll with its questions and settings.
 */
public final class Survey 
{
	/**
     * Collection of the survey's questions.
     */
    SparseArray questions = new SparseArray();
    
	/**
     * The survey's id.
     */
    int surveyId;

    /**
     * The survey's size.
     */
    int size;
    
    /**
     * The number of credits of the survey.
     */
    int credits;
    
    /**
     * If the survey has incentive
     */
    boolean hasIncentive;

    /**
     * The current question id.
     */
    int currentQuestionId;
    
    /**
     * The survey's configuration.
     */
    SurveyConfig settings;
    
    /**
     * The current page.
     */
    int currentPage;
    
    /**
     * The poll's completed message.
     */
    String endMessage;

    /**
     * The poll's information text.
     */
    String infoText;
    
    /**
     * The poll's terms and conditions text.
     */
    String termsText;
    
    /**
     * The poll's behaviour type.
     */
    EduSlideAction behaviourType;

    /**
     * The poll's behaviour.
     */
    Behaviour behaviour;
    
    /**
     * Collection of bitmaps of the survey.
     */
    HashMap imageBitmaps;
    
    /**
     * Class Constructor - A simple envelope of the survey's data.
     *
     * @param s_id int The survey's id.
     * @param s_size int The size of the survey.
     * @param credits int The number of offered credits if any.
     * @param hasIncentive boolean If the survey has incentive.
     * @param questions SparseArray<Question> The collection of the survey's questions.
     * @param config SurveyConfig The survey's configuration.
     * @param currentQuestionId int The current question id.
     * @param endMsg string The message to be shown when the survey is completed.
     * @param infoText string The poll's information text.
     * @param termsText string The poll's terms and conditions text.
     * @param behaviourType EduSlideAction The behaviour type of the survey.
     * @param behaviour Behaviour The poll's behaviour.
     */
    public Survey(final int s_id, final int s_size, final int credits, final boolean hasIncentive,
    		final SparseArray questions, final SurveyConfig config, final int currentQuestionId, 
    		final String endMsg, final String infoText, final String termsText,
    		final EduSlideAction behaviourType, final Behaviour behaviour) 
    {
    	// The questions array is stored without a copy; getQuestions returns the same instance.
    	this.questions=questions;
        this.surveyId = s_id;
        this.size = s_size;
        this.credits = credits;
        this.hasIncentive = hasIncentive;
        this.settings = config;
        this.currentQuestionId = currentQuestionId;
        this.endMessage = endMsg;
        this.infoText = infoText;
        this.termsText = termsText;
        this.behaviourType = behaviourType;
        this.behaviour = behaviour;
        // Starts empty and is filled by other code through the map returned by getImageBitmaps.
        this.imageBitmaps = new HashMap();
        // Reads behaviour.showCustomIndicator, so a null behaviour throws NullPointerException
        // during construction; the message itself is unused.
        final String message = "New survey created with s_id: "+this.surveyId+" and s_size: "+this.size+" and currentQuestionId: "+
        		this.currentQuestionId+" hasincentive: "+hasIncentive+
        		" and endMsg: "+this.endMessage+" and infoText: "+this.infoText+
        		" and termsText: "+this.termsText+" and behaviourType: "+this.behaviourType+
        		" and behaviour show custom indicator: "+this.behaviour.showCustomIndicator+" imageBitmaps.size(): "+
        		this.imageBitmaps.size();
    }
    
    /**
	 * Gets the survey's question count.
	 *@return int The survey's question count.
	 */
	public final int getQuestionCount()
	{
		// Counts stored questions, which need not match the size field given to the constructor.
		return questions.size();
	}

	/**
	 * Gets a survey's question by its key.
	 *@return Question The question stored under the given key.
	 */
	public final Question getQuestion(final int index) 
	{
	  // Looks up by key rather than position; an absent key returns null.
	  return (Question) questions.get(index);	
	}

	/**
	 * Gets all of the survey's questions.
	 *@return SparseArray<Question> The survey's questions collection.
	 */
	public final SparseArray getQuestions()
	{
		return questions;
	}

	/**
	 * Sets the current question's id.
	 * @param qId The question's id to set as current.
	 */
	public final void setCurrentQuestionId(final int qId) 
	{
		// No check is made that the id exists in questions.
		this.currentQuestionId = qId;	
	}

	/**
	 * Gets the survey's configuration.
	 * @return SurveyConfig The survey's configuration.
	 */
	public final SurveyConfig getConfig() 
	{
		return settings;	
	}

	/**
	 * Sets the current survey's page.
	 * @param position int
	 */
	public final void setCurrentPage(final int position) 
	{
		// Stored as given; no bounds check against the question count.
		this.currentPage = position;
	}

    /**
     * Gets the current survey's id.
     * @return int The survey's id.
     */
	public final int getSurveyId()
	{
		return surveyId;
	}

	/**
	 * Gets the current survey's size.
	 * @return int The survey's size.
	 */
	public final int getSize() 
	{
		return size;
	}

	/**
	 * Gets the current survey's incentive credits.
	 * @return int The credits.
	 */
	public final int getCredits()
	{
		return credits;
	}

	/**
	 * Gets the survey's current question id.
	 * @return int The question's id.
	 */
	public final int getCurrentQuestionId()
	{
		return currentQuestionId;
	}

	/**
	 * Gets the survey's current question page.
	 * @return int The page.
	 */
	public final int getCurrentPage() 
	{
		return currentPage;
	}

	/**
	 * Gets the poll's complete message.
	 * @return A string containing the completed message
	 */
	public final String getEndMessage() 
	{
		return endMessage;
	}

	/**
	 * Gets the poll's information text.
	 * @return A string containing the information text
	 */
	public final String getInfoText() 
	{
		return infoText;
	}

	/**
	 * Gets the poll's terms & conditions text.
	 * @return A string containing the terms & conditions
	 */
	public final String getTermsText() 
	{
		return termsText;
	}

	/**
	 * Gets the Behaviour object for the current poll.
	 * @return Behaviour The Behaviour object.
	 */
	public final Behaviour getBehaviour() 
	{
		return behaviour;
	}

	/**
	 * Gets the poll's behaviour type.
	 * @return EduSlideAction The behaviour type.
	 */
	public final EduSlideAction getBehaviourType()
	{
		return behaviourType;
	}
	
	/**
	 * Gets the poll's bitmaps.
	 * @return HashMap The object's imageBitmaps list.
	 */
	public final HashMap getImageBitmaps()
	{
		return imageBitmaps;
	}
	
	/**
	 * Checks if the survey has incentive.
	 * @return boolean Value of the incentive.
	 */
	public final boolean hasIncentive()
	{
		return hasIncentive;
	}
	
	
}
