/*
 * Lists the top-level areas of the net disk. Each row shows the area's folder name and an icon
 * chosen from its FolderID, and row views are reused through a holder kept in each view's tag.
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
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;

import java.util.ArrayList;
import java.util.List;

public class MOANetDiskRootAdapter extends BaseAdapter {

    /**
     * This empty list is always replaced by the constructor's argument.
     */
    List<MOANetDiskFolderInfoModel> mlist = new ArrayList<MOANetDiskFolderInfoModel>();
    Context context;

    public MOANetDiskRootAdapter(Context _con,
                                 List<MOANetDiskFolderInfoModel> _list) {
        context = _con;
        mlist = _list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder mholder;
        // The layout is inflated only for a new row; a recycled row supplies its holder from the
        // tag.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.moa_netdisk_rootfolder_adapter, null);
            mholder = new ViewHolder();
            mholder.iv = (ImageView) contentView.findViewById(R.id.iv);
            mholder.tv = (TextView) contentView.findViewById(R.id.tvName);
            contentView.setTag(mholder);
        } else {
            mholder = (ViewHolder) contentView.getTag();
        }

        MOANetDiskFolderInfoModel mi = mlist.get(position);
        // FolderID must not be null. "user", "share", "myshare" and "ou" each get their own
        // drawable, and any other id falls back to the same icon as "user".
        if (mi.FolderID.equals("user")) {
            mholder.iv.setImageResource(R.drawable.moa_netdisk_personarea);
        } else if (mi.FolderID.equals("share")) {
            mholder.iv.setImageResource(R.drawable.moa_netdisk_sharearea);
        } else if (mi.FolderID.equals("myshare")) {
            mholder.iv.setImageResource(R.drawable.moa_netdisk_myshare);
        } else if (mi.FolderID.equals("ou")) {
            mholder.iv.setImageResource(R.drawable.moa_netdisk_publicarea);
        } else {
            mholder.iv.setImageResource(R.drawable.moa_netdisk_personarea);
        }

        // Every branch above sets an image, so a recycled row never keeps the previous row's icon.
        mholder.tv.setText(mi.FolderName);
        return contentView;
    }

    class ViewHolder {
        ImageView iv;
        TextView tv;
    }
}
