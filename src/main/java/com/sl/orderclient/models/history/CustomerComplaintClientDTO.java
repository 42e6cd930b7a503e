package com.sl.orderclient.models.history;

import java.io.Serializable;

/**
 * A complaint the customer made about a past task. The app reads none of its data.
 */
public class CustomerComplaintClientDTO implements Serializable {
}
