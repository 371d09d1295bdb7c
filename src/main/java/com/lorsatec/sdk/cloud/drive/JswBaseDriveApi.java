/*
 * Declares a drive backend's operations: initialising with a token, listing folder pages and
 * filtered files, downloading, deleting and releasing. Results go to the registered
 * OnJswDriveListener.
 */
package com.lorsatec.sdk.cloud.drive;

public interface JswBaseDriveApi {
    public void deleteDriveFile(String name);

    public void getDriveFiles(JswDriveFolderInfo jswDriveFolderInfo, long maxFiles, long filterType);

    public void getDriveFolder(String nextPageToken);

    public void initDrive(String driveToken);

    public void setListener(OnJswDriveListener listener);

    public void startDownloadFile(String downloadUrl, JswDriveFileInfo jswDriveFileInfo);

    public void stopDownloadFile();

    public void unInitDrive();
}
