/*
 * Relays WebView page-load progress, which the platform reports from 0 to 100, to the owning
 * InfinitWebViewActivity so that it can update its progress bar.
 */
package com.zenritra.controller;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenritra.view.InfinitWebViewActivity;

public class InfinitWebChromeClient extends WebChromeClient {

    InfinitWebViewActivity mActivity;
    
    public InfinitWebChromeClient(InfinitWebViewActivity activity){
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

        mActivity.updateProgressBar(progress);
    }
}
