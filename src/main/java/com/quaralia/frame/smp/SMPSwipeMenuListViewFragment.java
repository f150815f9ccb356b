/*
 * Demo list of ten fixed entries in a SwipeMenuListView; swiping a row left reveals two 80 dp
 * buttons built by the menu creator. The menu click handler receives the row position and the
 * button index: index 0 moves the entry to the top of data, and any other index deletes it. A
 * plain tap toasts the entry's text. The adapter wraps the same data list, so edits show after
 * notifyDataSetChanged.
 */
package com.quaralia.frame.smp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.utils.DensityUtil;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 侧滑菜单ListView示例：行向左滑出"置顶""删除"两个按钮
 */
public class SMPSwipeMenuListViewFragment extends SMPBaseFragment {

    SwipeMenuListView listView;
    ArrayAdapter<String> adapter;
    /**
     * Copied into an ArrayList because Arrays.asList is fixed-size, and the menu handler both
     * removes and inserts entries.
     */
    List<String> data = new ArrayList<String>(Arrays.asList("待办事项", "邮件", "日程安排", "通讯录", "网络硬盘",
            "网上信息", "收藏夹", "常用应用", "个人设置", "系统设置"));

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = new SwipeMenuListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, data);
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem topItem = new SwipeMenuItem(getActivity());
                topItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                topItem.setWidth(DensityUtil.dip2px(getActivity(), 80));
                topItem.setTitle("置顶");
                topItem.setTitleSize(16);
                topItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(topItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 80));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The entry is removed first for both buttons. Example with position 3: the top
                // button puts it back at index 0 and entries 0 to 2 shift down one; delete simply
                // drops it.
                String item = data.get(position);
                data.remove(position);
                if (index == 0) {
                    data.add(0, item);
                    Toast.makeText(getActivity(), "已置顶：" + item, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "已删除：" + item, Toast.LENGTH_SHORT).show();
                }
                // The open menu is closed before notifyDataSetChanged redraws the rows with the
                // changed data.
                listView.closeMenu();
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getActivity(), data.get(position), Toast.LENGTH_SHORT).show();
            }
        });
        listView.setAdapter(adapter);
        setLayout(listView);
    }
}
