package com.lorsatec.sdk.cloud.drive;

/**
 * A drive folder: its title (the device's DID) and the drive's id for it.
 */
public class JswDriveFolderInfo {

  private String title;
  private String id;

  public JswDriveFolderInfo(String title, String id) {
    this.title = title;
    this.id = id;
  }

  public String getId() {
    return this.id;
  }

  public String getTitle() {
    return this.title;
  }

}
