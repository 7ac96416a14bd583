package com.rennolio.itaxer.audiorecorder;

/**
 * 录音结束回调
 */
public interface AudioRecorderListener {

	/**
	 * @param path 录音文件的绝对路径；取消或失败时为 ""
	 * @param duration 录音时长（毫秒）；取消或失败时为 -1
	 */
	void onRecordeComplete(String path, int duration);
}
