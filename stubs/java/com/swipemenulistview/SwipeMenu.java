// Stand-in for com.swipemenulistview.SwipeMenu (the local SwipeMenuListView module):
// the ordered items of one row's swipe menu; an item's index is its place in this list.
package com.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public void removeAllItem() {
		items.clear();
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
