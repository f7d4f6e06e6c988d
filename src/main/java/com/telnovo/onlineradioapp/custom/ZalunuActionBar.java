/*
 * A bar of tab icons built from XML, in which each child is a layout whose first child is the
 * clickable ImageView. onFinishInflate collects those icons and marks tab 1 as selected. Touches
 * and selectTab both go through onClick, which asks the TabListener whether to switch and moves
 * the highlight only when the listener returns true. Tab 5 acts as a settings button that stays
 * highlighted until resetSettingsTab is called.
 */
package com.telnovo.onlineradioapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnovo.onlineradioapp.R;

public class ZalunuActionBar extends LinearLayout implements View.OnClickListener {

	private int selectedPosition;
	private ImageView[] tabViews;
	private TabListener tabListener;

	public ZalunuActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZalunuActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZalunuActionBar(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        tabViews = new ImageView[this.getChildCount()];
        for (int i = 0; i < this.getChildCount(); i++) {
        	// Throws ClassCastException if a child is not a LinearLayout or its first child is not
        	// an ImageView.
        	ImageView tabView = (ImageView) ((LinearLayout) this.getChildAt(i)).getChildAt(0);
        	tabViews[i] = tabView;
        	tabView.setOnClickListener(this);
		}
        this.selectedPosition = 1;
        highlightTab(tabViews[selectedPosition]);
	}
	
	public interface TabListener {
		public boolean onTabSelected(int tabIndex);
		public void onSettingsSelected(View tabView);
	}
	
	public void setTabListener(TabListener tabListener) {
		this.tabListener = tabListener;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public void onClick(View v) {
		ImageView tabView = (ImageView) v;
		int clickedTab = -1;
		for (int i = 0; i < tabViews.length; i++) {
			if (tabViews[i] == tabView) {
				clickedTab = i;
				break;
			}
		}
		if (tabListener != null) {
			// Indices below 5 are ordinary tabs. Tab 0 can be selected but is never highlighted or
			// unhighlighted, because both steps require a position above 0.
			if (clickedTab < 5) {
				if (tabListener.onTabSelected(clickedTab)) {
					if (selectedPosition > 0) {
						unhighlightTab(tabViews[selectedPosition]);
					}
					selectedPosition = clickedTab;
					if (clickedTab > 0) {
						highlightTab(tabViews[selectedPosition]);
					}
				}
			}	else if (clickedTab == 5) {
				highlightTab(tabViews[5]);
				tabListener.onSettingsSelected(v);
			}
		}
		
	}
	
	public void resetSettingsTab() {
		unhighlightTab(tabViews[5]);
	}
	
	/**
	 * Works like a touch, so the listener is asked as usual; tabIndex must be below the number of
	 * inflated tabs.
	 */
	public void selectTab(int tabIndex) {
		onClick(tabViews[tabIndex]);
	}
	
	private void highlightTab(ImageView tabView) {
		tabView.setBackgroundResource(R.color.selected_tab_color);
	}

	private void unhighlightTab(ImageView tabView) {
		tabView.setBackgroundResource(R.color.action_bar_color);
	}
	
}
