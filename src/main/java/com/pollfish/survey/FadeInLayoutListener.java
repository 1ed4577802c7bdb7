/*
 * Global-layout listener that, on the first layout pass only, attaches the host's question
 * container to its scroll view between header and footer bar, sizes it to the scroll view, fades
 * it in and reports the addition to the host.
 */
package com.pollfish.survey;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.pollfish.overlay.DeviceUtils;

/**
 * Listener for ScrollView's layout on screen.
 */
final class FadeInLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final ScrollViewBuilder host;

  FadeInLayoutListener(ScrollViewBuilder host) {
    this.host = host;
  }

  /**
   * When the scroll view is laid out, it is made visible (since it should initially be transparent)
   * an the scroll view is animated accordingly.
   */
  @Override
  public final void onGlobalLayout() {
    // The listener can fire on every layout pass; setting containerAttached first keeps the attach
    // from running twice.
    if (!host.host.containerAttached) {
      host.host.containerAttached = true;
      
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      layoutParams.addRule(RelativeLayout.BELOW, host.host.header.getId());
      layoutParams.addRule(RelativeLayout.ABOVE, host.host.footerBar.getId());
        
      host.host.questionContainer.setPadding(0, 0, 0, DeviceUtils.dpToPx(5, host.host.context));
      // Minimum height is the scroll view's laid-out height less 5 dp, e.g. 800 px with 5 dp as 10
      // px gives 790; that height is known only once layout has run.
      host.host.questionContainer.setMinimumHeight(host.host.scrollView.getHeight() - DeviceUtils.dpToPx(5, host.host.context));
  
      host.host.scrollView.addView(host.host.questionContainer, layoutParams);
        
      host.host.questionContainer.setVisibility(View.INVISIBLE);
      AlphaAnimation alphaAnim;

      alphaAnim = new AlphaAnimation(0, 1);
      alphaAnim.setDuration(100);
      host.host.questionContainer.startAnimation(alphaAnim);

      host.host.questionContainer.setVisibility(View.VISIBLE);
        
      host.host.onViewAdded(host.host.questionContainer);
    }
  }
}
