/*
 * List screen built on the framework's list base class. getData passes the current page index, a
 * page size and the keyword to a background task, with this screen set as its refresh handler.
 * initAdapter binds the base class's dataList to an adapter that shows each app's icon and name.
 * Each row has a swipe menu with an Open item and a delete icon, and tapping a row or either menu
 * item shows a toast with the app's name, read by casting dataList entries to the app model.
 */
package com.quaralia.frame.smp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.actys.common.FrmListActivity;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.task.FrmTestTask;
import com.quaralia.mobileoa.model.MOACommonAppModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuItem;

import java.util.List;

public class SMPCommonListViewActivity extends FrmListActivity {

    @Override
    public void getData() {
        FrmTestTask task = new FrmTestTask();
        // Page index and keyword come from base class state; the page size is fixed at 20 rows per
        // request.
        task.currentPageIndex = currentPageIndex;
        task.pageSize = 20;
        task.keyWord = keyWord;
        task.refreshHandler = this;
        task.start();
    }

    @Override
    public void initAdapter() {
        // Registers the model type that list entries hold; the casts in itemClick and menuClick
        // rely on entries being this type.
        setModel(MOACommonAppModel.class);
        // The adapter keeps a reference to dataList itself rather than a copy, so it reads
        // whatever is in that list when rows are drawn.
        adapter = new AppListAdapter(getActivity(), dataList);
    }

    @Override
    public void createMenu(SwipeMenu menu) {
        super.createMenu(menu);
        // Clears the items the base implementation added, so the menu ends up with only the two
        // items built below, Open first and delete second.
        menu.removeAllItem();

        // create "open" item
        SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
        // set item background
        openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
        // set item title
        openItem.setTitle("Open");
        // set item title fontsize
        openItem.setTitleSize(18);
        // set item title font color
        openItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(openItem);

        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // set a icon
        deleteItem.setIcon(R.drawable.ic_delete);
        // add to menu
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void itemClick(AdapterView<?> parent, View view, int position) {
        super.itemClick(parent, view, position);
        // Shows the tapped app's name, taken from dataList at the same position.
        EpointToast.showShort(getActivity(), ((MOACommonAppModel) dataList.get(position)).name);
    }

    @Override
    public void menuClick(int position, SwipeMenu menu, int index) {
        super.menuClick(position, menu, index);
        // Index 0 is the Open item and 1 the delete item, in the order createMenu added them; both
        // branches show a toast such as 点击0 followed by the app name.
        switch (index) {
            case 0:
                // open
                EpointToast.showShort(getActivity(), "点击" + index + ((MOACommonAppModel) dataList.get(position)).name);
                break;
            case 1:
                // delete
                EpointToast.showShort(getActivity(), "点击" + index + ((MOACommonAppModel) dataList.get(position)).name);
                break;
        }
    }

    /**
     * Caches a row's two child views so each inflated row looks them up only once.
     */
    public class ViewHolder {

        public ImageView ivIcon;
        public TextView tvAppTitle;

    }

    /**
     * Draws each row from the app model list handed in by initAdapter, loading icons through the
     * shared image loader.
     */
    class AppListAdapter extends BaseAdapter {
        private Context con;

        private List<MOACommonAppModel> list;

        private ImageLoader imageLoader;

        public AppListAdapter(Context con, List<MOACommonAppModel> list) {

            this.con = con;

            this.list = list;

            imageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows arrive as convertView with their ViewHolder in the tag; only new rows
            // are inflated and have their children looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the row root's layout params are not resolved
                // against the list here.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_appcommon_adapter, null);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                holder.tvAppTitle = (TextView) convertView.findViewById(R.id.tvAppTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MOACommonAppModel m = list.get(position);

            // Loads the model's icon into the row's ImageView asynchronously, using display
            // options built by FrmAction.
            imageLoader.displayImage(m.icon, holder.ivIcon, FrmAction
                    .getImageLoaderOptions(0, 0, true, true));
            holder.tvAppTitle.setText(m.name);
            return convertView;
        }
    }
}
