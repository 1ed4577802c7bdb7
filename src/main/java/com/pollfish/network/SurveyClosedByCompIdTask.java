/*
 * Tells the service, on an AsyncTask background thread, that a survey was closed for a comp id. It
 * posts the device id, comp id, debug flag, API key and current time as form fields.
 * doInBackground calls sendRequest, which calls postClosed and maps any exception that escapes it
 * to null. postClosed returns true only for HTTP 200; other statuses and protocol or I/O errors
 * give false. onPostExecute drops the result.
 */
package com.pollfish.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class SurveyClosedByCompIdTask extends AsyncTask
{

	boolean debug;
	String deviceId;
	String apiKey;
	int compId;

	public SurveyClosedByCompIdTask( String deviceId, int compId, boolean debug, String apiKey )
	{
		this.deviceId = deviceId;
		this.compId = compId;
		this.apiKey = apiKey;
		this.debug = debug;
	}

	private Boolean sendRequest()
	{
		try
		{
			return postClosed( deviceId, compId, debug, apiKey );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		// Null marks an exception that escaped postClosed, which keeps it apart from a false
		// result for a failed or refused post.
		return null;
	}



	private static Boolean postClosed(String deviceId,int compId, boolean debug, String apiKey)
  {
    boolean result = false;
    HttpClient httpclient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(ServiceAddress.base() + "/v1/device/set/survey/closed");
    try {
      List nameValuePairs = new ArrayList(2);
      nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
      nameValuePairs.add(new BasicNameValuePair("comp_id", String.valueOf(compId)));
      nameValuePairs.add(new BasicNameValuePair("debug", String.valueOf(debug)));
      nameValuePairs.add(new BasicNameValuePair("api_key", apiKey));

      // The time is sent in milliseconds since the epoch, as the last form field.
      long timestamp = System.currentTimeMillis();
      try {
        nameValuePairs.add(new BasicNameValuePair("time", String.valueOf(timestamp)));
      }
      catch (Exception e)
      {
      }
      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      HttpResponse response = httpclient.execute(httpPost);
      // Any status other than 200, for example 403, leaves result false.
      if (response.getStatusLine().getStatusCode() == 200) {
        result = true;
      } else {
        response.getStatusLine().getStatusCode();
      }
    } catch (ClientProtocolException e) {
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // A new client is built for each call, so its connection manager is shut down whether the
      // post succeeded, failed or threw.
      httpclient.getConnectionManager().shutdown();
    }
    return result;
  }

	@Override
	protected final Object doInBackground( Object[] params )
	{
		return sendRequest();
	}

	@Override
	protected final void onPostExecute( Object result )
	{
	}
}
