package com.zenritra.controller;

import android.os.Handler;
import android.os.Message;

import com.zenritra.InfinitAPI;

import java.lang.ref.WeakReference;

public class InfinitAPIHandler extends Handler {

	private final WeakReference<InfinitAPI> mInfinitAPI; 

	public InfinitAPIHandler(InfinitAPI activity){ 
		mInfinitAPI = new WeakReference<InfinitAPI>(activity); 
	} 

	@Override 
	public void handleMessage(Message msg) {
		InfinitAPI act = mInfinitAPI.get(); 
		if (act != null) { 
			act.handleMessage(msg); 
		} 
	} 
}
