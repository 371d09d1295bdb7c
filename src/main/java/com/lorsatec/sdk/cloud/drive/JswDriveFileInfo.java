/*
 * A drive file entry that adds download and thumbnail URLs and a media type to the folder info.
 * getDateTime and getPhotoNumber both parse the title. It must be underscore-separated year,
 * month, day, hour, minute and second fields, and its last field must hold a number followed by a
 * dot.
 */
package com.lorsatec.sdk.cloud.drive;

import java.util.Date;
import java.util.StringTokenizer;

public class JswDriveFileInfo extends JswDriveFolderInfo {

  private String downloadUrl;
  private String thumbUrl;
  private JswDriveFileEnum type;

  public JswDriveFileInfo(String name, String Id, String downloadUrl,
      String thumbUrl, JswDriveFileEnum type) {
    super(name, Id);
    this.setDownloadUrl(downloadUrl);
    this.setType(type);
    this.setThumbUrl(thumbUrl);
  }

  /**
   * Reads only the first six underscore tokens, so later tokens such as the photo number are
   * ignored. A missing token or a non-numeric one throws.
   */
  private Date nameToDate(String string) {
    StringTokenizer token = new StringTokenizer(string, "_");
    // The deprecated Date constructor expects years counted from 1900 and months from 0, so a
    // month field of 3 becomes 2.
    int year = Integer.parseInt(token.nextToken()) - 1900;
    int month = Integer.parseInt(token.nextToken()) - 1;
    int day = Integer.parseInt(token.nextToken());
    int hours = Integer.parseInt(token.nextToken());
    int minutes = Integer.parseInt(token.nextToken());
    int seconds = Integer.parseInt(token.nextToken());
    Date date = new Date(year, month, day, hours, minutes, seconds);
    return date;
  }

  public long getDateTime() {
    Date date = this.nameToDate(this.getTitle());
    // The Date is built in the local zone, and getTimezoneOffset is UTC minus local in minutes. In
    // UTC+8 the offset is -480, so 8 hours are added back, giving the millis of the same
    // wall-clock time read as UTC.
    return date.getTime() - (date.getTimezoneOffset() * 1000 * 60);
  }

  public String getDownloadUrl() {
    return this.downloadUrl;
  }

  /**
   * Keeps the last underscore token and parses the text before its first dot, so a title ending in
   * "_12.jpg" gives 12.
   */
  public int getPhotoNumber() {
    StringTokenizer token = new StringTokenizer(this.getTitle(), "_");
    String str = "0";
    while (token.hasMoreTokens()) {
      str = token.nextToken();
    }
    return Integer.parseInt(str.substring(0, str.indexOf(".")));
  }

  public String getThumbUrl() {
    return this.thumbUrl;
  }

  public JswDriveFileEnum getType() {
    return this.type;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setThumbUrl(String thumbUrl) {
    this.thumbUrl = thumbUrl;
  }

  public void setType(JswDriveFileEnum type) {
    this.type = type;
  }

}
