/*
 * Stand-in for the iFlytek MSC speech SDK com.iflytek.cloud.ui.RecognizerDialog. There is no speech
 * service here: the dialog takes the words as typed text and hands them back as one final
 * RecognizerResult in iFlytek's dictation result format.
 */
package com.iflytek.cloud.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写对话框：输入文字代替说话，确定后以 onResult(结果, true) 交回；没有输入时 onError。
 * 参数 asr_ptt 为 "0" 时去掉标点。
 */
public class RecognizerDialog {
	/**
	 * 没有输入内容
	 */
	private static final int ERROR_NO_INPUT = 10118;

	private final Activity activity;
	private final HashMap<String, String> params = new HashMap<String, String>();
	private RecognizerDialogListener listener;
	private AlertDialog dialog;
	private EditText input;
	/**
	 * 本次听写的结果序号，每次 show 重新从1开始
	 */
	private int sn = 0;

	public RecognizerDialog(Activity activity, InitListener initListener) {
		this.activity = activity;
		if (initListener != null) {
			// Reports success at once; the SDK's init can report a nonzero error code instead.
			initListener.onInit(0);
		}
	}

	/**
	 * Only asr_ptt is read here; the SDK also acts on its other parameters.
	 */
	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		sn = 0;
		input = new EditText(activity);
		input.setHint("请输入要说的话");
		input.setSingleLine(false);
		dialog = new AlertDialog.Builder(activity).setTitle("语音输入").setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						deliver(input.getText().toString());
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}

	/**
	 * 把一段文字作为识别结果交给监听器
	 */
	void deliver(String text) {
		if (listener == null) {
			return;
		}
		String words = text == null ? "" : text;
		if ("0".equals(params.get("asr_ptt"))) {
			words = words.replaceAll("\\p{P}", "");
		}
		if (words.trim().length() == 0) {
			listener.onError(new SpeechError(ERROR_NO_INPUT, "您好像没有说话哦"));
			return;
		}
		listener.onResult(new RecognizerResult(buildResultJson(words, ++sn)), true);
	}

	/**
	 * 听写结果JSON：按空白切分成词，每个词带着其后的空白，拼起来即原文
	 */
	static String buildResultJson(String words, int sn) {
		JSONObject result = new JSONObject();
		try {
			JSONArray ws = new JSONArray();
			int bg = 0;
			for (String w : words.split("(?<=\\s)(?=\\S)")) {
				JSONObject cw = new JSONObject();
				cw.put("sc", 0);
				cw.put("w", w);
				JSONObject word = new JSONObject();
				word.put("bg", bg);
				word.put("cw", new JSONArray().put(cw));
				ws.put(word);
				bg += w.length();
			}
			result.put("sn", sn);
			result.put("ls", true);
			result.put("bg", 0);
			result.put("ed", 0);
			result.put("ws", ws);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
