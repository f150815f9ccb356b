/*
 * Demo list that supports pull-to-refresh and loading more at the bottom, both completed by a
 * message delayed by one second. A swipe refresh gesture, or the list coming to rest with its last
 * row visible, posts REFRESH_COMPLETE to mHandler. The handler appends three fixed strings to
 * mDatas, notifies the adapter and stops the refresh spinner. The adapter is built over mDatas
 * itself, so appending to that list followed by notifyDataSetChanged is enough to show the new
 * rows.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.ListFootLoadView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 上拉加载更多下拉刷新
 */
@SuppressWarnings({"ResourceAsColor", "unchecked"})
public class SMPListLoadRefreshFragment extends SMPBaseFragment implements AbsListView.OnScrollListener {
    // Message code shared by both triggers; the handler ignores any other what value.
    private static final int REFRESH_COMPLETE = 0X110;
    SwipeRefreshLayout mSwipeLayout;
    ListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.smp_listrefresh);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.blue));

        listView = (ListView) findViewById(R.id.lv);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Completion runs on the handler 1000 ms later, and the spinner stays visible
                // until then.
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }
        });

        ListFootLoadView footLoadView = new ListFootLoadView(getActivity());
        // The footer counts as a list item, so view.getCount() in onScrollStateChanged includes
        // it, and the bottom check passes only when the footer itself is on screen.
        listView.addFooterView(footLoadView);

        mAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, mDatas);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
    }

    private ArrayAdapter<String> mAdapter;
    // Starts with sixteen entries, the same eight names twice; it is copied into an ArrayList
    // because the list from Arrays.asList alone cannot grow, and addAll would fail on it.
    private List<String> mDatas = new ArrayList<String>(Arrays.asList("Java", "Objective-C",
            "Swift", "Javascript", "C++", "Ruby", "Json", "HTML"
            , "Java", "Objective-C",
            "Swift", "Javascript", "C++", "Ruby", "Json", "HTML"));

    // Both refresh and load-more end here, so the two paths share one completion step.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // Each completion adds the same three names, so 16 entries become 19, then 22;
                    // duplicates are allowed.
                    mDatas.addAll(Arrays.asList("Lucene", "Canvas", "Bitmap"));
                    mAdapter.notifyDataSetChanged();
                    // After a load-more the spinner is already off, so this call changes nothing
                    // visible.
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checks only when scrolling stops, so a fling to the end posts one load rather than one
        // per scroll event; with 16 items plus the footer, getCount() is 17 and the check needs
        // the last visible position to be 16.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 数据已经滑动到底部，开始加载更多
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                // loading data
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }
        }
    }
}
