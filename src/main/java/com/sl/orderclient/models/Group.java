package com.sl.orderclient.models;

import java.io.Serializable;

/**
 * A user group the login answer lists. The app reads none of its data.
 */
public class Group implements Serializable {
}
