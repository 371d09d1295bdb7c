/*
 * Each step reports through a success callback or a failure callback that carries an int result
 * code. Downloads also report progress as a percentage before finishing with a file name.
 */
package com.lorsatec.sdk.cloud.drive;

import java.util.List;

/**
 * Results of a JswDriveManager: init, folder lookup, file listing and download.
 */
public interface OnJswDriveListener {

  public void OnInitSuccess();

  public void OnInitFail(int ret);

  public void OnGetFolderSuccess(JswDriveFolderInfo folderInfo);

  public void OnGetFolderFail(int ret);

  public void OnGetFileSuccess(List<JswDriveFileInfo> fileInfo);

  public void OnGetFileFail(int ret);

  public void OnDownloadProgress(int percentage);

  public void OnDownloadFinish(String fileName);

  public void OnDownloadFail(int ret);
}
