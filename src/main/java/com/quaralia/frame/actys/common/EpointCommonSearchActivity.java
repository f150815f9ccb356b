/*
 * Shows a keyword search screen with the current user's saved search history, and takes typed or
 * spoken keywords. The result goes back through the static listener that commonSearch sets. A
 * search from the button, the keyboard action or a history row goes through doSearch, which stores
 * the keyword, finishes the screen and calls searchResult. The button with an empty box calls
 * searchCancel instead. The history list has one extra final row that clears all records, and
 * because the listener lives in a static field, commonSearch must set it before the activity
 * starts, while onDestroy clears it.
 */
package com.quaralia.frame.actys.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.ifly.JsonParser;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpointCommonSearchActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, TextWatcher {
	EditText etKeyWord;
	Button btSearch;
	ListView lv;
	ImageView ivVoice;
	List<String> keyWordsList;
	ListAdapter adapter;
	/**
	 * 语音识别对话框
	 */
	RecognizerDialog mIatDialog;
	/**
	 * Partial dictation results keyed by their sn field; the linked map keeps arrival order so the
	 * joined text reads in sequence, and a repeated sn replaces its earlier text in place.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	public final static String PLACEHOLDER = "placeholder";
	/**
	 * Receives the outcome of the search screen; being static, it is shared by all instances and
	 * is overwritten by each commonSearch call.
	 */
	public static EpointCommonSearchListener targetHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_common_search_layout);
		ivVoice = (ImageView) findViewById(R.id.ivVoice);
		ivVoice.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		etKeyWord = (EditText) findViewById(R.id.etKeyWord);
		etKeyWord.setOnEditorActionListener(this);
		etKeyWord.addTextChangedListener(this);
		// A missing extra falls back to the default hint; commonSearch always puts the extra, but
		// a null placeholder passed to it still ends up here as null.
		String hintWord = getIntent().getStringExtra(PLACEHOLDER);
		if (hintWord == null) {
			etKeyWord.setHint("请输入关键字");
		} else {
			etKeyWord.setHint(hintWord);
		}
		btSearch = (Button) findViewById(R.id.btSearch);
		btSearch.setOnClickListener(this);
		// History must be loaded before the adapter is created, since the adapter reads
		// keyWordsList for its row count.
		initKeyWords();
		adapter = new ListAdapter();
		lv.setAdapter(adapter);
		// 初始化识别对话框
		mIatDialog = new RecognizerDialog(this, initListener);
		mIatDialog.setParameter("asr_ptt", "0"); // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 有字的时候搜索可用
		if (etKeyWord.getText().length() > 0) {
			btSearch.setText("搜索");
		} else {
			btSearch.setText("取消");
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter key is accepted as well, and the event is consumed even when the box is
		// empty so nothing else handles it.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (etKeyWord.getText().length() > 0) {
				doSearch(etKeyWord.getText().toString());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces the list with the stored records of the current user; the adapter reads this field
	 * directly, so a reload needs notifyDataSetChanged afterwards.
	 */
	public void initKeyWords() {
		keyWordsList = FrmDBService.getSearchRecordByUserGuid(MOABaseInfo
				.getUserGuid());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions below the history size are keywords; the extra row the adapter adds at the
		// end, for example position 3 with three records, clears the history.
		if (position < keyWordsList.size()) {
			doSearch(keyWordsList.get(position));
		} else {// 清空记录
			FrmDBService.deleteAllSearchByUserGuid(MOABaseInfo.getUserGuid());
			keyWordsList = FrmDBService.getSearchRecordByUserGuid(MOABaseInfo
					.getUserGuid());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btSearch.getId()) {
			if (etKeyWord.getText().length() == 0) {
				// finish only schedules the close, so the listener is still set when searchCancel
				// runs; onDestroy clears it later.
				finish();
				if (targetHost != null) {
					targetHost.searchCancel();
				}
			} else {
				doSearch(etKeyWord.getText().toString());
			}
		} else if (v.getId() == ivVoice.getId()) {
			// 显示听写对话框
			mIatResults.clear();
			mIatDialog.setListener(recognizerDialogListener);
			mIatDialog.show();
		}
	}

	/**
	 * 讯飞监听器
	 */
	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each partial result, including the last, rewrites the whole box from all parts
			// gathered so far.
			printResult(results);
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
		}
	};

	public void doSearch(String keyWord) {
		// The keyword is saved before closing so the next opening shows it in history; the
		// callback after finish still reaches the host because onDestroy, which nulls it, runs
		// later.
		FrmDBService.insertSearchRecord(keyWord, MOABaseInfo.getUserGuid());
		finish();
		if (targetHost != null) {
			targetHost.searchResult(keyWord);
		}
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row more than the history for the clear-history entry, so that row shows even
			// when the history is empty.
			return keyWordsList.size() + 1;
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
			ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater
					.from(EpointCommonSearchActivity.this);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.frm_common_search_list_layout, null);
				holder.tvWord = (TextView) convertView.findViewById(R.id.tvWord);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may have shown either kind, so colour, gravity and text are all set
			// on every call.
			if (position < keyWordsList.size()) {
				holder.tvWord.setTextColor(EpointCommonSearchActivity.this
						.getResources().getColor(R.color.moa_text));
				holder.tvWord.setGravity(Gravity.CENTER_VERTICAL);
				holder.tvWord.setText(keyWordsList.get(position));
			} else {
				holder.tvWord.setTextColor(EpointCommonSearchActivity.this
						.getResources().getColor(R.color.text_grey));
				holder.tvWord.setGravity(Gravity.CENTER);
				holder.tvWord.setText("清除历史记录");
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvWord;
		}
	}

	public interface EpointCommonSearchListener {
		public void searchResult(String result);

		public void searchCancel();
	}

	public static void commonSearch(Activity act, String placeholder,
			EpointCommonSearchListener listener) {
		Intent intent = new Intent(act, EpointCommonSearchActivity.class);
		intent.putExtra(EpointCommonSearchActivity.PLACEHOLDER, placeholder);
		// The listener is stored before the activity starts so it is in place when the first
		// search completes.
		EpointCommonSearchActivity.targetHost = listener;
		act.startActivity(intent);
	}

	InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Any nonzero code means the speech engine failed to start; the toast shows the code
			// as received.
			if (code != 0) {
				EpointToast
						.showShort(EpointCommonSearchActivity.this, "语言初始化失败，错误码："
								+ code);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the host so a closed screen no longer refers to it; the next commonSearch call
		// sets a new one.
		targetHost = null;
	}

	private void printResult(RecognizerResult results) {
		// The same result string is parsed twice: once for its recognised text and once for its sn
		// field.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If the JSON fails to parse, sn stays null and the text is stored under a null key, which
		// the map accepts.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// Example: a part with sn 1 giving hello and one with sn 2 giving world join to
		// helloworld, since dictation is set to return no punctuation.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		// Setting the text fires afterTextChanged, which switches the button label to search.
		etKeyWord.setText(resultBuffer);

	}
}
