/*
 * Models one price calculation for a task as exchanged in JSON, with Gson mapping each field to a
 * snake_case key through @SerializedName. It records who asked for the price (ClientType), the
 * tariff, start and stop coordinates, timing, distances, the route, separate price components and
 * a cost range from costFrom to costTo. Most setters return this so a calculation can be filled in
 * one chained expression. The nested enums fix the allowed values for the requester type and the
 * calculation kind.
 */
package com.sl.orderclient.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class TaskPriceCalculation implements Serializable {
    /**
     * Every key string here must match the JSON exactly; renaming a Java field is harmless, but
     * changing a key breaks reading and writing of that value.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("taxi_tariff_id")
    private Integer taxiTariffId;
    /**
     * Gson reads and writes enum constants by name, so the JSON value must be one of the
     * ClientType constant names exactly as spelled below, such as DISPACHER.
     */
    @SerializedName("type")
    private ClientType type;
    @SerializedName("order_client_target")
    private String orderClientTarget;
    @SerializedName("insert_time")
    private String insertTime;
    @SerializedName("email")
    private String email;
    @SerializedName("customer_id")
    private String customerId;
    @SerializedName("task_id")
    private Integer taskId;
    /**
     * Coordinates are boxed Doubles, so a missing key leaves them null rather than zero.
     */
    @SerializedName("start_lat")
    private Double startLat;
    @SerializedName("start_lon")
    private Double startLon;
    @SerializedName("stop_lat")
    private Double stopLat;
    @SerializedName("stop_lon")
    private Double stopLon;
    @SerializedName("calculation_start_time")
    private Long calculationStartTime;
    @SerializedName("calculation_end_time")
    private Long calculationEndTime;
    /**
     * Both distances are Float while the coordinates are Double, so passing a double value to
     * these setters needs an explicit narrowing cast.
     */
    @SerializedName("distance_meter_pay")
    private Float distanceMeterPay;
    @SerializedName("distance")
    private Float distance;
    @SerializedName("wait_time")
    private Long waitTime;
    @SerializedName("route_gpx")
    private String routeGpx;
    /**
     * The five price components start at zero; because a no-argument constructor exists, Gson runs
     * these initializers, so a key missing from the JSON leaves 0.0 instead of null.
     */
    @SerializedName("price_base")
    private Double priceBase = 0D;
    @SerializedName("price_km")
    private Double priceKm = 0D;
    @SerializedName("price_wait_time")
    private Double priceWaitTime = 0D;
    @SerializedName("price_time")
    private Double priceTime = 0D;
    @SerializedName("price_zone")
    private Double priceZone = 0D;
    /**
     * Mapped by name to DISTANCE or ZONE; like the other boxed fields without an initializer it
     * stays null when the key is absent.
     */
    @SerializedName("calculation_type")
    private CalculationType calculationType;
    @SerializedName("all_time")
    private Long allTime;
    /**
     * costFrom and costTo are BigDecimal, unlike the Double price components, so the range keeps
     * the exact decimal digits from the JSON.
     */
    @SerializedName("cost_from")
    private BigDecimal costFrom;
    @SerializedName("cost_to")
    private BigDecimal costTo;
    @SerializedName("taxi_tariff_description")
    private String taxiTariffDescription;

    /**
     * Keep this no-argument constructor: Gson calls it when building instances, which is what
     * makes the field initializers above take effect; without it Gson allocates objects without
     * running them.
     */
    public TaskPriceCalculation() {
    }

    public Integer getId() {
        return id;
    }

    /**
     * Setters assign and return this, so calls chain, e.g. new
     * TaskPriceCalculation().setId(5).setTaskId(12) yields one object with both values set.
     */
    public TaskPriceCalculation setId(Integer id) {
        this.id = id;
        return this;
    }

    public Integer getTaxiTariffId() {
        return taxiTariffId;
    }

    public TaskPriceCalculation setTaxiTariffId(Integer taxiTariffId) {
        this.taxiTariffId = taxiTariffId;
        return this;
    }

    public ClientType getType() {
        return type;
    }

    public TaskPriceCalculation setType(ClientType type) {
        this.type = type;
        return this;
    }

    public String getOrderClientTarget() {
        return orderClientTarget;
    }

    public TaskPriceCalculation setOrderClientTarget(String orderClientTarget) {
        this.orderClientTarget = orderClientTarget;
        return this;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public TaskPriceCalculation setInsertTime(String insertTime) {
        this.insertTime = insertTime;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public TaskPriceCalculation setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getCustomerId() {
        return customerId;
    }

    public TaskPriceCalculation setCustomerId(String customerId) {
        this.customerId = customerId;
        return this;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public TaskPriceCalculation setTaskId(Integer taskId) {
        this.taskId = taskId;
        return this;
    }

    public Double getStartLat() {
        return startLat;
    }

    public TaskPriceCalculation setStartLat(Double startLat) {
        this.startLat = startLat;
        return this;
    }

    public Double getStartLon() {
        return startLon;
    }

    public TaskPriceCalculation setStartLon(Double startLon) {
        this.startLon = startLon;
        return this;
    }

    public Double getStopLat() {
        return stopLat;
    }

    public TaskPriceCalculation setStopLat(Double stopLat) {
        this.stopLat = stopLat;
        return this;
    }

    public Double getStopLon() {
        return stopLon;
    }

    public TaskPriceCalculation setStopLon(Double stopLon) {
        this.stopLon = stopLon;
        return this;
    }

    public Long getCalculationStartTime() {
        return calculationStartTime;
    }

    public TaskPriceCalculation setCalculationStartTime(Long calculationStartTime) {
        this.calculationStartTime = calculationStartTime;
        return this;
    }

    public Long getCalculationEndTime() {
        return calculationEndTime;
    }

    public TaskPriceCalculation setCalculationEndTime(Long calculationEndTime) {
        this.calculationEndTime = calculationEndTime;
        return this;
    }

    public Float getDistanceMeterPay() {
        return distanceMeterPay;
    }

    public TaskPriceCalculation setDistanceMeterPay(Float distanceMeterPay) {
        this.distanceMeterPay = distanceMeterPay;
        return this;
    }

    public Float getDistance() {
        return distance;
    }

    public TaskPriceCalculation setDistance(Float distance) {
        this.distance = distance;
        return this;
    }

    public Long getWaitTime() {
        return waitTime;
    }

    public TaskPriceCalculation setWaitTime(Long waitTime) {
        this.waitTime = waitTime;
        return this;
    }

    public String getRouteGpx() {
        return routeGpx;
    }

    public TaskPriceCalculation setRouteGpx(String routeGpx) {
        this.routeGpx = routeGpx;
        return this;
    }

    public Double getPriceBase() {
        return priceBase;
    }

    /**
     * Accepts null, which replaces the zero default; code summing the components would then have
     * to guard against unboxing null.
     */
    public TaskPriceCalculation setPriceBase(Double priceBase) {
        this.priceBase = priceBase;
        return this;
    }

    public Double getPriceKm() {
        return priceKm;
    }

    public TaskPriceCalculation setPriceKm(Double priceKm) {
        this.priceKm = priceKm;
        return this;
    }

    public Double getPriceWaitTime() {
        return priceWaitTime;
    }

    public TaskPriceCalculation setPriceWaitTime(Double priceWaitTime) {
        this.priceWaitTime = priceWaitTime;
        return this;
    }

    public Double getPriceTime() {
        return priceTime;
    }

    public TaskPriceCalculation setPriceTime(Double priceTime) {
        this.priceTime = priceTime;
        return this;
    }

    public Double getPriceZone() {
        return priceZone;
    }

    public TaskPriceCalculation setPriceZone(Double priceZone) {
        this.priceZone = priceZone;
        return this;
    }

    public CalculationType getCalculationType() {
        return calculationType;
    }

    public TaskPriceCalculation setCalculationType(CalculationType calculationType) {
        this.calculationType = calculationType;
        return this;
    }

    public Long getAllTime() {
        return allTime;
    }

    public TaskPriceCalculation setAllTime(Long allTime) {
        this.allTime = allTime;
        return this;
    }

    public BigDecimal getCostFrom() {
        return costFrom;
    }

    public TaskPriceCalculation setCostFrom(BigDecimal costFrom) {
        this.costFrom = costFrom;
        return this;
    }

    public BigDecimal getCostTo() {
        return costTo;
    }

    public TaskPriceCalculation setCostTo(BigDecimal costTo) {
        this.costTo = costTo;
        return this;
    }

    /**
     * Nested static enum, reachable as TaskPriceCalculation.ClientType; the order of its constants
     * sets their ordinal values, so reordering changes anything that relies on ordinal() or
     * compareTo.
     */
    public static enum ClientType {
        DISPACHER,
        TAXICLIENT,
        ORDERCLIENT,
        SERVER,
        WEBSITE
    }

    public static enum CalculationType {
        DISTANCE,
        ZONE
    }

    public String getTaxiTariffDescription() {
        return taxiTariffDescription;
    }

    /**
     * Unlike the other setters it returns void, so it cannot be part of a chain and must be called
     * as its own statement.
     */
    public void setTaxiTariffDescription(String taxiTariffDescription) {
        this.taxiTariffDescription = taxiTariffDescription;
    }
}
