/*
 * Builds a white ListView of fixed notice titles in code, with no layout resource, and toasts the
 * tapped entry.
 */
package com.quaralia.frame.smp;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * 导航切换示例的"通知"页
 */
public class SMPNoticeFragment extends Fragment {

    static final String[] Notices = {"国庆节放假安排", "办公楼消防演练通知", "年度考核工作启动", "食堂就餐时间调整"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Notices));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes Notices directly, because the adapter holds exactly that array
                // and the list has no header rows.
                Toast.makeText(getActivity(), "通知：" + Notices[position], Toast.LENGTH_SHORT).show();
            }
        });
        return listView;
    }
}
