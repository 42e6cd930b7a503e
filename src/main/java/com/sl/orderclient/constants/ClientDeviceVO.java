/*
 * Integer device-type codes; LoginHelper sends ANDROID_PHONE as the login request type.
 */
package com.sl.orderclient.constants;

public class ClientDeviceVO {

    public final static int IPHONE = 1;
    public final static int IPAD = 2;
    public final static int IPOD = 3;

    public final static int ANDROID_PHONE = 11;
    public final static int ANDROID_TABLET = 12;

}
