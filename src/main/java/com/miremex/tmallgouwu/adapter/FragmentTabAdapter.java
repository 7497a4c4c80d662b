/*
 * Switches fragments in one container as the RadioGroup's checked button changes. The adapter
 * registers itself as the group's listener and maps the checked id to a child index. showTab then
 * runs one transaction that adds the chosen fragment on first use, shows it and hides the rest.
 * currentTab is the only state; it starts at 0 to match the fragment added in the constructor.
 */
package com.miremex.tmallgouwu.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

/**
 * Tabs over fragments: checking the i-th child of the RadioGroup shows fragment i in the container
 * and hides the others. Fragment 0 is added at once; the others when first chosen. Hidden fragments
 * get no lifecycle calls, so the one left is paused and an already added one shown is resumed here.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private final FragmentActivity fragmentActivity;
	private final List<Fragment> fragments;
	private final int fragmentContentId;
	private final RadioGroup rgs;
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
			RadioGroup rgs) {
		this.fragmentActivity = fragmentActivity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.rgs = rgs;
		fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragmentContentId, fragments.get(0))
				.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		onRgsExtraCheckedChangedListener = listener;
	}

	// RadioGroup.check() reports the same id twice; only a change of tab counts
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			// Only a child that has a matching fragment and is not already current switches tabs;
			// buttons past the end of the fragment list are ignored.
			if (rgs.getChildAt(i).getId() == checkedId && i < fragments.size() && i != currentTab) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					// The extra listener is told after the switch has been committed, with the
					// child index alongside the id.
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				return;
			}
		}
	}

	private void showTab(int index) {
		Fragment target = fragments.get(index);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		fragments.get(currentTab).onPause();
		if (target.isAdded()) {
			target.onResume();
		} else {
			ft.add(fragmentContentId, target);
		}
		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (i == index) {
				ft.show(f);
			} else if (f.isAdded() || i == currentTab) {
				ft.hide(f);
			}
		}
		ft.commit();
		// Updated only after the commit, so the pause above went to the tab being left.
		currentTab = index;
	}
}
