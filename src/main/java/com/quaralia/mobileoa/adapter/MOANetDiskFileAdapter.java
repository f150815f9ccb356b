/*
 * Shows the contents of a net disk folder using two row layouts. Type 0 covers entries whose
 * IsFolder is "1" and shows only the name. Type 1 covers files and shows an icon chosen by file
 * name, the name, the formatted size and the upload date. Because getViewTypeCount and
 * getItemViewType are declared, the list recycles a row only into a row of the same type, which is
 * what lets getView cast the tag to the matching holder.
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
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;

import java.util.List;

public class MOANetDiskFileAdapter extends BaseAdapter {

    List<MOANetDiskFileInfoModel> mdata;
    Context context;
    MOANetDiskAction netDiskAction;

    public MOANetDiskFileAdapter(List<MOANetDiskFileInfoModel> _mdata,
                                 Context _context) {
        mdata = _mdata;
        context = _context;
        // The context must be a MOABaseActivity, since it is cast here; any other Context throws
        // ClassCastException at construction.
        netDiskAction = new MOANetDiskAction((MOABaseActivity) _context);
    }

    @Override
    public int getCount() {
        return mdata.size();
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MOANetDiskFileInfoModel fileInfo = mdata.get(position);
        // IsFolder must not be null because equals is called on it; any value other than "1" is
        // treated as a file.
        return fileInfo.IsFolder.equals("1") ? 0 : 1;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder0 holder0 = null;
        ViewHolder1 holder1 = null;
        MOANetDiskFileInfoModel fileInfo = mdata.get(position);
        int type = getItemViewType(position);

        // A new row inflates the layout for its type and stores the matching holder in its tag.
        if (contentView == null) {
            switch (type) {
                case 0:
                    holder0 = new ViewHolder0();
                    contentView = LayoutInflater.from(context).inflate(R.layout.moa_netdisk_folder_adapter, null);
                    holder0.ivIco = (ImageView) contentView.findViewById(R.id.ivImg);
                    holder0.tvName = (TextView) contentView.findViewById(R.id.tvFileName);
                    contentView.setTag(holder0);
                    break;
                case 1:
                    holder1 = new ViewHolder1();
                    contentView = LayoutInflater.from(context).inflate(R.layout.moa_netdisk_file_adapter, null);
                    holder1.ivIco = (ImageView) contentView.findViewById(R.id.ivImg);
                    holder1.tvName = (TextView) contentView.findViewById(R.id.tvFileName);
                    holder1.tvDateTime = (TextView) contentView.findViewById(R.id.tvFielDate);
                    holder1.tvFileSize = (TextView) contentView.findViewById(R.id.tvFileSize);
                    contentView.setTag(holder1);
            }
        } else {
            // The cast is valid only because a recycled view passed back here always has the same
            // view type as this position.
            switch (type) {
                case 0:
                    holder0 = (ViewHolder0) contentView.getTag();
                    break;
                case 1:
                    holder1 = (ViewHolder1) contentView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                // Folder rows set only the name; their icon comes from the folder layout.
                holder0.tvName.setText(fileInfo.Name);
                break;
            case 1:
                // The file icon is chosen by getImgByFileName from the file's name.
                holder1.ivIco.setImageBitmap(netDiskAction.getImgByFileName(fileInfo.Name));
                holder1.tvName.setText(fileInfo.Name);
                // FileLength must be a decimal integer string, such as "2048", or Long.parseLong
                // throws NumberFormatException before FormatFileSize is reached.
                holder1.tvFileSize.setText(MOANetDiskAction.FormatFileSize(Long.parseLong(fileInfo.FileLength)));
                holder1.tvDateTime.setText(fileInfo.UpLoadDate);
                break;
        }
        return contentView;
    }

    /**
     * Holds the views of a folder row (type 0).
     */
    class ViewHolder0 {
        ImageView ivIco;
        TextView tvName;
    }

    /**
     * Holds the views of a file row (type 1).
     */
    class ViewHolder1 {
        ImageView ivIco;
        TextView tvName;
        TextView tvFileSize;
        TextView tvDateTime;
    }

}
