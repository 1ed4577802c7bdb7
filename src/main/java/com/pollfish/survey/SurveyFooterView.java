/*
 * Builds a fixed footer panel entirely in code: a logo header strip, a padded body with two bullet
 * rows, two single-line item rows and a bottom area holding the action button. The constructor
 * first copies the current content's style and image map into the shared controller. The logo,
 * indicator and button-background blocks then read those controller fields inside their own try
 * blocks and fall back to bundled images or fixed colours when a read throws. Top-level children
 * are stacked by RelativeLayout BELOW rules that refer to sibling IDs, so each anchor's setId must
 * run before the rule that reads its getId.
 */
package com.pollfish.survey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pollfish.constants.AwardBannerType;
import com.pollfish.constants.RewardSource;
import com.pollfish.images.ImageLoader;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.strings.LocalizedStrings;

/**
 * View that represents the footer view
 *
 */
final class SurveyFooterView extends RelativeLayout
{


	/**
	 * Shared controller; the constructor writes its style and images fields, and the action
	 * button's listener reaches the manager through this field.
	 */
	final SurveyController controller;


	/**
	 * Builds the whole view tree at once; nothing is added or changed after construction, so
	 * content that changes later does not show until a new footer is created.
	 */
	SurveyFooterView (final SurveyController controller, final Context context)
	{
		super(context);
		this.controller = controller;
		// Stops the click sound that the empty background listener would otherwise play.
		setSoundEffectsEnabled(false);

		// Registering any click listener makes the view clickable, so touches on the footer's
		// background are consumed here instead of falling through to views behind it.
		setOnClickListener(new EmptyClickListener(this, controller));

		RelativeLayout relativeLayout_RealHeader = new RelativeLayout(context);
		// The header strip gets a fixed height of 48 dp and spans the full width; the logo inside
		// it fills that box.
		LayoutParams layoutParams_Real = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) DeviceUtils.dpToPxFloat(48f, context));
		layoutParams_Real.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeLayout_RealHeader.setBackgroundColor(Color.TRANSPARENT);


		// Chooses where style and images come from: the survey config's design and images for
		// SURVEY content, otherwise the award's behaviour and images. Any exception thrown by
		// these lookups is swallowed, leaving controller.style and controller.images as they were;
		// the later blocks that read them carry their own fallbacks.
		try
		{
			if (controller.manager.getCurrentContent().getType() == RewardSource.SURVEY)
			{
				controller.style = controller.manager.getCurrentContent().getSurvey().getConfig().design;
				controller.images = controller.manager.getCurrentContent().getSurvey().getConfig().images;
			}
			else
			{
				controller.style = controller.manager.getCurrentContent().getAward().getBehaviour();
				controller.images = controller.manager.getCurrentContent().getAward().getImages();
			}
		}
		catch (Exception upse)
		{

		}


		// The ID must be set before the body's BELOW rule calls getId; with no ID set, getId
		// returns View.NO_ID and the body would have no anchor.
		relativeLayout_RealHeader.setId(71);
		this.addView(relativeLayout_RealHeader, layoutParams_Real);

		ImageView imageView_Logo = new ImageView(context);
		LayoutParams layoutParams_Logo = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams_Logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageView_Logo.setBackgroundColor(Color.parseColor("#00000000"));
		// FIT_XY stretches the logo to the full header box without keeping its aspect ratio.
		imageView_Logo.setScaleType(ScaleType.FIT_XY);
		imageView_Logo.setId(72);

		// The custom logo is used only when style.customLogo is true and the images map has a LOGO
		// entry. The bitmap itself is read through the survey config's images map, not through
		// controller.images. Every other case, and any exception on the way (such as a null style
		// or map), shows the bundled head logo.
		try
		{
			if (controller.style.customLogo)
			{
				if (controller.images.get(AwardBannerType.LOGO) != null)
				{
					imageView_Logo.setImageBitmap((Bitmap)
							controller.manager.getCurrentContent().getSurvey().getConfig().images.get(AwardBannerType.LOGO));
				}
				else
				{
					imageView_Logo.setImageBitmap(ImageLoader.loadHeadLogo(context));
				}

			}
			else
			{
				imageView_Logo.setImageBitmap(ImageLoader.loadHeadLogo(context));
			}
		}
		catch (Exception e)
		{
			imageView_Logo.setImageBitmap(ImageLoader.loadHeadLogo(context));
		}


		relativeLayout_RealHeader.addView(imageView_Logo, layoutParams_Logo);
		RelativeLayout relativeLayout_Body = new RelativeLayout(context);
		LayoutParams bodyLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the body directly under the header using the ID set earlier.
		bodyLayoutParams.addRule(RelativeLayout.BELOW, relativeLayout_RealHeader.getId());

		// Despite its name, this value is used as padding on all four sides of the body, not as a
		// margin.
		final int topMargin = (int) DeviceUtils.dpToPxFloat(13f, context);
		relativeLayout_Body.setBackgroundColor(Color.parseColor("#181818"));
		relativeLayout_Body.setPadding(topMargin, topMargin, topMargin, topMargin);
		relativeLayout_Body.setId(73);
		this.addView(relativeLayout_Body, bodyLayoutParams);

		//bullet 1 /////////////////
		LinearLayout bullet1Wrapper = new LinearLayout(context);
		// A small top padding nudges the first bullet row down inside the body.
		bullet1Wrapper.setPadding(0, DeviceUtils.dpToPx(2, context), 0, 0);
		bullet1Wrapper.setOrientation(LinearLayout.HORIZONTAL);
		bullet1Wrapper.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams bullet1WrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bullet1WrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bullet1WrapperParams.addRule(RelativeLayout.BELOW, relativeLayout_RealHeader.getId());

		bullet1Wrapper.setBackgroundColor(Color.parseColor("#00000000"));
		bullet1Wrapper.setId(47);

		// The first bullet row is the anchor for the second row's BELOW rule, through the ID set
		// just above.
		relativeLayout_Body.addView(bullet1Wrapper, bullet1WrapperParams);

		//icon 1
		ImageView imageView_Bullet1 = new ImageView(context);
		LayoutParams imageView_Bullet1WrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageView_Bullet1WrapperParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView_Bullet1.setBackgroundColor(Color.parseColor("#00000000"));
		imageView_Bullet1.setImageBitmap(ImageLoader.loadBullet(context));
		imageView_Bullet1.setId(103);
		bullet1Wrapper.addView(imageView_Bullet1, imageView_Bullet1WrapperParams);

		// text 1
		TextView textView_Bullet1Text = new TextView(context);
		LayoutParams textView_Bullet1TextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textView_Bullet1Text.setGravity(Gravity.CENTER_VERTICAL);
		textView_Bullet1Text.setBackgroundColor(Color.parseColor("#00000000"));
		// The same horizontal padding is reused on both sides of all three text rows, so changing
		// it shifts every row together.
		final int leftPadding = (int) DeviceUtils.dpToPxFloat(6f, context);
		textView_Bullet1Text.setPadding(leftPadding, 0, leftPadding, 0);
		// Text comes from the LocalizedStrings singleton, so it follows whatever language that
		// object holds when the footer is built.
		textView_Bullet1Text.setText(LocalizedStrings.getInstance().getFooterBulletText());
		textView_Bullet1Text.setTextColor(Color.parseColor("#fcfcfc"));
		textView_Bullet1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView_Bullet1Text.setId(104);

		bullet1Wrapper.addView(textView_Bullet1Text, textView_Bullet1TextParams);

		// bullet 2
		LinearLayout bullet2Wrapper = new LinearLayout(context);
		bullet2Wrapper.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams bullet2WrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bullet2WrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Stacks the second bullet row under the first, using ID 47 assigned earlier.
		bullet2WrapperParams.addRule(RelativeLayout.BELOW, bullet1Wrapper.getId());

		bullet2Wrapper.setBackgroundColor(Color.parseColor("#00000000"));
		bullet2Wrapper.setId(126);
		relativeLayout_Body.addView(bullet2Wrapper, bullet2WrapperParams);

		LinearLayout bullet2IconWrapper = new LinearLayout(context);
		LayoutParams bullet2IconWrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		bullet2IconWrapper.setId(130);
		// This 5 dp top padding matches the 5 dp term in the indicator wrapper's top padding
		// below, keeping the arrow and indicator aligned from the same starting offset.
		bullet2IconWrapper.setPadding(0, (int) DeviceUtils.dpToPxFloat(5f, context), 0, 0);

		bullet2IconWrapper.setBackgroundColor(Color.parseColor("#00000000"));
		bullet2Wrapper.addView(bullet2IconWrapper, bullet2IconWrapperParams);

		ImageView imageView_Bullet2ArrowToRight = new ImageView(context);
		// The arrow gets a fixed 14 by 50 dp box, and CENTER_INSIDE scales the bitmap down to fit
		// that box without cropping.
		LayoutParams imageView_Bullet2ArrowToRightParams = new LayoutParams(
				(int) DeviceUtils.dpToPxFloat(14f, context), (int) DeviceUtils.dpToPxFloat(50f, context));
		imageView_Bullet2ArrowToRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView_Bullet2ArrowToRightParams
				.setMargins(0, DeviceUtils.dpToPx(2, context), 0, DeviceUtils.dpToPx(3, context));
		imageView_Bullet2ArrowToRight.setBackgroundColor(Color.parseColor("#00000000"));
		imageView_Bullet2ArrowToRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView_Bullet2ArrowToRight.setImageBitmap(ImageLoader.loadShowArrow(context));
		imageView_Bullet2ArrowToRight.setId(123);
		bullet2IconWrapper.addView(imageView_Bullet2ArrowToRight, imageView_Bullet2ArrowToRightParams);

		LinearLayout bullet2ArrowToTheRightWrapper = new LinearLayout(context);
		LayoutParams bullet2ArrowToTheRightWrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		bullet2ArrowToTheRightWrapper.setId(174);
		bullet2ArrowToTheRightWrapper.setBackgroundColor(Color.parseColor("#00000000"));
		bullet2Wrapper.addView(bullet2ArrowToTheRightWrapper, bullet2ArrowToTheRightWrapperParams);


		// Indicator image, sized from the style's indicator bitmap when one is available
		ImageView imageView_Bullet2ArrowToTheRight_0 = new ImageView(context);
		// Both sizes are assigned on every path, including the catch, because the indicator
		// wrapper's padding below reads height.
		int width;
		int height;

		LayoutParams layoutParams;

		// Set when no custom indicator will be shown; the block after the try then loads the
		// bundled indicator and applies the 48 by 45 dp size.
		boolean showDefaultArrow = false;
		try
		{
			// A custom indicator is used only when style.showCustomIndicator is true and the
			// images map holds an INDICATOR bitmap.
			if (controller.style.showCustomIndicator)
			{
				if (controller.images.get(AwardBannerType.INDICATOR) != null)
				{
					Bitmap image = controller.images.get(AwardBannerType.INDICATOR);
					if (image != null)
					{
						// Each side is half the bitmap's pixel size converted as dp, capped at 70
						// dp. The halving is integer division. Example: a 200 by 101 bitmap gives
						// 100 and 50; the width of 100 exceeds 70 and is capped at 70, while the
						// height of 50 is kept.
						if ((DeviceUtils.dpToPx(image.getWidth() / 2, context) > (int) DeviceUtils.dpToPxFloat(70.0f,
								context)))
						{
							width = (int) DeviceUtils.dpToPxFloat(70f, context);
						}
						else
						{
							width = DeviceUtils.dpToPx(image.getWidth() / 2, context);
						}

						if (((int) DeviceUtils.dpToPxFloat(image.getHeight() / 2,
								context) > (int) DeviceUtils.dpToPxFloat(70.0f, context)))
						{
							height = (int) DeviceUtils.dpToPxFloat(70f, context);
						}
						else
						{
							height = (int) DeviceUtils.dpToPxFloat(image.getHeight() / 2, context);
						}

						layoutParams = new LayoutParams(width, height);
						imageView_Bullet2ArrowToTheRight_0.setImageBitmap(image);
					}
					else
					{
						width = (int) DeviceUtils.dpToPxFloat(48f, context);
						height = (int) DeviceUtils.dpToPxFloat(45f, context);
						layoutParams = new LayoutParams(width, height);
						imageView_Bullet2ArrowToTheRight_0.setImageBitmap(image);
					}

				}
				else
				{
					width = (int) DeviceUtils.dpToPxFloat(48f, context);
					height = (int) DeviceUtils.dpToPxFloat(45f, context);
					layoutParams = new LayoutParams(width, height);
					showDefaultArrow = true;
				}
			}
			else
			{
				width = (int) DeviceUtils.dpToPxFloat(48f, context);
				height = (int) DeviceUtils.dpToPxFloat(45f, context);
				layoutParams = new LayoutParams(width, height);
				showDefaultArrow = true;
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the style or images, such as a null field, ends on the
			// default size and the bundled indicator.
			width = (int) DeviceUtils.dpToPxFloat(48f, context);
			height = (int) DeviceUtils.dpToPxFloat(45f, context);
			layoutParams = new LayoutParams(width, height);
			showDefaultArrow = true;
		}

		// This block also resets the size, so the default path always ends at 48 by 45 dp,
		// whichever branch set the flag.
		if (showDefaultArrow)
		{
			width = (int) DeviceUtils.dpToPxFloat(48f, context);
			height = (int) DeviceUtils.dpToPxFloat(45f, context);
			layoutParams = new LayoutParams(width, height);
			imageView_Bullet2ArrowToTheRight_0.setImageBitmap(ImageLoader.loadIndicatorRight(context));
		}

		// CENTER_INSIDE keeps the indicator's aspect ratio and only scales it down, so a bitmap
		// smaller than its box is not enlarged.
		imageView_Bullet2ArrowToTheRight_0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView_Bullet2ArrowToTheRight_0.setId(126);

		// change params to show half of the icon under logo
		bullet2ArrowToTheRightWrapper.setPadding((int) DeviceUtils.dpToPxFloat(15f, context),
				(int) DeviceUtils.dpToPxFloat(5f, context) + (int) DeviceUtils.dpToPxFloat(47f, context) - height / 2,
				0, 0);
		// The top padding is 5 + 47 dp minus half the image height, which keeps the image's
		// vertical centre at the same height whatever its size. Example at one pixel per dp: the
		// default height 45 gives 5 + 47 − 22 = 30, and a capped height of 70 gives 5 + 47 − 35 =
		// 17.
		bullet2ArrowToTheRightWrapper.addView(imageView_Bullet2ArrowToTheRight_0, layoutParams);

		LinearLayout headerHolderLayout = new LinearLayout(context);
		headerHolderLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerHolderLayout.setGravity(Gravity.CENTER);
		// The first item row has a fixed height of 45 dp and spans the full width; CENTER gravity
		// centres its bullet and text as a pair.
		LayoutParams headerHolderLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(45, context));
		headerHolderLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the first item row under the body using ID 73 assigned earlier.
		headerHolderLayoutParams.addRule(RelativeLayout.BELOW, relativeLayout_Body.getId());

		headerHolderLayout.setBackgroundColor(Color.parseColor("#FF232323"));
		headerHolderLayout.setId(49);


		// ID 49, set above, is the anchor for the second item row.
		this.addView(headerHolderLayout, headerHolderLayoutParams);

		ImageView imageView_ItemImage = new ImageView(context);
		LayoutParams imageView_ItemImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageView_ItemImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView_ItemImage.setBackgroundColor(Color.parseColor("#00000000"));
		imageView_ItemImage.setImageBitmap(ImageLoader.loadBullet(context));
		imageView_ItemImage.setId(103);
		headerHolderLayout.addView(imageView_ItemImage, imageView_ItemImageParams);

		TextView textView_ItemText = new TextView(context);
		LayoutParams textView_ItemTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textView_ItemText.setGravity(Gravity.CENTER_VERTICAL);
		textView_ItemText.setBackgroundColor(Color.parseColor("#00000000"));
		textView_ItemText.setPadding(leftPadding, 0, leftPadding, 0);
		// Only the text and its getter differ from the second item row; the bullet, padding,
		// colour and size are the same.
		textView_ItemText.setText(LocalizedStrings.getInstance().getFirstItemText());
		textView_ItemText.setTextColor(Color.parseColor("#fcfcfc"));
		textView_ItemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView_ItemText.setId(111);
		headerHolderLayout.addView(textView_ItemText, textView_ItemTextParams);

		LinearLayout headerHolder2Layout = new LinearLayout(context);
		headerHolder2Layout.setOrientation(LinearLayout.HORIZONTAL);
		headerHolder2Layout.setGravity(Gravity.CENTER);
		LayoutParams headerHolder2LayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(45, context));
		headerHolder2LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the second item row directly under the first, using ID 49.
		headerHolder2LayoutParams.addRule(RelativeLayout.BELOW, headerHolderLayout.getId());

		headerHolder2Layout.setBackgroundColor(Color.parseColor("#2b2b2b"));
		headerHolder2Layout.setId(52);

		// ID 52 is the anchor for the button area's BELOW rule.
		this.addView(headerHolder2Layout, headerHolder2LayoutParams);

		ImageView imageView_ItemImage2 = new ImageView(context);
		LayoutParams imageView_ItemImage2Params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageView_ItemImage2Params.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView_ItemImage2.setBackgroundColor(Color.parseColor("#00000000"));
		imageView_ItemImage2.setImageBitmap(ImageLoader.loadBullet(context));
		imageView_ItemImage2.setId(123);
		headerHolder2Layout.addView(imageView_ItemImage2, imageView_ItemImage2Params);

		TextView textView_ItemText2 = new TextView(context);
		LayoutParams textView_ItemText2Params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textView_ItemText2.setGravity(Gravity.CENTER_VERTICAL);
		textView_ItemText2.setBackgroundColor(Color.parseColor("#00000000"));
		textView_ItemText2.setPadding(leftPadding, 0, leftPadding, 0);
		textView_ItemText2.setText(LocalizedStrings.getInstance().getSecondItemText());
		textView_ItemText2.setTextColor(Color.parseColor("#fcfcfc"));
		textView_ItemText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView_ItemText2.setId(111);
		headerHolder2Layout.addView(textView_ItemText2, textView_ItemText2Params);

		RelativeLayout buttonLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams buttonLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The button area is the last block in the vertical stack, under the second item row.
		buttonLayoutParams.addRule(RelativeLayout.BELOW, headerHolder2Layout.getId());

		final int outerMargin = (int) DeviceUtils.dpToPxFloat(13f, context);
		buttonLayout.setBackgroundColor(Color.parseColor("#181818"));
		buttonLayout.setPadding(outerMargin, outerMargin, outerMargin, outerMargin);
		buttonLayout.setId(118);

		this.addView(buttonLayout, buttonLayoutParams);

		final Button button = new Button(context);
		RelativeLayout.LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Side margins keep the full-width button 20 dp in from the area's own padding on each
		// side.
		buttonParams.setMargins((int) DeviceUtils.dpToPxFloat(20f, context), (int) DeviceUtils.dpToPxFloat(5f, context),
				(int) DeviceUtils.dpToPxFloat(20f, context), (int) DeviceUtils.dpToPxFloat(10f, context));
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		button.setText(LocalizedStrings.getInstance().getButtonText());

		// The text colour is read straight from the survey config's design, not from
		// controller.style; any exception on that path uses the fixed colour in the catch.
		try
		{
			button.setTextColor(controller.manager.getCurrentContent().getSurvey().getConfig().design.buttonTextColor);
		}
		catch (Exception e)
		{
			button.setTextColor(Color.parseColor("#FFFFFFFF"));
		}

		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
		button.setGravity(Gravity.CENTER);

		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setId(39);


		final int topBottomPadding = (int) DeviceUtils.dpToPxFloat(8f, context);
		// Horizontal padding is 20 + 8 = 28 dp on each side; vertical padding is 8 dp.
		button.setPadding((int) DeviceUtils.dpToPxFloat(20f, context) + topBottomPadding, topBottomPadding,
				(int) DeviceUtils.dpToPxFloat(20f, context) + topBottomPadding, topBottomPadding);

		// StateListDrawable uses the first state set that matches, and WILD_CARD matches every
		// state. The pressed entry must therefore be added before the wildcard, or the pressed
		// colour would never show.
		final StateListDrawable backgroundStateListDrawable = new StateListDrawable();
		try
		{
			backgroundStateListDrawable.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(controller.style.selectedColor));
			backgroundStateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(controller.style.color));

		}
		catch (Exception e)
		{
			// Used when controller.style can't be read, for example when it is null, so the button
			// always gets both a pressed and a normal colour.
			backgroundStateListDrawable.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(Color.parseColor("#FFC10A0C")));
			backgroundStateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.parseColor("#FFF94244")));
		}

		// setBackground is missing on older platform releases and throws NoSuchMethodError there;
		// the deprecated setBackgroundDrawable sets the same drawable on those releases.
		try
		{
			button.setBackground(backgroundStateListDrawable);
		}
		catch (NoSuchMethodError e)
		{
			button.setBackgroundDrawable(backgroundStateListDrawable);
		}

		// Listen to click events on the action button
		button.setOnClickListener(new SurveyButtonClickListener(this, controller));

		// The button is attached only after its text, colours, background and listener are all
		// set.
		buttonLayout.addView(button, buttonParams);
	}






}
