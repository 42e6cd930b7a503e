package com.sl.orderclient.models.history;

import com.sl.orderclient.models.Echeque;

/**
 * An e-cheque used to pay a past task.
 */
public class EchequeDto extends Echeque {
}
