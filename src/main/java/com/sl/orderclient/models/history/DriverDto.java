/*
 * Read-only holder for driver data. The class has getters but no setters or constructor arguments,
 * so client code cannot fill it, and each getter returns null for a value that was not set.
 */
package com.sl.orderclient.models.history;

import java.io.Serializable;

/**
 * The driver of a past task and his company.
 */
public class DriverDto implements Serializable {

    private String driverName;
    private String companyName;
    private String taxNumber;
    private String driverPhoneNumber;

    public String getDriverName() {
        return driverName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public String getDriverPhoneNumber() {
        return driverPhoneNumber;
    }
}
