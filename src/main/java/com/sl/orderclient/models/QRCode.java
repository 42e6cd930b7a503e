/*
 * Gson target with four boxed fields read from snake_case keys such as partner_id; a key missing
 * from the JSON leaves its field null.
 */
package com.sl.orderclient.models;

import com.google.gson.annotations.SerializedName;

public class QRCode
{
    /**
     * Each SerializedName fixes the JSON key, so the Java field names can change without affecting
     * parsing.
     */
    @SerializedName("partner_id")
    private Integer partnerId;

    @SerializedName("echeque_id")
    private Integer echequeId;

    @SerializedName("partner_code")
    private String partnerCode;

    @SerializedName("echeque_unique_code")
    private String echequeUniqueCode;

    public Integer getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Integer partnerId) {
        this.partnerId = partnerId;
    }

    public Integer getEchequeId()
    {
        return echequeId;
    }

    public void setEchequeId(Integer echequeId)
    {
        this.echequeId = echequeId;
    }

    public String getPartnerCode()
    {
        return partnerCode;
    }

    public void setPartnerCode(String partnerCode)
    {
        this.partnerCode = partnerCode;
    }

    public String getEchequeUniqueCode()
    {
        return echequeUniqueCode;
    }

    public void setEchequeUniqueCode(String echequeUniqueCode)
    {
        this.echequeUniqueCode = echequeUniqueCode;
    }

}
