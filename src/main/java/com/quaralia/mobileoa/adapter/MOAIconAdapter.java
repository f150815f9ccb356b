/*
 * Supplies app icon entries, each showing an icon loaded from a URL built from imageUrl, the
 * module name, and a badge. The badge text is read from a stored config value keyed by the model's
 * className each time the entry is drawn. Changing that value and then refreshing the adapter
 * updates the badge.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 * 应用图标适配器
 */
public class MOAIconAdapter extends BaseAdapter {
    /**
     * The list is public and is read directly on each bind, so callers must call
     * notifyDataSetChanged after changing it.
     */
    public List<MOAAppConfigModel> list;
    Context con;
    ImageLoader imageLoader;

    public MOAIconAdapter(List<MOAAppConfigModel> list, Context con) {
        this.list = list;
        this.con = con;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so entries must be taken from the list
        // field itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created only when inflating; a recycled view returns its holder from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(con);
            int layout = R.layout.moa_appico_layout;
            convertView = mInflater.inflate(layout, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.ivIcoImg);
            holder.tv = (TextView) convertView.findViewById(R.id.tvIcoTitle);
            holder.tvTips = (TextView) convertView.findViewById(R.id.tvTips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MOAAppConfigModel m = list.get(position);
        String imageUrl = MOACommonAction.getPlatformAppIconUrl(m.imageUrl);
        imageLoader.displayImage(imageUrl, holder.iv, FrmAction.getImageLoaderOptions(0, 0, true, true));
        // 显示图标名称
        holder.tv.setText(m.moduleName);
        // The badge value is fetched on every bind and also written back into m.tips, so the model
        // keeps the last value shown.
        m.tips = FrmDBService.getConfigValue(m.className);
        // The badge is hidden for null, blank or "0"; for example, "3" shows a badge reading 3,
        // while " " hides it.
        if ( m.tips == null || m.tips.trim().length()==0 || "0".equals(m.tips)) {
            holder.tvTips.setVisibility(View.GONE);
        } else {
            holder.tvTips.setVisibility(View.VISIBLE);
            holder.tvTips.setText(m.tips);
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView iv;
        public TextView tv, tvTips;
    }
}
