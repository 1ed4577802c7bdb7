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
    if (!host.owner.laidOut) {
      host.owner.laidOut = true;
      
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      layoutParams.addRule(RelativeLayout.BELOW, host.owner.topView.getId());
      layoutParams.addRule(RelativeLayout.ABOVE, host.owner.bottomView.getId());
        
      host.owner.contentView.setPadding(0, 0, 0, DeviceUtils.dpToPx(5, host.owner.context));
      host.owner.contentView.setMinimumHeight(host.owner.container.getHeight() - DeviceUtils.dpToPx(5, host.owner.context));
  
      host.owner.container.addView(host.owner.contentView, layoutParams);
        
      host.owner.contentView.setVisibility(View.INVISIBLE);
      AlphaAnimation alphaAnim;

      alphaAnim = new AlphaAnimation(0, 1);
      alphaAnim.setDuration(100);
      host.owner.contentView.startAnimation(alphaAnim);

      host.owner.contentView.setVisibility(View.VISIBLE);
        
      host.owner.onViewAdded(host.owner.contentView);
    }
  }
}
