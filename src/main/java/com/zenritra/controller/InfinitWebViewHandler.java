/*
 * Passes each message to an InfinitWebViewActivity reached through a weak reference, so queued
 * messages don't keep a finished activity in memory; once the activity is collected, messages are
 * dropped.
 */
package com.zenritra.controller;

import android.os.Handler;
import android.os.Message;

import com.zenritra.view.InfinitWebViewActivity;

import java.lang.ref.WeakReference;

public class InfinitWebViewHandler extends Handler {

	private final WeakReference<InfinitWebViewActivity> mActivity; 
	
	public InfinitWebViewHandler(InfinitWebViewActivity activity){ 
		mActivity = new WeakReference<InfinitWebViewActivity>(activity); 
	} 
	
	@Override 
	public void handleMessage(Message msg) {
		InfinitWebViewActivity act = mActivity.get(); 
		if (act != null) { 
			act.handleMessage(msg); 
		} 
	} 
	
}
