/*
 * Supplies the rows of an email's sign-off list. Each row shows a person's name, department and
 * photo, and then either the time they signed or a radio button if they have not signed yet.
 * Selection is kept in each model's isSelect string, where "1" means selected. The click handler,
 * selectAll and getSelectedGuid all read and write those same list entries. Rows with a non-empty
 * SignDate hide the button and are skipped by both selectAll and getSelectedGuid.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The adapter works on the caller's list in place, so selection changes made here are visible to
 * whoever holds that list.
 */
public class MOAEmailSignAdapter extends BaseAdapter{
    private Context context;
    private List<MOAEmailSignModel> list;
    private ImageLoader imageLoader;

    public MOAEmailSignAdapter(Context context, List<MOAEmailSignModel> list) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
    }

    public int getCount() {
        return list.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every row, so callers must read row data
     * from their own list rather than through the adapter.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled row carries its ViewHolder in its tag, so the five findViewById lookups run only
     * once per inflated row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            int layout = R.layout.moa_email_sign_adapter;
            convertView = mInflater.inflate(layout, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.user_img);
            holder.tvName = (TextView) convertView.findViewById(R.id.user_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time);
            holder.tvDept = (TextView) convertView.findViewById(R.id.dept_name);
            holder.rb = (RadioButton) convertView.findViewById(R.id.rb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MOAEmailSignModel m = list.get(position);
        // The listener is attached again on every bind so that it captures the model at this
        // position; a recycled button keeping an older listener would toggle the row it showed
        // before.
        holder.rb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                // The toggle follows the model's value, not the button's own state, and writes
                // both so they stay in step; for example, a row with isSelect "1" becomes
                // unchecked and "0".
                if ("1".equals(m.isSelect)) {
                    rb.setChecked(false);
                    m.isSelect = "0";
                } else {
                    rb.setChecked(true);
                    m.isSelect = "1";
                }
            }
        });

        holder.tvName.setText(m.SignUserDispName);
        holder.tvDept.setText(m.DeptName);
        // A null or empty SignDate means not yet signed, giving black text and a visible button.
        // Every branch sets visibility and colour explicitly because a recycled view keeps
        // whatever the previous row set.
        if (TextUtils.isEmpty(m.SignDate)) {
            holder.tvTime.setVisibility(View.GONE);
            holder.rb.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(Color.BLACK);
            holder.tvDept.setTextColor(Color.BLACK);
            if ("1".equals(m.isSelect)) {
                // 已经被选中，复用的视图需按数据重新设置选中状态
                holder.rb.setChecked(true);
            } else {
                holder.rb.setChecked(false);
            }

        } else {
            // Signed rows show their sign time and blue text, and hide the button so they cannot
            // be toggled.
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setTextColor(Color.BLUE);
            holder.tvName.setTextColor(Color.BLUE);
            holder.tvDept.setTextColor(Color.BLUE);
            holder.rb.setVisibility(View.GONE);
            holder.tvTime.setText(m.SignDate);
        }

        // The photo URL is built from SignUserGuid, and the shared ImageLoader fills ivHead
        // asynchronously, passing the head background drawable to the options helper.
        String url = MOACommonAction.getRealPhotoUrl(m.SignUserGuid);
        imageLoader.displayImage(url, holder.ivHead, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg,R.drawable.img_man_head_bg,false,true));
        return convertView;
    }

    /**
     * 全选方法
     */
    public void selectAll(String isSelect) {
        // Only unsigned rows take the new value, so "1" selects every pending signer and "0"
        // clears them; notifyDataSetChanged then redraws the buttons to match.
        for (MOAEmailSignModel model : list) {
            if (TextUtils.isEmpty(model.SignDate)) {
                model.isSelect = isSelect;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Each selected, unsigned guid is followed by ";". For example, guids g1 and g2 give "g1;g2;",
     * and no selection gives "".
     */
    public String getSelectedGuid() {
        String guids="";
        for (MOAEmailSignModel model : list) {
            if ("1".equals(model.isSelect) && TextUtils.isEmpty(model.SignDate)) {
                guids += model.SignUserGuid + ";";
            }
        }
        return guids;
    }

    /**
     * Holds the views of one inflated row; it is stored as that row's tag.
     */
    public class ViewHolder {
        public ImageView ivHead;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvDept;
        public RadioButton rb;
    }
}
