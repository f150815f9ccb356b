/*
 * Shows a paged, searchable list of the favourites in one folder, whose id comes from the "guid"
 * extra. Every load goes through getFavLst, which requests page PageIndex of PageSize items with
 * the current keyword. Pull-to-refresh, search and delete first reset PageIndex to 1, while
 * scrolling to the bottom moves it forward. Results return in refresh, which replaces the list on
 * page 1 and appends on later pages. The load-more footer is attached only while pages come back
 * full, so its presence acts as the "more pages exist" flag. A tap opens a detail screen by
 * favourite type, and a swipe offers delete.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACollectionAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOACollectFavLstAdapter;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏收藏列表页
 *
 */
public class MOACollectFavActivity extends MOABaseActivity
        implements BaseTask.BaseTaskCallBack, FrmSearchBar.SearchActionListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
    @InjectView(R.id.lvCollection)
    SwipeMenuListView mlistview;
    ListFootLoadView footLoadView;
    MOACollectionAction moaCollectionAction;
    MOACollectFavLstAdapter madapter;
    /**
     * An empty keyword means no filter; it also decides whether an empty result shows the "搜索为空"
     * toast.
     */
    String SearchKeyWord = "";
    //分页相关参数
    public int PageIndex = 1;
    /**
     * Used both as the request size and as the end test: a page shorter than 20 items is treated
     * as the last one.
     */
    public final int PageSize = 20;
    String currentCategoryGuid = "";
    /**
     * The adapter gets this same list instance, so it is changed in place with clear and add,
     * followed by notifyDataSetChanged.
     */
    List<MOAFavModel> favLst = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_collect_favlist_layout);
        new FrmSearchBar(getRootView(), this);
        currentCategoryGuid = getIntent().getStringExtra("guid");
        moaCollectionAction = new MOACollectionAction(this);
        madapter = new MOACollectFavLstAdapter(getActivity(), favLst);
        mSwipeLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Going back to page 1 makes refresh clear the old rows before adding the
                        // new ones.
                        PageIndex = 1;
                        getFavLst();
                    }
                });
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                deleteItem.setWidth(MOANetDiskAction.dp2px(90,
                        getActivity()));
                deleteItem.setIcon(R.drawable.ic_delete);
                // Delete is the only menu item, so it arrives as index 0 in the click listener
                // below.
                menu.addMenuItem(deleteItem);
            }
        };
        mlistview.setMenuCreator(creator);
        mlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,
                                        int index) {
                if (index == 0) {
                    // position indexes favLst directly. The delete result arrives in refresh as
                    // DelFavTaskId, which reloads from page 1.
                    moaCollectionAction
                            .deleteFavoriteTask(favLst.get(position).RelationGuid);
                }
            }
        });
        footLoadView = new ListFootLoadView(getActivity());
        // The footer is added before setAdapter so that ListView on older Android versions accepts
        // footers later on. It is removed right after setting the adapter and comes back only when
        // a full page arrives.
        mlistview.addFooterView(footLoadView);
        mlistview.setOnScrollListener(this);
        mlistview.setOnItemClickListener(this);
        mlistview.setAdapter(madapter);
        mlistview.removeFooterView(footLoadView);
        showLoading();
        getFavLst();

    }

    @Override
    public void search(String keyWord) {
        // A new keyword restarts at page 1, so the filtered results replace the list instead of
        // being appended.
        SearchKeyWord = keyWord;
        PageIndex = 1;
        showLoading();
        getFavLst();
    }

    /**
     * 通过搜索条件获取收藏的信息
     */
    public void getFavLst() {
        moaCollectionAction.getCollectLstTask(currentCategoryGuid, PageIndex, PageSize, SearchKeyWord);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 如果滚动到最后一条,则触发下拉事件
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (mlistview.getFooterViewsCount() > 0) {// 表示还有更多数据可以加载
                    // The page is raised before the request so that refresh sees PageIndex above 1
                    // and appends.
                    PageIndex++;
                    getFavLst();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions index favLst directly, which holds while no header view is added. The
        // load-more footer sits at favLst.size() and opens nothing.
        if (position >= favLst.size()) return;
        MOAFavModel mfm = favLst.get(position);
        Intent mintent = new Intent();
        if (mfm.FavType.equals("1")) {//邮件
            mintent.setClass(getActivity(), MOAMailDetailActivity.class);
            mintent.putExtra("MAILGUID", mfm.RelationGuid);
        } else if (mfm.FavType.equals("2")) {//通知公告信息
            mintent.setClass(getActivity(), MOAWebInfoDetailActivity.class);
            mintent.putExtra("InfoGuid", mfm.RelationGuid);
        }
        startActivity(mintent);
    }

    @Override
    public void refresh(int taskId, final Object obj) {
        // Runs for every task result, including deletes and scroll-driven page loads.
        hideLoading();
        if (taskId == MOACollectionAction.GetCollectLstTaskId) {
            // Stops the pull-to-refresh spinner for any list result, whichever action started the
            // load.
            mSwipeLayout.setRefreshing(false);
            new FrmTaskDealFlow(this, (JsonObject) obj,
                    new FrmTaskDealFlow.BusinessOperation() {
                        @Override
                        public void deal() {
                            // Parsing happens inside deal, so the list changes only when the flow
                            // reports business success.
                            List<MOAFavModel> pageLst = moaCollectionAction.getFavLstByJson((JsonObject) obj);
                            // The list is cleared when the reply arrives, not when the request
                            // goes out, so old rows stay visible until new ones replace them.
                            if (PageIndex == 1)
                                favLst.clear();
                            if (pageLst.size() == 0) {
                                if (!SearchKeyWord.equals("")) {
                                    EpointToast.showShort(getActivity(), "搜索为空");
                                }
                            }
                            for (MOAFavModel fav : pageLst) {
                                favLst.add(fav);
                            }
                            // With PageSize 20, a 7-item page removes the footer and scrolling
                            // stops loading. A 20-item page keeps or re-adds it. If the last page
                            // holds exactly 20 items, one more request returns none and then
                            // removes the footer.
                            if (pageLst.size() < PageSize) {
                                if (mlistview.getFooterViewsCount() == 1)
                                    mlistview.removeFooterView(footLoadView);
                            } else {
                                if (mlistview.getFooterViewsCount() < 1)
                                    mlistview.addFooterView(footLoadView);
                            }
                            madapter.notifyDataSetChanged();
                        }
                    }, null, null, null).dealFlow();

        } else if (taskId == MOACollectionAction.DelFavTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    // After a delete the list is reloaded from page 1 instead of dropping the row
                    // locally. Any pages loaded beyond the first return only as the user scrolls
                    // again.
                    PageIndex = 1;
                    getFavLst();
                }
            }, null, null, null).dealFlow();
        }
    }

}
