/*
 * Stand-in for the iFlytek MSC speech SDK com.iflytek.cloud.SpeechError: the error the stand-in
 * RecognizerDialog reports when nothing was entered.
 */
package com.iflytek.cloud;

/**
 * 识别错误
 */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps only the message; the SDK class also has getErrorCode() and
	 * getPlainDescription(boolean).
	 */
	public SpeechError(int errorCode, String description) {
		super(description + "(错误码:" + errorCode + ")");
	}
}
