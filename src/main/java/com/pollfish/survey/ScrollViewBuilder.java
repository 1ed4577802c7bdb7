/*
 * Rebuilds the host's content as a root RelativeLayout holding a TrackingScrollView tied to the
 * host's hint. The scroll view sits between the views whose ids host.header and host.footerBar
 * carry. The builder marks the host built and not dismissed, stores root, scrollView and
 * scrollContent on the host, and registers a FadeInLayoutListener for the scroll view's layout
 * passes.
 */
package com.pollfish.survey;

import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.pollfish.overlay.DeviceUtils;

final class ScrollViewBuilder implements Runnable {
	
	final AwardListener host;
	
	ScrollViewBuilder(AwardListener awardListener) {
		this.host = awardListener;
	}
	
	public final void run() {
        host.built = true;
        host.dismissed = false;

        host.removeAllViewsInLayout();

        host.root = new RelativeLayout(host.context);

        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootParams.addRule(ALIGN_PARENT_TOP);

        // The background comes from the survey design; any exception while reading it falls back
        // to a fixed color, here and for the scroll view below.
        try {
            host.root.setBackgroundColor(host.survey.getConfig().design.backgroundColor);
        } catch (Exception e) {
            host.root.setBackgroundColor(Color.parseColor("#68c7b1"));
        }

        host.addView(host.root, rootParams);

        host.setTreeEnabled(host.root, true);

        host.scrollView = new TrackingScrollView(host.context, host.hint);

        try {
            host.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (NoSuchMethodError ne) {
        }

        host.scrollContent = new RelativeLayout(host.context);

        try {
            host.scrollView.setBackgroundColor(host.survey.getConfig().design.backgroundColor);

            host.scrollContent.setBackgroundColor(host.survey.getConfig().design.backgroundColor);
        } catch (Exception e) {
            host.scrollView.setBackgroundColor(Color.parseColor("#68c7b1"));

            host.scrollContent.setBackgroundColor(Color.parseColor("#68c7b1"));
        }

        // With scrollbar fading and fading edges off, the scrollbar stays visible and the content
        // edges aren't dimmed.
        host.scrollView.setScrollbarFadingEnabled(false);
        host.applyBackground(host.root);

        LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The rules refer to header and footerBar by id, so those ids must be set for the scroll
        // view to sit between them.
        scrollParams.addRule(BELOW, host.header.getId());
        scrollParams.addRule(ABOVE, host.footerBar.getId());

        host.scrollView.setFadingEdgeLength(0);

        // 3dp of padding inside and 3dp of margin below separate the content from the footer.
        host.scrollView.setPadding(0, 0, 0, DeviceUtils.dpToPx(3, host.context));
        scrollParams.setMargins(0, 0, 0, DeviceUtils.dpToPx(3, host.context));

        host.root.addView(host.scrollView, scrollParams);
        host.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new FadeInLayoutListener(this));
    }
}
