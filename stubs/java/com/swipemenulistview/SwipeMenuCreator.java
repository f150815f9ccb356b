// Stand-in for com.swipemenulistview.SwipeMenuCreator (the local SwipeMenuListView module):
// builds the menu shown behind each row.
package com.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
