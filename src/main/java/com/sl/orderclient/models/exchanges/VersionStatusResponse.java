/*
 * Response that adds a single boxed integer version status to BaseResponse; the value is null when
 * it was never set.
 */
package com.sl.orderclient.models.exchanges;

public class VersionStatusResponse extends BaseResponse {
  private Integer versionStatus;

  public Integer getVersionStatus() {
    return versionStatus;
  }

  public void setVersionStatus(Integer versionStatus) {
    this.versionStatus = versionStatus;
  }

  @Override
  public String toString() {
    return "VersionStatusResponse{" +
        "versionStatus=" + versionStatus +
        '}';
  }
}
