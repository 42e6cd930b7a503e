package com.norbelor.payment.v1.entity;

import java.io.Serializable;

/**
 * A client of the payment service (ClientApi). The app reads none of its data.
 */
public class Client implements Serializable {
}
