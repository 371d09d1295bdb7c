/*
 * Classifies drive files as unknown, image or video, with numeric codes 0, 1 and 2.
 */
package com.lorsatec.sdk.cloud.drive;

public enum JswDriveFileEnum {
  UNKNOWN(0), IMAGE(1), VIDEO(2);

  private final long type;

  JswDriveFileEnum(long type) {
    this.type = type;
  }

  public long getType() {
    return this.type;
  }
}
