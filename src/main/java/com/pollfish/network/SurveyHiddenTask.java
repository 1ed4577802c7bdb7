/*
 * Reports that a survey was hidden, sending device_id, s_id, debug, api_key and the current time
 * in milliseconds as a form POST to /v1/device/set/survey/hidden. The request runs once in the
 * background, and onPostExecute does nothing with its outcome.
 */
package com.pollfish.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class SurveyHiddenTask extends AsyncTask {
	String deviceId;
	int surveyId;
	String apiKey;
	boolean debug;
	
	public SurveyHiddenTask(String deviceId, int surveyId, boolean debug, String apiKey) {
		this.deviceId = deviceId;
		this.surveyId = surveyId;
		this.apiKey = apiKey;
		this.debug = debug;
	}

	/**
	 * Converts any exception that leaks from the request into a printed trace and a null task
	 * result.
	 */
	private Boolean runRequest() {
		try {
			return postSurveyHidden(this.deviceId, surveyId, debug, apiKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only an HTTP 200 gives true. Protocol exceptions return false silently, and other I/O
	 * exceptions are printed before returning false.
	 */
	private static Boolean postSurveyHidden(String deviceId, int surveyId, boolean LDebug, String apiKey) {
		boolean returnValue = false;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ServiceAddress.base() + "/v1/device/set/survey/hidden");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
			nameValuePairs.add(new BasicNameValuePair("s_id", String.valueOf(surveyId)));
			nameValuePairs.add(new BasicNameValuePair("debug", String.valueOf(LDebug)));
			nameValuePairs.add(new BasicNameValuePair("api_key", apiKey));
			// The timestamp is read once, when the form is assembled, and sent as a decimal
			// string.
			long time = System.currentTimeMillis();
			try {
				nameValuePairs.add(new BasicNameValuePair("time", String.valueOf(time)));
			} catch (Exception e) {

			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 200) {
				returnValue = true;
			}else{
				returnValue = false;
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// Releases the client created for this request regardless of how the try block exits.
			httpclient.getConnectionManager().shutdown();
		}
		
		return returnValue;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return runRequest();
	}

	/**
	 * Intentionally does nothing, so callers get no signal about whether the report reached the
	 * service.
	 */
	@Override
	protected final void onPostExecute(Object result) {
	}
}
