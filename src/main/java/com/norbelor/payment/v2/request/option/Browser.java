package com.norbelor.payment.v2.request.option;

import java.io.Serializable;

import lombok.Data;

/**
 * Data of the paying device's browser, sent with a one-click card payment for the 3-D Secure
 * check.
 */
@Data
public class Browser implements Serializable {

    private String accept;
    private String agent;
    private String lang;
    private int color;
    private int height;
    private int width;
    /** Offset from UTC in minutes. */
    private int tz;
    private boolean java;
}
