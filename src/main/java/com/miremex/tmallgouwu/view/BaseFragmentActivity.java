/*
 * Builds the main screen's title bar on top of the sliding-menu activity and wires its buttons in
 * onCreate. Subclasses change the title, refresh by overriding ClickTitle, and show or hide the
 * three buttons. These calls must come after onCreate, since the views are found there.
 */
package com.miremex.tmallgouwu.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.miremex.tmallgouwu.R;

/**
 * Base of MainActivity: sets the title bar and tab frame (main_base). The left button goes to the
 * activity's own onClick, the right one opens the right menu and a tap on the title calls ClickTitle.
 */
public class BaseFragmentActivity extends SlidingFragmentActivity {
	private TextView title;
	private View leftBn, rightBn;
	private ImageView centerRightBn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_base);
		title = (TextView) findViewById(R.id.title_tv);
		leftBn = findViewById(R.id.title_leftBtn);
		rightBn = findViewById(R.id.title_rightBtn);
		centerRightBn = (ImageView) findViewById(R.id.title_center_rightBtn);
		// The left button gets a listener only when the subclass itself implements
		// View.OnClickListener; otherwise a click on it does nothing.
		if (this instanceof View.OnClickListener)
			leftBn.setOnClickListener((View.OnClickListener) this);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTitle();
			}
		});
		rightBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showSecondaryMenu comes from the sliding menu library and opens the secondary
				// side menu.
				showSecondaryMenu();
			}
		});
	}

	/**
	 * Called on a tap on the title; subclasses refresh their current page.
	 */
	public void ClickTitle() {
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public ImageView getCenterRightBn() {
		return centerRightBn;
	}

	public void setLeftBnVisiable(boolean visible) {
		// GONE rather than INVISIBLE lets the bar lay out without the button's space.
		leftBn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightBnVisiable(boolean visible) {
		rightBn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCenterRightBnVisiable(boolean visible) {
		centerRightBn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
