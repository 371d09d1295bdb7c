/*
 * Serializable holder for a drive binding: its type code, drive name, token and did, with plain
 * accessors. bindingType starts as DID_BIND (0). DID_UNBIND (-2) and NO_NETWORK_CONNECTION (-1)
 * are declared beside it as other codes.
 */
package com.lorsatec.sdk.cloud.drive;

import java.io.Serializable;

public class DriveObject implements Serializable {

  /**
   * A fixed serialVersionUID keeps earlier serialized forms readable after compatible changes to
   * the class.
   */
  private static final long serialVersionUID = -2096118296261458628L;
  public static final int DID_BIND = 0;
  public static final int DID_UNBIND = -2;
  public static final int NO_NETWORK_CONNECTION = -1;
  private int bindingType = DID_BIND;
  /**
   * The string fields start empty rather than null, but the setters store null if given it.
   */
  private String bindingDrive = "";
  private String driveToken = "";
  private String did = "";

  public String getBindingDrive() {
    return this.bindingDrive;
  }

  public int getBindingType() {
    return this.bindingType;
  }

  public String getDid() {
    return this.did;
  }

  public String getDriveToken() {
    return this.driveToken;
  }

  public void setBindingDrive(String bindingDrive) {
    this.bindingDrive = bindingDrive;
  }

  public void setBindingType(int bindingType) {
    this.bindingType = bindingType;
  }

  public void setDid(String did) {
    this.did = did;
  }

  public void setDriveToken(String driveToken) {
    this.driveToken = driveToken;
  }

}
