/*
 * Builds QR code text as partner code, unique code and their summed lengths, comma-separated: "AB"
 * and "1234" give "AB,1234,6".
 */
package com.sl.orderclient.utils;

import com.sl.orderclient.models.Echeque;

public class EchequeHelper {

    public String getQRCodeContent(Echeque echeque){
        return String.format("%s,%s,%s",echeque.getPartnerCode(),echeque.getEchequeUniqueCode(),echeque.getPartnerCode().length()+echeque.getEchequeUniqueCode().length());
    }


}
