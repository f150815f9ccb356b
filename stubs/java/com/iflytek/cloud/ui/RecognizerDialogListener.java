/*
 * Stand-in for the iFlytek MSC speech SDK com.iflytek.cloud.ui.RecognizerDialogListener. Written
 * from the app's callers.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * 听写对话框回调
 */
public interface RecognizerDialogListener {
	void onResult(RecognizerResult result, boolean isLast);

	void onError(SpeechError error);
}
