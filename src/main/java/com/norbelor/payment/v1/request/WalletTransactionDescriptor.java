package com.norbelor.payment.v1.request;

import java.io.Serializable;

/**
 * A deposit or withdrawal of WalletApi. The app builds none.
 */
public class WalletTransactionDescriptor implements Serializable {
}
