/*
 * Holds one taxi order as a mutable, Serializable bean: the pickup address and coordinates, an
 * optional second address with its own coordinates, car and passenger details, contact data,
 * ratings, stage timestamps, state, payment and pricing data. Most members are plain accessors. A
 * few add logic: getTaxiData hides a TaxiData whose getUrh() is null, the opt rating getters
 * substitute a caller's default for a missing rating, isValidLatLng rejects null or zero pickup
 * coordinates, and clearAltAddresses wipes the second address together with the deprecated
 * destination text. Gson maps the price calculation from the key precalculation, and toString
 * prints every field as stored.
 */
package com.sl.orderclient.models;

import com.google.gson.annotations.SerializedName;
import com.sylevik.taxameterlibrary.models.TaskState;

import java.io.Serializable;
import java.util.List;

public class Task implements Serializable
{
    /**
     * Boxed like most fields here, so a value never set stays null, not 0.
     */
    private Integer id;
    private Integer district;
    private String addressCity;
    private String addressStreet;
    private String addressNumber;
    /**
     * Null or 0 here, or in longitude, makes isValidLatLng return false.
     */
    private Double latitude;
    private Double longitude;

    //section 'where to go'
    private Integer altDistrict;
    private String altCity;
    private String altAddress;
    private String altAddressNumber;
    /**
     * Cleared with the other alt fields by clearAltAddresses; no method here checks this pair the
     * way isValidLatLng checks the pickup pair.
     */
    private Double altLatitude;
    private Double altLongitude;

    private Integer carType;
    private Long exposition;
    /**
     * Under Gson's default naming the JSON key is the field name as spelled, so renaming this or
     * any unannotated field changes the key that is expected.
     */
    private Integer passangers;
    private String statement;
    private String telephone;
    private String name;
    private Long date;

    /**
     * May be null; optDriverRating and optVehicleRating supply a caller's default instead.
     */
    private Integer driverRating;
    private Integer vehicleRating;
    private String textRating;
    private Integer customerRating;

    /**
     * May hold a TaxiData whose getUrh() is null; getTaxiData hides such a value, but toString
     * does not.
     */
    private TaxiData taxiData;

    /**
     * Null, not an empty list, when never set.
     */
    private List<Wish> wishes;

    /**
     * Still read and written by its accessors, cleared by clearAltAddresses and printed by
     * toString.
     */
    @Deprecated
    private String destination;

    /**
     * Each stage time is boxed, so a stage that has no time is null.
     */
    private Long taxiOkTime;
    private Long taxiDeparturedTime;
    private Long taxiArrivalTime;
    private Long taxiPickupTime;
    private Long taxiGotOutTime;

    /**
     * Null until set; nothing in this class derives it from the timestamps or from
     * taskOrderStatus.
     */
    private TaskState state;

    private Integer revoked;
    /**
     * Boxed, so it has three states: true, false, and null when unset.
     */
    private Boolean refunded;

    /**
     * List of Echeque records; like wishes, it is null rather than empty until set.
     */
    private List<Echeque> usedecheques;

    /**
     * Gson reads this field from the key precalculation, while the accessors keep the Java name
     * taxiTariffCalculation.
     */
    @SerializedName("precalculation")
    private TaskPriceCalculation taxiTariffCalculation;

    private Integer payMethodId;

    private String languageIso2Code;

    /**
     * Primitive, so it is false unless set; the accessors are isTwoStepPayment and
     * setTwoStepPayment, while the field keeps the is prefix in its own name.
     */
    private boolean isTwoStepPayment;

    /**
     * Plain String status kept beside the typed state field; nothing here keeps the two in step.
     */
    private String taskOrderStatus;

    /**
     * Kept separate from the Integer revoked; neither is derived from the other in this class.
     */
    private String revokedText;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Integer getDistrict()
    {
        return district;
    }

    public void setDistrict(Integer district)
    {
        this.district = district;
    }

    public String getAddressCity()
    {
        return addressCity;
    }

    public void setAddressCity(String addressCity)
    {
        this.addressCity = addressCity;
    }

    public String getAddressStreet()
    {
        return addressStreet;
    }

    public void setAddressStreet(String addressStreet)
    {
        this.addressStreet = addressStreet;
    }

