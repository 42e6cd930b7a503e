package com.sl.orderclient.models.exchanges;

/**
 * Asks whether app version (version code) of platform type may still be used.
 */
public class VersionStatusRequest extends BaseRequest {

    private int version;
    private String type;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setType(String type) {
        this.type = type;
    }
}
