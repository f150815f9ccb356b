/*
 * Stand-in for the iFlytek MSC speech SDK com.iflytek.cloud.RecognizerResult: holds the dictation
 * result JSON the stand-in RecognizerDialog builds from typed text.
 */
package com.iflytek.cloud;

/**
 * 一段听写结果，getResultString() 为结果JSON：
 * {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"词"}]},...]}
 */
public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