    public String getAddressNumber()
    {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber)
    {
        this.addressNumber = addressNumber;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public Integer getAltDistrict()
    {
        return altDistrict;
    }

    public void setAltDistrict(Integer altDistrict)
    {
        this.altDistrict = altDistrict;
    }

    public String getAltCity()
    {
        return altCity;
    }

    public void setAltCity(String altCity)
    {
        this.altCity = altCity;
    }

    public String getAltAddress()
    {
        return altAddress;
    }

    public void setAltAddress(String altAddress)
    {
        this.altAddress = altAddress;
    }

    public String getAltAddressNumber()
    {
        return altAddressNumber;
    }

    public void setAltAddressNumber(String altAddressNumber)
    {
        this.altAddressNumber = altAddressNumber;
    }

    public Double getAltLatitude()
    {
        return altLatitude;
    }

    public void setAltLatitude(Double altLatitude)
    {
        this.altLatitude = altLatitude;
    }

    public Double getAltLongitude()
    {
        return altLongitude;
    }

    public void setAltLongitude(Double altLongitude)
    {
        this.altLongitude = altLongitude;
    }

    public Integer getCarType()
    {
        return carType;
    }

    public void setCarType(Integer carType)
    {
        this.carType = carType;
    }

    public Long getExposition()
    {
        return exposition;
    }

    public void setExposition(Long exposition)
    {
        this.exposition = exposition;
    }

    public Integer getPassangers()
    {
        return passangers;
    }

    public void setPassangers(Integer passangers)
    {
        this.passangers = passangers;
    }

    public String getStatement()
    {
        return statement;
    }

    public void setStatement(String statement)
    {
        this.statement = statement;
    }

    public String getTelephone()
    {
        return telephone;
    }

    public void setTelephone(String telephone)
    {
        this.telephone = telephone;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Long getDate()
    {
        return date;
    }

    public void setDate(Long date)
    {
        this.date = date;
    }

    public Integer getDriverRating()
    {
        return driverRating;
    }

    public Integer optDriverRating(int defaultValue)
    {
        // Unboxes the stored rating or boxes the default: a null rating with default 0 returns 0,
        // and a stored rating of 4 returns 4.
        return driverRating != null ? driverRating : defaultValue;
    }

    public void setDriverRating(Integer driverRating)
    {
        this.driverRating = driverRating;
    }

    public Integer getVehicleRating()
    {
        return vehicleRating;
    }

    public Integer optVehicleRating(int defaultValue)
    {
        // Same rule as optDriverRating, applied to the vehicle rating.
        return vehicleRating != null ? vehicleRating : defaultValue;
    }

    public void setVehicleRating(Integer vehicleRating)
    {
        this.vehicleRating = vehicleRating;
    }

    public String getTextRating()
    {
        return textRating;
    }

    public void setTextRating(String textRating)
    {
        this.textRating = textRating;
    }

    public Integer getCustomerRating()
    {
        return customerRating;
    }

    public void setCustomerRating(Integer customerRating)
    {
        this.customerRating = customerRating;
    }

    public TaxiData getTaxiData()
    {
        // Two cases give null, no TaxiData at all or one whose getUrh() is null, so callers test a
        // single null instead of both.
        return (taxiData == null) || (taxiData.getUrh() == null) ? null : taxiData;
    }

    public void setTaxiData(TaxiData taxiData)
    {
        this.taxiData = taxiData;
    }

    public List<Wish> getWishes()
    {
        return wishes;
    }

    public void setWishes(List<Wish> wishes)
    {
        this.wishes = wishes;
    }

    public String getDestination()
    {
        return destination;
    }

    public void setDestination(String destination)
    {
        this.destination = destination;
    }

    public Long getTaxiOkTime()
    {
        return taxiOkTime;
    }

    public void setTaxiOkTime(Long taxiOkTime)
    {
        this.taxiOkTime = taxiOkTime;
    }

    public Long getTaxiDeparturedTime()
    {
        return taxiDeparturedTime;
    }

    public void setTaxiDeparturedTime(Long taxiDeparturedTime)
    {
        this.taxiDeparturedTime = taxiDeparturedTime;
    }

    public Long getTaxiArrivalTime()
    {
        return taxiArrivalTime;
    }

    public void setTaxiArrivalTime(Long taxiArrivalTime)
    {
        this.taxiArrivalTime = taxiArrivalTime;
    }

    public Long getTaxiPickupTime()
    {
        return taxiPickupTime;
    }

    public void setTaxiPickupTime(Long taxiPickupTime)
    {
        this.taxiPickupTime = taxiPickupTime;
    }

    public Long getTaxiGotOutTime()
    {
        return taxiGotOutTime;
    }

    public void setTaxiGotOutTime(Long taxiGotOutTime)
    {
        this.taxiGotOutTime = taxiGotOutTime;
    }

    public TaskState getState()
    {
        return state;
    }

    public void setState(TaskState state)
    {
        this.state = state;
    }

    public List<Echeque> getUsedecheques()
    {
        return usedecheques;
    }

    public void setUsedecheques(List<Echeque> usedecheques)
    {
        this.usedecheques = usedecheques;
    }

    public TaskPriceCalculation getTaxiTariffCalculation() {
        return taxiTariffCalculation;
    }

    public void setTaxiTariffCalculation(TaskPriceCalculation taxiTariffCalculation) {
        this.taxiTariffCalculation = taxiTariffCalculation;
    }
    
    public Integer getPayMethodId()
    {
        return payMethodId;
    }

    public void setPayMethodId(Integer payMethodId)
    {
        this.payMethodId = payMethodId;
    }

    public Integer getRevoked()
    {
        return revoked;
    }

    public void setRevoked(Integer revoked)
    {
        this.revoked = revoked;
    }

    public boolean isValidLatLng() {
        // The null tests come first so the comparisons with 0 never unbox a null; for example,
        // latitude 0.0 with longitude 21.0 returns false, as does a null latitude.
        return (latitude != null) && (longitude != null) &&
                (latitude != 0) && (longitude != 0);
    }

    public Boolean getRefunded()
    {
        return refunded;
    }

    public void setRefunded(final Boolean refunded)
    {
        this.refunded = refunded;
    }

    public boolean isTwoStepPayment()
    {
        // Returns the primitive field, so it is never null, unlike getRefunded.
        return isTwoStepPayment;
    }

    public void setTwoStepPayment(boolean twoStepPayment)
    {
        isTwoStepPayment = twoStepPayment;
    }

    public String getTaskOrderStatus()
    {
        return taskOrderStatus;
    }

    public void setTaskOrderStatus(String taskOrderStatus)
    {
        this.taskOrderStatus = taskOrderStatus;
    }

    /**
     * Clears the deprecated destination and all six alt fields; the pickup address, its
     * coordinates and every other field stay as they were.
     */
    public void clearAltAddresses() {
        destination = null;
        altAddress = null;
        altAddressNumber = null;
        altCity = null;
        altDistrict = null;
        altLatitude = null;
        altLongitude = null;
    }

    public String getLanguageIso2Code()
    {
        return languageIso2Code;
    }

    public void setLanguageIso2Code(String languageIso2Code)
    {
        this.languageIso2Code = languageIso2Code;
    }

    public String getRevokedText()
    {
        return revokedText;
    }

    public void setRevokedText(String revokedText)
    {
        this.revokedText = revokedText;
    }

    @Override
    public String toString()
    {
        // Prints the raw taxiData field, so it shows a TaxiData that getTaxiData would hide.
        return "Task{" +
                "id=" + id +
                ", district=" + district +
                ", addressCity='" + addressCity + '\'' +
                ", addressStreet='" + addressStreet + '\'' +
                ", addressNumber='" + addressNumber + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altDistrict=" + altDistrict +
                ", altCity='" + altCity + '\'' +
                ", altAddress='" + altAddress + '\'' +
                ", altAddressNumber='" + altAddressNumber + '\'' +
                ", altLatitude=" + altLatitude +
                ", altLongitude=" + altLongitude +
                ", carType=" + carType +
                ", exposition=" + exposition +
                ", passangers=" + passangers +
                ", statement='" + statement + '\'' +
                ", telephone='" + telephone + '\'' +
                ", name='" + name + '\'' +
                ", date=" + date +
                ", driverRating=" + driverRating +
                ", vehicleRating=" + vehicleRating +
                ", textRating='" + textRating + '\'' +
                ", customerRating=" + customerRating +
                ", taxiData=" + taxiData +
                ", wishes=" + wishes +
                ", destination='" + destination + '\'' +
                ", taxiOkTime=" + taxiOkTime +
                ", taxiDeparturedTime=" + taxiDeparturedTime +
                ", taxiArrivalTime=" + taxiArrivalTime +
                ", taxiPickupTime=" + taxiPickupTime +
                ", taxiGotOutTime=" + taxiGotOutTime +
                ", state=" + state +
                ", revoked=" + revoked +
                ", refunded=" + refunded +
                ", usedecheques=" + usedecheques +
                ", taxiTariffCalculation=" + taxiTariffCalculation +
                ", payMethodId=" + payMethodId +
                ", languageIso2Code='" + languageIso2Code + '\'' +
                ", isTwoStepPayment=" + isTwoStepPayment +
                ", taskOrderStatus='" + taskOrderStatus + '\'' +
                ", revokedText='" + revokedText + '\'' +
                '}';
    }
}
