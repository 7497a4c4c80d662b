/*
 * Gives secondary screens a shared frame with a back bar. Subclasses must call super.onCreate
 * before setContentLayout or setTitle, because the frame and the title view exist only after it.
 */
package com.miremex.tmallgouwu.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miremex.tmallgouwu.R;

/**
 * Base of the secondary screens: a bar with a back button and a title above the content that
 * subclasses give with setContentLayout.
 */
public class BackBnBaseActivity extends FragmentActivity {
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backbn_base);
		title = (TextView) findViewById(R.id.title_backbase);
		findViewById(R.id.back_bn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Inflates the screen's own layout into the frame's content area.
	 */
	public void setContentLayout(int layoutResId) {
		// Passing the content frame as the root attaches the inflated views to it.
		getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.backbn_content));
	}

	/**
	 * A String argument picks this overload, which sets the bar's text rather than the window
	 * title.
	 */
	public void setTitle(String text) {
		title.setText(text);
	}
}
