/*
 * Stand-in for com.fortysevendeg.swipelistview.SwipeListView (not served by a registry).
 * The app only calls ListView members on it, so it is a plain ListView.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
