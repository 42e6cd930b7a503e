/*
 * Carries one past task's record as plain mutable state: pickup and destination details, customer
 * and driver data, ratings, timestamps, cost and payment fields, route strings and several nested
 * lists and objects. Each getter returns its field as stored and each setter replaces it, with no
 * checks, conversions or derived values. The three list fields start as empty ArrayList instances,
 * so a freshly built object yields empty lists rather than null. Java serialization of an instance
 * succeeds only if every non-null referenced object, including nested DTOs and list elements, is
 * itself serializable.
 */
package com.sl.orderclient.models.history;

import com.sylevik.taxameterlibrary.models.TaskState;
import com.sl.orderclient.models.Address;
import com.sl.orderclient.models.enums.PaymentMethod;
import com.sl.orderclient.models.enums.PaymentType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TaskHistoryDto implements Serializable {

  private Address address;
  private Integer carType;
  /**
   * Starts as an empty list so callers can iterate or add without a null check. Calling the setter
   * with null removes that guarantee.
   */
  private List<CustomerComplaintClientDTO> customerComplaintList = new ArrayList<>();
  private String customerName;
  private String customerPhone;
  /**
   * Ratings here and below are boxed Integers, so null marks an absent rating distinct from any
   * number. The class imposes no range on them.
   */
  private Integer customerRating;
  private String destination;
  /**
   * Has the same empty-list default as the complaint list and is replaced wholesale by
   * setUsedEcheques.
   */
  private List<EchequeDto> usedEcheques = new ArrayList<>();
  /**
   * Empty by default; each element is a WishDto holding a tag, a value and an id.
   */
  private List<WishDto> wishes = new ArrayList<>();
  private Integer driverRating;
  private Long exposition;
  private Integer externalCompanyId;
  /**
   * This timestamp and the taxi*Date fields below are raw Long values. Nothing converts them or
   * enforces any ordering between them.
   */
  private Long insertDate;
  /**
   * Coordinates are boxed Doubles, so either may be null independently of the other and of
   * address.
   */
  private Double latitude;
  private Double longitude;
  private Integer passengers;
  /**
   * Uses the TaskState type imported from a separate library package and stores it unchanged.
   */
  private TaskState state;
  private String statement;
  private Integer taskId;
  private TaxiDto taxi;
  private Long taxiArrivalDate;
  private Long taxiDepartureDate;
  private Long taxiGotOutDate;
  private Long taxiOkDate;
  private Long taxiPickupDate;
  private String textRating;
  /**
   * BigDecimal keeps the cost exact; no scale or rounding is applied here.
   */
  private BigDecimal travelCost;
  private Integer vehicleRating;

  /**
   * Payment method, type and reference are independent fields; nothing here keeps them consistent
   * with one another.
   */
  private PaymentMethod payment;
  private PaymentType paymentType;
  private String paymentRef;

  /**
   * Driver details are held alongside the taxi object, and the two are set separately.
   */
  private DriverDto driver;
  private Double distance;

  /**
   * Route data is kept as opaque strings; this class neither parses nor validates their format.
   */
  private String travelPolyline;
  private String travelTimeline;
  /**
   * A structured destination kept separately from the destination string field; either may be set
   * or null independently.
   */
  private Address destinationAddress;

  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public Integer getCarType() {
    return carType;
  }

  public void setCarType(Integer carType) {
    this.carType = carType;
  }

  /**
   * Returns the live list, not a copy, so changes made by the caller are seen by this object and
   * by any later serialization.
   */
  public List<CustomerComplaintClientDTO> getCustomerComplaintList() {
    return customerComplaintList;
  }

  /**
   * Stores the given list reference as is, so passing null makes the getter return null.
   */
  public void setCustomerComplaintList(
     List<CustomerComplaintClientDTO> customerComplaintList) {
    this.customerComplaintList = customerComplaintList;
  }

  public String getCustomerName() {
    return customerName;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public String getCustomerPhone() {
    return customerPhone;
  }

  public void setCustomerPhone(String customerPhone) {
    this.customerPhone = customerPhone;
  }

  public Integer getCustomerRating() {
    return customerRating;
  }

  public void setCustomerRating(Integer customerRating) {
    this.customerRating = customerRating;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  public Integer getDriverRating() {
    return driverRating;
  }

  public void setDriverRating(Integer driverRating) {
    this.driverRating = driverRating;
  }

  public Long getExposition() {
    return exposition;
  }

  public void setExposition(Long exposition) {
    this.exposition = exposition;
  }

  public Integer getExternalCompanyId() {
    return externalCompanyId;
  }

  public void setExternalCompanyId(Integer externalCompanyId) {
    this.externalCompanyId = externalCompanyId;
  }

  public Long getInsertDate() {
    return insertDate;
  }

  public void setInsertDate(Long insertDate) {
    this.insertDate = insertDate;
  }

  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public Integer getPassengers() {
    return passengers;
  }

  public void setPassengers(Integer passengers) {
    this.passengers = passengers;
  }

  public TaskState getState() {
    return state;
  }

  public void setState(TaskState state) {
    this.state = state;
  }

  public String getStatement() {
    return statement;
  }

  public void setStatement(String statement) {
    this.statement = statement;
  }

  public Integer getTaskId() {
    return taskId;
  }

  public void setTaskId(Integer taskId) {
    this.taskId = taskId;
  }

  public TaxiDto getTaxi() {
    return taxi;
  }

  public void setTaxi(TaxiDto taxi) {
    this.taxi = taxi;
  }

  public Long getTaxiArrivalDate() {
    return taxiArrivalDate;
  }

  public void setTaxiArrivalDate(Long taxiArrivalDate) {
    this.taxiArrivalDate = taxiArrivalDate;
  }

  public Long getTaxiDepartureDate() {
    return taxiDepartureDate;
  }

  public void setTaxiDepartureDate(Long taxiDepartureDate) {
    this.taxiDepartureDate = taxiDepartureDate;
  }

  public Long getTaxiGotOutDate() {
    return taxiGotOutDate;
  }

  public void setTaxiGotOutDate(Long taxiGotOutDate) {
    this.taxiGotOutDate = taxiGotOutDate;
  }

  public Long getTaxiOkDate() {
    return taxiOkDate;
  }

  public void setTaxiOkDate(Long taxiOkDate) {
    this.taxiOkDate = taxiOkDate;
  }

  public Long getTaxiPickupDate() {
    return taxiPickupDate;
  }

  public void setTaxiPickupDate(Long taxiPickupDate) {
    this.taxiPickupDate = taxiPickupDate;
  }

  public String getTextRating() {
    return textRating;
  }

  public void setTextRating(String textRating) {
    this.textRating = textRating;
  }

  public BigDecimal getTravelCost() {
    return travelCost;
  }

  public void setTravelCost(BigDecimal travelCost) {
    this.travelCost = travelCost;
  }

  /**
   * Like the other list getters, this hands out the stored list itself.
   */
  public List<EchequeDto> getUsedEcheques() {
    return usedEcheques;
  }

  public void setUsedEcheques(List<EchequeDto> usedEcheques) {
    this.usedEcheques = usedEcheques;
  }

  public Integer getVehicleRating() {
    return vehicleRating;
  }

  public void setVehicleRating(Integer vehicleRating) {
    this.vehicleRating = vehicleRating;
  }

  public List<WishDto> getWishes() {
    return wishes;
  }

  /**
   * Replaces the whole wish list; the existing elements are not merged.
   */
  public void setWishes(List<WishDto> wishes) {
    this.wishes = wishes;
  }

  public PaymentMethod getPayment() {
    return payment;
  }

  public void setPayment(PaymentMethod payment) {
    this.payment = payment;
  }

  public PaymentType getPaymentType() {
    return paymentType;
  }

  public void setPaymentType(PaymentType paymentType) {
    this.paymentType = paymentType;
  }

  public String getPaymentRef() {
    return paymentRef;
  }

  public void setPaymentRef(String paymentRef) {
    this.paymentRef = paymentRef;
  }

  public DriverDto getDriver() {
    return driver;
  }

  public void setDriver(DriverDto driver) {
    this.driver = driver;
  }

  public Double getDistance() {
    return distance;
  }

  public void setDistance(Double distance) {
    this.distance = distance;
  }

  public String getTravelPolyline() {
    return travelPolyline;
  }

  public void setTravelPolyline(String travelPolyline) {
    this.travelPolyline = travelPolyline;
  }

  public String getTravelTimeline() {
    return travelTimeline;
  }

  public void setTravelTimeline(String travelTimeline) {
    this.travelTimeline = travelTimeline;
  }

  public Address getDestinationAddress() {
    return destinationAddress;
  }

  public void setDestinationAddress(Address destinationAddress) {
    this.destinationAddress = destinationAddress;
  }

}
