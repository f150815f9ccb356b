/*
 * Runs a contacts screen with two segments: a department tree and a flat, alphabetically indexed
 * list of people. In department mode, ouGuidCacheList acts as a path stack of unit guids, starting
 * from the root "" entry. Tapping a unit row pushes its guid and reloads data, and the back button
 * pops back to the parent. The first switch to the people segment loads all users on a worker
 * thread, builds sort models keyed by the first pinyin letter, and posts the sorted adapter back
 * to the UI thread, where the side bar jumps to letter sections. The nav-bar search replaces the
 * department rows with keyword results.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.utils.HanzhisToPinYin;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAContactsDetailActivity;
import com.quaralia.mobileoa.adapter.MOAContactOuAdapter;
import com.quaralia.mobileoa.adapter.MOASortAdapter;
import com.quaralia.mobileoa.model.MOASortModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mobileoa.utils.PinyinComparator;
import com.quaralia.mobileoa.utils.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FrmContactsFragment extends MOABaseFragment implements SegActionCallBack,
        AdapterView.OnItemClickListener, View.OnClickListener {
    @InjectView(R.id.lv)
    ListView lv;
    /**
     * segAction branches on these label texts rather than on the index, so renaming a label
     * changes which branch runs.
     */
    private String[] titles = new String[]{"部门", "人员"};
    MOAContactOuAdapter adapter;
    MOAContactAction contactAction;
    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Rows of the current department level; each map carries a "type" key, and unit rows also
     * carry "OUGuid".
     */
    ArrayList<HashMap<String, Object>> data;
    private List<MOASortModel> SourceDateList;
    private SideBar sideBar;
    private TextView dialog;
    private MOASortAdapter sortAdapter;
    private PinyinComparator pinyinComparator;
    private ActionBarSeg actionBarSeg;

    /**
     * Guids from the root "" down to the unit being shown; the last entry is the current level and
     * the one before it is its parent.
     */
    ArrayList<String> ouGuidCacheList;
    private boolean isDept;
    /**
     * Set as soon as the all-user load starts, so switching segments again does not start a second
     * load.
     */
    private boolean isAllUserData;
    /**
     * Becomes true only inside the posted UI runnable, once sortAdapter and SourceDateList are
     * ready.
     */
    private boolean hasGetUserData;
    /**
     * Records that switching to the people segment hid a visible back button, so returning to
     * departments can show it again.
     */
    boolean isChangeSegHideBack = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must be set before initView, which looks up the side bar and dialog views in
        // it.
        setLayout(R.layout.frm_contacts_layout);
        initView();
        initData();
    }

    private void initView() {
        getNbBar().setNBTitle("通讯录");
        // The back button stays hidden at the root level and appears only after drilling into a
        // unit or searching.
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbBack.setOnClickListener(this);
        getNbBar().nbRight.setImageResource(R.drawable.img_nav_search2);
        getNbBar().nbRight.setVisibility(View.VISIBLE);

        ouGuidCacheList = new ArrayList<String>();

        lv.setOnItemClickListener(this);

        contactAction = new MOAContactAction((MOABaseActivity) getActivity());
        // The root "" entry sits at the bottom of the path stack, matching the root rows loaded on
        // the next line.
        ouGuidCacheList.add("");
        data = contactAction.getAllUserByOuGuid("");

        adapter = new MOAContactOuAdapter(data, getActivity());
        lv.setAdapter(adapter);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = sortAdapter == null ? -1 : sortAdapter.getPositionForSection(s.charAt(0));
                // The position is -1 either before the people list has loaded or when no entry
                // starts with the touched letter; in both cases the list does not scroll.
                if (position != -1) {
                    lv.setSelection(position);
                }
            }
        });
    }

    private void initData() {
        // Registers this fragment as the segment callback; index 0 maps to the department label
        // and index 1 to the people label.
        actionBarSeg = new ActionBarSeg(getActivity(), this, titles, R.drawable.frm_nav_tab_bg, 0).create();
        getNbBar().addNBCustomView(actionBarSeg);
        isDept = true;
        pinyinComparator = new PinyinComparator();
    }

    /**
     * The flags are set on the calling thread before the worker starts, which lets segAction tell
     * a running load from no load. The worker fetches, converts and sorts, then builds the
     * adapter, and lv.post returns to the UI thread to finish. The adapter is attached only if the
     * people segment is still selected there.
     */
    private void getUserInfo() {
        hasGetUserData = false;
        isAllUserData = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<HashMap<String, Object>> users = contactAction.getAllUser();
                SourceDateList = filledData(users);
                // The first sort orders by name, and the second sort by pinyin letter is stable,
                // as Collections.sort guarantees, so people under the same letter keep name order.
                Collections.sort(SourceDateList, new Comparator<MOASortModel>() {

                    @Override
                    public int compare(MOASortModel lhs, MOASortModel rhs) {
                        String firstName = lhs.getName();
                        String secondName = rhs.getName();

                        return firstName.compareTo(secondName);
                    }
                });
                Collections.sort(SourceDateList, pinyinComparator);
                sortAdapter = new MOASortAdapter(getActivity(), SourceDateList);
                lv.post(new Runnable() {

                    @Override
                    public void run() {
                        hasGetUserData = true;
                        hideLoading();
                        if (!isDept) {
                            lv.setAdapter(sortAdapter);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the shared search screen. A submitted keyword goes to doSearch, and cancelling resets
     * the path stack and rows to the root level and hides back.
     */
    @Override
    public void onNBRight() {
        EpointCommonSearchActivity.commonSearch(getActivity(), "姓名/拼音首字母",
                new EpointCommonSearchActivity.EpointCommonSearchListener() {

                    @Override
                    public void searchResult(String keyWord) {
                        doSearch(keyWord);
                    }

                    @Override
                    public void searchCancel() {

                        data.clear();
                        ouGuidCacheList.clear();
                        ouGuidCacheList.add("");
                        data = contactAction.getAllUserByOuGuid("");
                        adapter.setData(data);
                        getNbBar().nbBack.setVisibility(View.GONE);
                    }
                });
    }

    void doSearch(String keyWord) {
        // A keyword that is blank after trimming is ignored and leaves the current rows as they
        // are.
        if (!"".equals(keyWord.trim())) {
            try {
                data = contactAction.getUserByKeyWord(keyWord);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup leaves the earlier rows object in place but empty, so the
                // department list shows nothing.
                data.clear();
            }
            // Selects the department segment, then resets the path stack to root only. A back
            // press after a search therefore hits the size-one branch in onClick and reloads the
            // root.
            actionBarSeg.clickAction(0);
            ouGuidCacheList.clear();
            ouGuidCacheList.add("");
            getNbBar().nbBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index of the last selected segment, checked by onItemClick and refresh.
     */
    private int currentIndex = 0;

    /**
     * Every switch disables pull-to-refresh. The people branch attaches sortAdapter, which is
     * still null until the first load posts it, and it shows the loading view while that load is
     * pending. It starts the load only when none has begun. The department branch reattaches the
     * department adapter and reapplies the current rows.
     */
    @Override
    public void segAction(int i) {
        currentIndex = i;
        if (contactAction != null) {
            mSwipeLayout.setEnabled(false);
            if ("人员".equals(titles[i])) {
                getNbBar().nbRight.setVisibility(View.GONE);
                // If back was visible, for example inside a unit, it is hidden here and the flag
                // lets the department branch restore it.
                if (getNbBar().nbBack.getVisibility() == View.VISIBLE) {
                    isChangeSegHideBack = true;
                    getNbBar().nbBack.setVisibility(View.GONE);
                } else {
                    isChangeSegHideBack = false;
                }
                sideBar.setVisibility(View.VISIBLE);
                isDept = false;
                lv.setAdapter(sortAdapter);

                if (isAllUserData) {
                    if (!hasGetUserData) {
                        showLoading();
                    }

                } else {
                    showLoading();
                    getUserInfo();
                }
            } else if (titles[i].equals("部门")) {
                getNbBar().nbRight.setVisibility(View.VISIBLE);
                if (isChangeSegHideBack) {
                    getNbBar().nbBack.setVisibility(View.VISIBLE);
                }

                sideBar.setVisibility(View.GONE);
                isDept = true;
                lv.setAdapter(adapter);
                adapter.setData(data);
            } else if (titles[i].equals("群组")) {
                sideBar.setVisibility(View.GONE);
                getNbBar().nbRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The position indexes data in department mode and SourceDateList in people mode, matching
     * whichever adapter segAction attached.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (currentIndex == 2) {
            return;
        }
        if (isDept) {
            HashMap<String, Object> map = data.get(position);
            // A unit row drills down: its guid is pushed and becomes the current level. Any other
            // row opens the detail screen with its whole map as the "userMap" extra.
            if ("ou".equals(map.get("type"))) {
                String ouGuid = map.get("OUGuid").toString();
                ouGuidCacheList.add(ouGuid);
                data = contactAction.getAllUserByOuGuid(ouGuid);
                adapter.setData(data);
                getNbBar().nbBack.setVisibility(View.VISIBLE);
            } else {
                Intent intent = new Intent(getActivity(), MOAContactsDetailActivity.class);
                intent.putExtra("userMap", map);
                getActivity().startActivity(intent);
            }
        } else {
            MOASortModel info = SourceDateList.get(position);
            Intent intent = new Intent(getActivity(), MOAContactsDetailActivity.class);
            intent.putExtra("userMap", info.userMap);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getNbBar().nbBack) {
            // With at most the root entry left, the stack is cleared and the root rows reload.
            if (ouGuidCacheList.size() <= 1) {
                ouGuidCacheList.clear();
                getNbBar().nbBack.setVisibility(View.GONE);
                data = contactAction.getAllUserByOuGuid("");
                adapter.setData(data);
            } else {

                // Reads the parent guid before popping the current one. For example, with the
                // stack holding "", A and B, the code loads A and leaves "" and A; a later back
                // press loads "" and hides back.
                String ouGuid = ouGuidCacheList.get(ouGuidCacheList.size() - 2);
                ouGuidCacheList.remove(ouGuidCacheList.size() - 1);
                data = contactAction.getAllUserByOuGuid(ouGuid);

                adapter.setData(data);
                if ("".equals(ouGuid)) {
                    getNbBar().nbBack.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Converts user maps into sort models. Each map must hold non-null DisplayName, UserGuid,
     * OUName, Title and NamePYShou values, because each is read with toString and a missing one
     * throws NullPointerException.
     */
    private List<MOASortModel> filledData(ArrayList<HashMap<String, Object>> userMaps) {
        List<MOASortModel> mSortList = new ArrayList<MOASortModel>();

        for (int i = 0; i < userMaps.size(); i++) {
            MOASortModel sortModel = new MOASortModel();
            sortModel.setName(userMaps.get(i).get("DisplayName").toString());
            sortModel.photoUrl = MOACommonAction.getRealPhotoUrl(userMaps.get(i).get("UserGuid").toString());
            sortModel.UserGuid = userMaps.get(i).get("UserGuid").toString();
            sortModel.userMap = userMaps.get(i);
            sortModel.setTitle(userMaps.get(i).get("OUName").toString(), userMaps.get(i).get("Title").toString());

            String pinyin = userMaps.get(i).get("NamePYShou").toString();
            if (pinyin == null || "".equals(pinyin)) {
                sortModel.setSortLetters("#");
            } else {
                // Only the first pinyin character counts: "zs" gives "Z", while "1ab" or an empty
                // value gives "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据filterStr过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // An empty filter keeps the full list. Otherwise a person matches when the filter appears
        // anywhere in the name, or begins the name's full pinyin or its first-letter spelling.
        // SourceDateList is then replaced by the matches, so onItemClick positions follow the
        // filtered list and a later filter searches only these matches.
        List<MOASortModel> filterDateList = new ArrayList<MOASortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (MOASortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr) != -1
                        || HanzhisToPinYin.hanzi2pinyin(name).startsWith(filterStr)
                        || HanzhisToPinYin.cn2FirstSpell(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        SourceDateList = filterDateList;
        Collections.sort(SourceDateList, pinyinComparator);

        // The adapter update and the hiding of the loading view run on the UI thread, since the
        // caller may be a worker thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sortAdapter.updateListView(SourceDateList);
                hideLoading();
            }
        });

    }

    private void loadData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
            }
        }).start();

    }

    private void refresh() {
        if (currentIndex == 2) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh runs on resume only when MOABaseInfo.isWxxEnable returns 2.
        if (MOABaseInfo.isWxxEnable() == 2) {
            refresh();
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message code 0 routes to refresh, and every other code is ignored.
            switch (msg.what) {
                case 0:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };


}
