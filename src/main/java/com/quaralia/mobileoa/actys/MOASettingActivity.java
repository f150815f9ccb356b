/*
 * Settings screen that lists SetItem rows from MOASettingAction and runs each row's own listener
 * when it is tapped. It also shows contact sync progress. A broadcast receiver turns each reported
 * sync fraction into a whole percent in synPercent. A Handler loop moves a circular progress ring
 * towards that value one step every 30 ms, then hides the ring and refreshes the sync-time row.
 * updateCache refreshes the cache-size row. The receiver is registered in onCreate, and onDestroy
 * unregisters it and drops the pending loop messages.
 */
package com.quaralia.mobileoa.actys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.MOASettingAction;
import com.quaralia.mobileoa.model.SetItem;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MOASettingActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Shared by the adapter, the click handler, updateCache and the handler, which all reach rows
	 * by position. Rows 1 and 2 are assumed to be the sync-time and cache rows.
	 */
	List<SetItem> itemList;
	@InjectView(R.id.setListView)
	ListView setListView;
	@InjectView(R.id.quitButton)
	TextView quitButton;

	@InjectView(R.id.circleProgressbar)
	CircleProgressbar circleProgressbar;

	@InjectView(R.id.circleProgressbarLayout)
	LinearLayout circleProgressbarLayout;

	MOAContactAction synAction;
	/**
	 * Starts at 1 so the loop keeps running before the first broadcast arrives. A value of 0 or
	 * less ends the loop without the success toast.
	 */
	private int synPercent = 1;

	BroadcastReceiver synPercentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, which stops the loop. The cast truncates, so 0.457
			// becomes 45.
			float percent = intent.getFloatExtra("Percent", 0);
			synPercent = (int) (percent * 100);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("设置");
		setLayout(R.layout.moa_setting);

		setListView.setOnItemClickListener(this);
		MOASettingAction action = new MOASettingAction(this);
		itemList = action.initSetItem();
		// itemList is filled before the adapter is attached, because getCount reads it.
		setListView.setAdapter(new SetListAdapter());

		quitButton.setText("退出当前账号(" + MOABaseInfo.getUserLoginId() + ")");

		circleProgressbar.setNormalBorderColor(Color.LTGRAY);
		circleProgressbar.setFinishedBorderColor(Color.WHITE);

		IntentFilter filter = new IntentFilter("BroadCast_SynPercent_Action");
		registerReceiver(synPercentReceiver, filter);

		synAction = new MOAContactAction(this);
	}

	public void synDataAndShowWaitUI() {
		circleProgressbar.setVisibility(View.VISIBLE);
		circleProgressbarLayout.setVisibility(View.VISIBLE);
		// Reset before the sync starts, so a value of 100 left from an earlier run cannot make the
		// ring finish at once.
		synPercent = 1;
		synAction.synData();

		Message m = new Message();
		m.what = 0;
		// The handler casts obj to Integer, so the first tick must carry an Integer, here 0.
		m.obj = 0;
		handler.sendMessage(m);

	}

	public void updateCache() {
		long size = (long) IOHelp.getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory());
		// The directory size is multiplied by 1024 before formatting. For example, 2048 becomes
		// 2,097,152.
		size = size * 1024;
		// Index 2 is the cache row in the list built by initSetItem.
		itemList.get(2).tips = MOANetDiskAction.FormatFileSize(size);
		((SetListAdapter) setListView.getAdapter()).notifyDataSetChanged();
	}

	@OnClick(R.id.rl_quitButton)
	public void quitLogin() {
		MOACommonAction.quitUserPage(getActivity());

	}

	// Steps the progress ring towards the reported sync percentage until it reaches 100
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The Integer in msg.obj is the percent the ring has reached so far.
			int shownPercent = (Integer) msg.obj;
			// The loop continues while the ring is below 100 and the sync has not reported 0.
			if (shownPercent < 100 && synPercent > 0) {
				Message m = new Message();
				m.what = 0;
				m.obj = shownPercent;
				// The ring moves one step only when the sync is ahead of it. If the ring is at 40
				// and the sync at 42, it shows 40 and sends 41 next. If both are at 42, 42 is sent
				// again unchanged. The ring reaches 100 only after synPercent passes 99.
				if (synPercent > shownPercent) {
					circleProgressbar.setPercent(shownPercent);
					m.obj = shownPercent + 1;
				}

				handler.sendMessageDelayed(m, 30);
			} else {
				circleProgressbar.setVisibility(View.GONE);
				circleProgressbarLayout.setVisibility(View.GONE);
				if (synPercent > 0) {
					ToastUtil.toastShort(getActivity(), "同步成功");

					// The list or its adapter may be gone when this late message arrives, so both
					// are checked before row 1 is read.
					if (setListView != null && setListView.getAdapter() != null) {
						// Index 1 is the sync-time row.
						SetItem si = ((SetItem) setListView.getAdapter().getItem(1));
						si.tips = FrmDBService.getConfigValue("Key_Syn_Time");

						((SetListAdapter) setListView.getAdapter()).notifyDataSetChanged();
					}
				}
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position indexes itemList directly, so every item needs a non-null listener.
		itemList.get(position).listener.click();
	}

	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	public class ViewHolder {
		public TextView titleItem;
		public ImageView ivArrow;
		public TextView tipsItem;
	}

	class SetListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and the click handler ignores the id anyway.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				convertView = mInflater.inflate(R.layout.moa_setlist_adapter, null);
				holder.titleItem = (TextView) convertView.findViewById(R.id.titleItem);
				holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
				holder.tipsItem = (TextView) convertView.findViewById(R.id.tipsItem);
				convertView.setTag(holder);
			} else {
				// A recycled row always carries the ViewHolder set when it was inflated.
				holder = (ViewHolder) convertView.getTag();
			}

			SetItem m = itemList.get(position);

			holder.titleItem.setText(m.title);
			holder.tipsItem.setText(m.tips);

			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(synPercentReceiver);
		// stops the progress loop, which no broadcast can end once the receiver is gone
		handler.removeCallbacksAndMessages(null);
	}

}
