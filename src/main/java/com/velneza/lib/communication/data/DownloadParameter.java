/*
 * Carries two file paths for a download, the save path and a temporary path, through plain
 * accessors that do no checks.
 */
package com.velneza.lib.communication.data;

/**
 * 下载
 * 
 */
public class DownloadParameter {

	private String saveFilePath;
	private String tempFilePath;
	
	public String getSaveFilePath() {
		return saveFilePath;
	}
	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}
	public String getTempFilePath() {
		return tempFilePath;
	}
	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}
	
}
