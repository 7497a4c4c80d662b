/*
 * Builds a titleless dialog from a layout, puts the given message in its text view and blocks
 * dismissal by touching outside it.
 */
package com.miremex.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.miremex.tmallgouwu.R;

/** A small modal dialog: a spinner and the message. */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String message) {
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_progress_dialog);
		((TextView) findViewById(R.id.widget_progress_message)).setText(message);
		setCanceledOnTouchOutside(false);
	}
}
