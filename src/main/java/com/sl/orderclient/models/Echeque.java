/*
 * Serializable holder for one Echeque record: ids, partner code, unique code, an expiry timestamp,
 * and the remaining sum and ride count. All fields are boxed, so any value never set stays null,
 * and getEchequeValidUntil offers the expiry as a Date.
 */
package com.sl.orderclient.models;

import java.io.Serializable;
import java.util.Date;

public class Echeque implements Serializable
{
    private Integer id;
    private Integer partnerId;
    private String partnerCode;
    private String echequeUniqueCode;
    /**
     * Passed unchanged to the Date constructor, so it is read as milliseconds since the epoch.
     */
    private Long echequeValidUntilTimestamp;
    /**
     * Boxed, so an absent sum stays null and is distinct from a sum of 0.
     */
    private Double echequeAvailableSum;
    private Integer echequeAvailableRides;

    public Integer getId()
    {
        return id;
    }

    public void setId(final Integer id)
    {
        this.id = id;
    }

    public Integer getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(final Integer partnerId)
    {
        this.partnerId = partnerId;
    }

    public String getPartnerCode()
    {
        return partnerCode;
    }

    public void setPartnerCode(final String partnerCode)
    {
        this.partnerCode = partnerCode;
    }

    public String getEchequeUniqueCode()
    {
        return echequeUniqueCode;
    }

    public void setEchequeUniqueCode(final String echequeUniqueCode)
    {
        this.echequeUniqueCode = echequeUniqueCode;
    }

    public Long getEchequeValidUntilTimestamp()
    {
        return echequeValidUntilTimestamp;
    }

    public void setEchequeValidUntilTimestamp(final Long echequeValidUntilTimestamp)
    {
        this.echequeValidUntilTimestamp = echequeValidUntilTimestamp;
    }

    public Date getEchequeValidUntil()
    {
        // A missing timestamp yields null instead of a Date; otherwise a value of 1000 gives a
        // Date one second after the epoch.
        if (echequeValidUntilTimestamp == null) {
            return null;
        }
        return new Date(echequeValidUntilTimestamp);
    }

    public Double getEchequeAvailableSum()
    {
        return echequeAvailableSum;
    }

    public void setEchequeAvailableSum(final Double echequeAvailableSum)
    {
        this.echequeAvailableSum = echequeAvailableSum;
    }

    public Integer getEchequeAvailableRides()
    {
        return echequeAvailableRides;
    }

    public void setEchequeAvailableRides(final Integer echequeAvailableRides)
    {
        this.echequeAvailableRides = echequeAvailableRides;
    }

    @Override
    public String toString()
    {
        // Lists every field, including the unique code, with string fields wrapped in single
        // quotes.
        return "Echeque{" +
                "id=" + id +
                ", partnerId=" + partnerId +
                ", partnerCode='" + partnerCode + '\'' +
                ", echequeUniqueCode='" + echequeUniqueCode + '\'' +
                ", echequeValidUntilTimestamp=" + echequeValidUntilTimestamp +
                ", echequeAvailableSum=" + echequeAvailableSum +
                ", echequeAvailableRides=" + echequeAvailableRides +
                '}';
    }
}
