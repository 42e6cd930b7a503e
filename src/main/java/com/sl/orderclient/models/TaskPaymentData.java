/*
 * Bundles the payment data for one task: its identifiers, cost and currency, departure and arrival
 * addresses, travelled distance with its unit, trip timestamps, the payment providers on offer and
 * any amount already paid. It is a plain mutable bean; only equals and hashCode carry logic.
 * Equality and hashing are built from the same six fields, so two instances agreeing on those
 * match even if their addresses, distance, providers or paid amount differ.
 */
package com.sl.orderclient.models;

import com.sl.orderclient.models.enums.PaymentProvider;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Set;

public class TaskPaymentData implements Serializable {
    private int taskId;

    private String brand;

    private BigDecimal travelCost;

    private String currency;

    private Address departure;

    private Address arrival;

    /**
     * Distance is stored as a bare number and distanceTraveledUnit says how to read it, so the two
     * must be set together.
     */
    private double distanceTraveledLength;
    private String distanceTraveledUnit;

    private String urh;
    private long travelStartTimestamp;
    private long travelEndTimestamp;

    /**
     * A Set, so each provider appears at most once; the setter stores the reference and the getter
     * returns it, so changes made through either side show up in this object.
     */
    private Set<PaymentProvider> availableProviders;

    private BigDecimal alreadyPaidAmount;

    private int commDispatchTransactionId;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getCommDispatchTransactionId() {
        return commDispatchTransactionId;
    }

    public void setCommDispatchTransactionId(int commDispatchTransactionId) {
        this.commDispatchTransactionId = commDispatchTransactionId;
    }

    public BigDecimal getTravelCost() {
        return travelCost;
    }

    public void setTravelCost(BigDecimal travelCost) {
        this.travelCost = travelCost;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Address getDeparture() {
        return departure;
    }

    public void setDeparture(Address departure) {
        this.departure = departure;
    }

    public Address getArrival() {
        return arrival;
    }

    public void setArrival(Address arrival) {
        this.arrival = arrival;
    }

    public double getDistanceTraveledLength() {
        return distanceTraveledLength;
    }

    public void setDistanceTraveledLength(double distanceTraveledLength) {
        this.distanceTraveledLength = distanceTraveledLength;
    }

    public String getDistanceTraveledUnit() {
        return distanceTraveledUnit;
    }

    public void setDistanceTraveledUnit(String distanceTraveledUnit) {
        this.distanceTraveledUnit = distanceTraveledUnit;
    }

    public String getUrh() {
        return urh;
    }

    public void setUrh(String urh) {
        this.urh = urh;
    }

    public long getTravelStartTimestamp() {
        return travelStartTimestamp;
    }

    public void setTravelStartTimestamp(long travelStartTimestamp) {
        this.travelStartTimestamp = travelStartTimestamp;
    }

    public long getTravelEndTimestamp() {
        return travelEndTimestamp;
    }

    public void setTravelEndTimestamp(long travelEndTimestamp) {
        this.travelEndTimestamp = travelEndTimestamp;
    }

    public Set<PaymentProvider> getAvailableProviders() {
        return availableProviders;
    }

    public void setAvailableProviders(Set<PaymentProvider> availableProviders) {
        this.availableProviders = availableProviders;
    }

    public BigDecimal getAlreadyPaidAmount() {
        return alreadyPaidAmount;
    }

    public void setAlreadyPaidAmount(BigDecimal alreadyPaidAmount) {
        this.alreadyPaidAmount = alreadyPaidAmount;
    }

    /**
     * Compares taskId, travelEndTimestamp, brand, travelCost, currency and urh only; the getClass
     * check means an instance never equals an instance of a subclass.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskPaymentData that = (TaskPaymentData) o;

        if (getTaskId() != that.getTaskId()) return false;
        if (getTravelEndTimestamp() != that.getTravelEndTimestamp()) return false;
        if (getBrand() != null ? !getBrand().equals(that.getBrand()) : that.getBrand() != null) return false;
        // BigDecimal.equals also compares scale, so a cost of 10.0 and one of 10.00 make two
        // objects unequal.
        if (getTravelCost() != null ? !getTravelCost().equals(that.getTravelCost()) : that.getTravelCost() != null)
            return false;
        if (getCurrency() != null ? !getCurrency().equals(that.getCurrency()) : that.getCurrency() != null)
            return false;
        return getUrh() != null ? getUrh().equals(that.getUrh()) : that.getUrh() == null;

    }

    /**
     * Mixes the same six fields used by equals, multiplying by 31 at each step, so equal objects
     * hash alike; changing any of them while the object sits in a hash-based collection makes it
     * unfindable there.
     */
    @Override
    public int hashCode() {
        int result = getTaskId();
        result = 31 * result + (getBrand() != null ? getBrand().hashCode() : 0);
        result = 31 * result + (getTravelCost() != null ? getTravelCost().hashCode() : 0);
        result = 31 * result + (getCurrency() != null ? getCurrency().hashCode() : 0);
        result = 31 * result + (getUrh() != null ? getUrh().hashCode() : 0);
        // Folds the 64-bit timestamp into 32 bits by XORing its high half into its low half; for
        // 0x0000000100000002 that gives 1 ^ 2 = 3.
        result = 31 * result + (int) (getTravelEndTimestamp() ^ (getTravelEndTimestamp() >>> 32));
        return result;
    }
}
