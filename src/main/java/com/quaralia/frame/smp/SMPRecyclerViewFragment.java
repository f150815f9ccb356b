/*
 * Demo RecyclerView filled with thirty generated labels held in data, which the inner adapter
 * reads. Tapping the navigation bar title inserts a new numbered label at the top, and tapping a
 * row removes it. The right navigation text toggles between a single-column list and a
 * three-column grid. Each change edits data first and then sends the matching notify call, which
 * keeps the view in step with the list.
 */
package com.quaralia.frame.smp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView控件示例：列表与网格两种布局切换，点击一项删除它，导航栏"添加"在开头插入一项
 */
public class SMPRecyclerViewFragment extends SMPBaseFragment {

    RecyclerView recyclerView;
    ItemAdapter adapter;
    List<String> data = new ArrayList<String>();
    boolean isGrid = false;
    /**
     * Counts inserts so each new label gets the next number; removing rows never lowers it.
     */
    int addedCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Generates the labels numbered 1 to 30.
        for (int i = 1; i <= 30; i++) {
            data.add("条目" + i);
        }
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setBackgroundColor(0xFFF2F2F2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        setLayout(recyclerView);

        getNbBar().nbRightText.setText("网格");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        // Only the text form of the right item is shown, and its label names the layout a tap
        // switches to.
        getNbBar().nbRight.setVisibility(View.GONE);

        // 点标题在开头插入一项
        getNbBar().nbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedCount++;
                data.add(0, "新条目" + addedCount);
                // notifyItemInserted(0) updates only the new row. Scrolling to 0 keeps it in view
                // when the list was scrolled down.
                adapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
            }
        });
        Toast.makeText(getActivity(), "点标题添加，点条目删除", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        // 列表与网格切换
        isGrid = !isGrid;
        if (isGrid) {
            // Replacing the layout manager re-lays out the same adapter and data; the button text
            // then names the other mode.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            getNbBar().nbRightText.setText("列表");
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            getNbBar().nbRightText.setText("网格");
        }
    }

    /**
     * Keeps the row TextView so binding does not have to look it up.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv;

        ItemHolder(TextView tv) {
            super(tv);
            this.tv = tv;
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            int pad = DensityUtil.dip2px(parent.getContext(), 16);
            tv.setPadding(pad, pad, pad, pad);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(15);
            tv.setTextColor(Color.DKGRAY);
            tv.setBackgroundColor(Color.WHITE);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // One-pixel margins over the gray RecyclerView background show as thin lines between
            // the white cells, in both list and grid.
            lp.setMargins(1, 1, 1, 1);
            tv.setLayoutParams(lp);
            return new ItemHolder(tv);
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            holder.tv.setText(data.get(position));
            // The listener reads the holder's position at click time, not the bound position,
            // because inserts and removals shift rows without rebinding them. Example: after a
            // title tap inserts at 0, the row bound at 0 now sits at position 1. A holder that has
            // already been removed reports NO_POSITION and is ignored.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        String removed = data.remove(pos);
                        notifyItemRemoved(pos);
                        Toast.makeText(getActivity(), "已删除：" + removed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
