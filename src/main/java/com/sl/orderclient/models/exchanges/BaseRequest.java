package com.sl.orderclient.models.exchanges;

import java.io.Serializable;

/**
 * Parent of the requests sent to the dispatch server; on its own it is the empty request body.
 */
public class BaseRequest implements Serializable {
}
