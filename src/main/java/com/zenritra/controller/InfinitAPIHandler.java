/*
 * Forwards each message it receives to an InfinitAPI instance held only through a weak reference,
 * so queued messages don't keep that instance alive; messages that arrive after it has been
 * collected are ignored.
 */
package com.zenritra.controller;

import android.os.Handler;
import android.os.Message;

import com.zenritra.InfinitAPI;

import java.lang.ref.WeakReference;

public class InfinitAPIHandler extends Handler {

	private final WeakReference<InfinitAPI> mInfinitAPI; 

	public InfinitAPIHandler(InfinitAPI api){ 
		mInfinitAPI = new WeakReference<InfinitAPI>(api); 
	} 

	@Override 
	public void handleMessage(Message msg) {
		InfinitAPI api = mInfinitAPI.get(); 
		if (api != null) { 
			api.handleMessage(msg); 
		} 
	} 
}
