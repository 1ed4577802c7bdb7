/*
 * Builds a dialog whose title, message and two buttons come from the values a Builder collects.
 * create() inflates the layout into a dialog of the R.style.Dialog theme and wires each button
 * through bindButton, which hides any button whose text was never set.
 */
package com.zenritra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.torvaren.View.R;

/** The SDK's own dialog, drawn from the layout zenritra_custom_dialog. */
public class InfinitCustomDialog extends Dialog {

	public InfinitCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the values set so far; a title or message never set
		 * goes to setText as null.
		 */
		public InfinitCustomDialog create() {
			final InfinitCustomDialog dialog = new InfinitCustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.zenritra_custom_dialog, null);
			// The content view fills the dialog's width and is only as tall as the layout needs.
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.zenritra_custom_popup_title)).setText(title);
			((TextView) layout.findViewById(R.id.zenritra_custom_popup_message)).setText(message);
			bindButton(dialog, (Button) layout.findViewById(R.id.zenritra_custom_popup_positiveButton),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.zenritra_custom_popup_negativeButton),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * The which value, BUTTON_POSITIVE or BUTTON_NEGATIVE, reaches the listener so one
		 * listener can serve both buttons; a listener takes the place of the default dismiss, so
		 * the dialog stays open unless the listener closes it.
		 */
		private void bindButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose text was never set is hidden with GONE, which also frees its room in
			// the layout.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null)
						listener.onClick(dialog, which);
					else
						dialog.dismiss();
				}
			});
		}
	}
}
