/*
 * Shows to-do items, each row holding the item's title, the sender's display name and the
 * generation date. Rows are reused through a holder kept in each view's tag.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOATodoHandleModel;

import java.util.ArrayList;
import java.util.List;

public class MOATodoListAdapter extends BaseAdapter {
    /**
     * This empty list is always replaced by the list passed to the constructor.
     */
    List<MOATodoHandleModel> mData = new ArrayList<MOATodoHandleModel>();
    Context context;

    public MOATodoListAdapter(List<MOATodoHandleModel> _list, Context _context) {
        mData = _list;
        context = _context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View contentview, ViewGroup viewGroup) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        ViewHolder mholder;
        // Inflation and the three lookups happen only for a new row; a recycled row returns its
        // holder from the tag.
        if (contentview == null) {
            mholder = new ViewHolder();
            contentview = mInflater.inflate(R.layout.moa_todolist_adapter, null);
            mholder.tvTitle = (TextView) contentview.findViewById(R.id.tvTodoAdapterTitle);
            mholder.tvLeft = (TextView) contentview.findViewById(R.id.tvTodoAdapterUser);
            mholder.tvRight = (TextView) contentview.findViewById(R.id.tvTodoAdapterTime);
            contentview.setTag(mholder);
        } else {
            mholder = (ViewHolder) contentview.getTag();
        }

        // The three text fields are set on every bind, so a recycled row never shows the previous
        // item's text.
        MOATodoHandleModel h = mData.get(i);
        mholder.tvTitle.setText(h.Title);
        mholder.tvLeft.setText(h.FromDispName);
        mholder.tvRight.setText(h.GenerateDate);
        return contentview;
    }

    /*
    view-holder
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvLeft;
        TextView tvRight;
    }

}
