/*
 * Holds tariff settings as a mutable, serializable bean: fees, limits, a starting task state, a
 * zone fee matrix and a calculation type. Every setter stores its argument as given, with no
 * validation or range check, and every getter returns the stored value unchanged. Object values
 * such as the zone map are therefore shared by reference with whoever set them. Primitive fields
 * read as zero until set, and object fields, including calculationType and countStartAfterStatus,
 * read as null.
 */
package com.sylevik.taxameterlibrary.models;

import java.io.Serializable;
import java.util.Map;

public class TaxameterParams implements Serializable {

    /**
     * Picks between the two pricing modes; no default is assigned, so a fresh TaxameterParams
     * reports null for its calculation type.
     */
    public enum CalculationType {
        DISTANCE, ZONE
    }

    private float baseFee;
    private float kmFeeUnitPrice;
    private float waitingFeeUnitPrice;
    /**
     * Unlike the other fee and limit values, delay is a long rather than a float, and it defaults
     * to 0.
     */
    private long delay;
    private float downTimeLimit;
    private float slowDistanceLimit;
    private int measurementRelevanceLimit;
    private int reclamationLimit;
    /**
     * Holds one TaskState constant, or null when it has not been set.
     */
    private TaskState countStartAfterStatus;
    /**
     * Nested two levels deep with Long keys at each level, ending in a raw Map, so the contents of
     * the innermost maps are not type-checked. Java serialization of this object succeeds only if
     * the assigned map implementations and everything they hold are themselves serializable.
     */
    private Map<Long, Map<Long, Map>> zoneFeeMatrix;
    private CalculationType calculationType;
    /**
     * Boxed Integer, so unlike the primitive fields it can be null when no tariff id has been set.
     */
    private Integer taxiTariffId;
    private String emailCompanyAlert;

    public float getBaseFee() {
        return baseFee;
    }

    public void setBaseFee(float baseFee) {
        this.baseFee = baseFee;
    }

    public float getKmFeeUnitPrice() {
        return kmFeeUnitPrice;
    }

    public void setKmFeeUnitPrice(float kmFeeUnitPrice) {
        this.kmFeeUnitPrice = kmFeeUnitPrice;
    }

    public float getWaitingFeeUnitPrice() {
        return waitingFeeUnitPrice;
    }

    public void setWaitingFeeUnitPrice(float waitingFeeUnitPrice) {
        this.waitingFeeUnitPrice = waitingFeeUnitPrice;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public float getDownTimeLimit() {
        return downTimeLimit;
    }

    public void setDownTimeLimit(float downTimeLimit) {
        this.downTimeLimit = downTimeLimit;
    }

    public float getSlowDistanceLimit() {
        return slowDistanceLimit;
    }

    public void setSlowDistanceLimit(float slowDistanceLimit) {
        this.slowDistanceLimit = slowDistanceLimit;
    }

    public int getMeasurementRelevanceLimit() {
        return measurementRelevanceLimit;
    }

    public void setMeasurementRelevanceLimit(int measurementRelevanceLimit) {
        this.measurementRelevanceLimit = measurementRelevanceLimit;
    }

    public int getReclamationLimit() {
        return reclamationLimit;
    }

    public void setReclamationLimit(int reclamationLimit) {
        this.reclamationLimit = reclamationLimit;
    }

    public TaskState getCountStartAfterStatus() {
        return countStartAfterStatus;
    }

    public void setCountStartAfterStatus(TaskState countStartAfterStatus) {
        this.countStartAfterStatus = countStartAfterStatus;
    }

    public Map<Long, Map<Long, Map>> getZoneFeeMatrix() {
        return zoneFeeMatrix;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to that map show up
     * through getZoneFeeMatrix.
     */
    public void setZoneFeeMatrix(Map<Long, Map<Long, Map>> zoneFeeMatrix) {
        this.zoneFeeMatrix = zoneFeeMatrix;
    }

    public CalculationType getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(CalculationType calculationType) {
        this.calculationType = calculationType;
    }

    public Integer getTaxiTariffId() {
        return taxiTariffId;
    }

    public void setTaxiTariffId(Integer taxiTariffId) {
        this.taxiTariffId = taxiTariffId;
    }

    public String getEmailCompanyAlert() {
        return emailCompanyAlert;
    }

    public void setEmailCompanyAlert(String emailCompanyAlert) {
        this.emailCompanyAlert = emailCompanyAlert;
    }
}
