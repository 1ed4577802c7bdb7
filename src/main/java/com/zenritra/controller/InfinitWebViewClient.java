/*
 * Decides how the WebView handles each navigation and downloads files linked from the download
 * host. A navigation goes one of three ways: the download host is loaded by the view itself with
 * this object as its download listener, a set of allowed hosts is left to the WebView, and every
 * other URL goes to an external ACTION_VIEW activity. A download is saved under the external
 * storage download folder. A one-shot receiver shares the dm, enqueue and filePath fields with
 * onDownloadStart and offers the package installer when the download finishes.
 */
package com.zenritra.controller;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenritra.InfinitAPI;
import com.zenritra.view.InfinitWebViewActivity;
import com.torvaren.View.R;

import java.io.File;

public class InfinitWebViewClient extends WebViewClient implements DownloadListener{
	
	private static final String IGTAG = "PlayHub";
	InfinitWebViewActivity mContext;
	/**
	 * Holds the id DownloadManager returned for the latest enqueued request, which the completion
	 * receiver uses to query that download's status.
	 */
	Long enqueue;
	DownloadManager dm;
	String filePath;

	public InfinitWebViewClient(InfinitWebViewActivity activity){
		mContext = activity;
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// true means this method has handled the URL itself; only the allowed-host branch sets
		// false, which lets the WebView load the page.
		boolean result = true;

		if (InfinitAPI.debug) Log.d(IGTAG ,"Try to load url: " + url);
		
		if (InfinitAPI.debug) Log.d(IGTAG, "host: "+Uri.parse(url).getHost());

		if ("files.playhub.example".equals(Uri.parse(url).getHost())) {

			view.loadUrl(url);
			// Set here so that downloads started from pages on this host reach onDownloadStart.
			view.setDownloadListener(this);
		
		}else if(isHostIn(url, "playhub.example") || isHostIn(url, "paypal.com")
				|| Uri.parse(InfinitAPI.getPortalUrl()).getHost().equals(Uri.parse(url).getHost())
				|| isHostIn(url, "ipx.com")
				|| isHostIn(url, "details")
				|| isHostIn(url, "amazon.com")){

			// Do not override webView for this urls
			result = false;
		}else{

			// Any other host leaves the app: the URL opens in whatever activity handles
			// ACTION_VIEW for it, started from InfinitAPI's context.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			InfinitAPI.getInstance().getContext().startActivity(intent);
		}
		

		return result;
	}

	/** Whether the url's host is the domain itself or one of its subdomains. */
	private static boolean isHostIn(String url, String domain) {
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals(domain) || host.endsWith("." + domain));
	}
	
	@Override
	 public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		
		if (InfinitAPI.debug) Log.d(IGTAG ,"On Download start");
		
		dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		
		// The file name is the text after the last slash, so .../games/app.apk gives app.apk.
		// String.split drops trailing empty pieces, so a URL that ends in a slash yields the
		// segment before it.
		String[] splitedString = url.split("/");
		String lastSegment = splitedString[splitedString.length-1];

		filePath = Environment.getExternalStorageDirectory()+"/download/"+lastSegment;
		
		if (InfinitAPI.debug) Log.d(IGTAG ,"File path will be: "+filePath);
		
		File apkFile = new File(filePath);

		// mkdir creates only the last level, the download folder itself, and its result is not
		// checked.
		if(!apkFile.getParentFile().exists()){
			apkFile.getParentFile().mkdir();
		}

		request.setDestinationUri(Uri.fromFile(apkFile));

		//register broadcast receiver to start the downloaded file
		BroadcastReceiver receiver = new BroadcastReceiver ()


		{
			@Override

			public void onReceive(Context ctxt, Intent intent) 
			{
				//Download completed

				if (InfinitAPI.debug) Log.d(IGTAG ,"Download complete");
				// The receiver unregisters on the first completion broadcast it gets, so it
				// handles only one event.
				mContext.unregisterReceiver(this);
				
				DownloadManager.Query query = new DownloadManager.Query();
				// Only the request enqueued last is looked up, through the shared enqueue field.
				query.setFilterById(enqueue);
				Cursor c = dm.query(query);
				if(c.moveToFirst()){

					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

						if (InfinitAPI.debug) Log.d(IGTAG ,"Download successful");
						
						//start installation
						Intent promptInstall = new Intent(Intent.ACTION_VIEW);
						if (InfinitAPI.debug) Log.d(IGTAG ,"apk file path: "+filePath);
						promptInstall.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
						mContext.startActivity(promptInstall);
					
					}else{
						
						// COLUMN_REASON is read as a string, so it is compared against the decimal
						// text of the error constant.
						String reason = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));

						if (InfinitAPI.debug) Log.d(IGTAG ,"Download failed, reason: "+reason);

						// Can't download file if file already exist
						if(reason.equals(String.valueOf(DownloadManager.ERROR_FILE_ALREADY_EXISTS))){
								
								mContext.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										InfinitAPI.getInstance().showCustomAlertMessage(mContext.getApplicationContext().getString(R.string.zenritra_error_file_already_exist), "Download");
									}
								});
						}
					}
				}
				c.close();
			}  

		};

		// Registered before enqueue so that a completion can't be broadcast before a receiver
		// exists; enqueue is assigned right after and is read only when the broadcast arrives.
		mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		enqueue = dm.enqueue(request);
		
		if (InfinitAPI.debug) Log.d(IGTAG ,"Download enqueued");
		
	} 

}
