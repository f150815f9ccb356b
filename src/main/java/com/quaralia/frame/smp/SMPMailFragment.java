/*
 * Builds a white ListView of fixed mail subjects in code, with no layout resource, and toasts the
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
 * 导航切换示例的"邮件"页
 */
public class SMPMailFragment extends Fragment {

    static final String[] Mails = {"关于召开季度工作会议的通知 - 办公室", "请审阅项目周报 - 张三", "培训报名汇总 - 人事处",
            "网络维护安排 - 信息中心"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Mails));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes Mails directly, because the adapter holds exactly that array
                // and the list has no header rows.
                Toast.makeText(getActivity(), "邮件：" + Mails[position], Toast.LENGTH_SHORT).show();
            }
        });
        return listView;
    }
}
