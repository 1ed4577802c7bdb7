package com.pollfish.award;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pollfish.survey.AwardListener;

/**
 * Award data for a completed poll, plus the view and listener used to show it.
 */
public final class Award {

	// The name of the reward
	String name;
	
	String imageUrl;
	
	// The activity's instance
	Activity activity;
	
	//the image view
	ImageView imageView=null;
	
	//whether the created view is shown
	boolean visible=true;
	
	//the listener for complete
	AwardListener listener;

	/**
     * Class Constructor - A simple envelope of the award's data
     *
     * @param activity Activity A reference to the activity this object is running on.
     * @param name String The name of the reward.
     * @param imageUrl String The url of the reward's image.
     */
    public Award(final Activity activity, final String name, final String imageUrl)
    {
    	this.name = name;
    	this.imageUrl = imageUrl;
    	this.activity = activity;
    }
    
    /**
     * creates a view to show inside the completion dialog
     *@param context the context where the view is created
     *@param visible whether the view will be shown
     *@return View the created completion view
     */
    public final View createView(final Context context,final boolean visible){
    	// Stored on the award before the view is made, so CompletionView can read the visible
    	// flag.
    	this.visible=visible;
    	// The byte argument only selects a package-level constructor; its value is ignored.
    	final View completionView=new CompletionView(this,context,(byte) 0);
    	return completionView;
    }

	/**
	 * Attaches the listener to the award.
	 * 
	 * @param awardListener the listener to attach
	 * @param visible boolean whether the imageview is initialized as visible or not
	 */
	public final void attachListener(final AwardListener awardListener, final boolean visible){
		// Must be non-null, since attach is called on it straight away and this award is passed
		// along.
		listener = awardListener;
		listener.attach(this, visible);
	}
	
}
