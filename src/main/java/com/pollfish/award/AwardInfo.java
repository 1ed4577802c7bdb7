package com.pollfish.award;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pollfish.constants.EduSlideAction;

import java.util.HashMap;

/**
 * Data holder behind the award info screen. It holds the award's id, the message, the win flag,
 * the behaviour settings, the indicator settings and an image map that starts empty.
 */
public final class AwardInfo {

	int id;
	Activity activity;
	com.pollfish.survey.AwardListener presenter;
	Behaviour behaviour;
	com.pollfish.interfaces.AwardListener listener;
	String message;
	boolean hasWon;
	HashMap imgs;
	IndicatorSettings indicator;
	EduSlideAction behaviourType;

	/**
	 * indicatorSettings must not be null: its field is read here, and the view reads it again
	 * later.
	 */
	public AwardInfo(int id, String message, boolean hasWon, Behaviour behaviour, Activity activity, EduSlideAction behaviourType, IndicatorSettings indicatorSettings) {
		this.id = id;
		this.message = message;
		this.hasWon = hasWon;
		this.behaviour = behaviour;
		this.activity = activity;
		this.indicator = indicatorSettings;
		this.behaviourType = behaviourType;
		imgs = new HashMap();
		String str = "New AwardInfo created with msg: " + message + " and hasWon: " + hasWon + " and behaviourType: " + behaviourType + " and behaviour show custom indicator: " + indicatorSettings.showCustomIndicator;
	}

	public final View createView(Context context) {
		return new AwardInfoView(this, context, (byte) 0);
	}
	
	/**
	 * Attaches an AwardListener to this info and registers the info with it.
	 * @param l AwardListener to be attached 
	 */
	public final void attachPresenter(com.pollfish.survey.AwardListener l) {
		// The presenter must be attached before createView, because the view reads the position
		// and the design settings from it.
		presenter = l;
		presenter.attachInfo(this);
	}
	
	/**
	 * Sets the listener handed to the feedback input view.
	 * @param l listener to be used
	 */
	public final void setListener(com.pollfish.interfaces.AwardListener l) {
		// Set before createView; the feedback field receives this listener when the view is built.
		listener = l;
	}
	
	public final boolean isWon() { return hasWon; }
	
	public final Behaviour getBehaviour() { return behaviour; }
    
	public final IndicatorSettings getIndicator() { return indicator; }
	
	public final EduSlideAction getBehaviourType() { return behaviourType; }
	
	/**
	 * Returns the live map, not a copy, so images put into it are visible to views built
	 * afterwards.
	 */
	public final HashMap getImages() {
		return imgs;
	}
}
