/*
 * Request payload that pairs a task price calculation with GPS filter statistics, a paid amount
 * and a measurement relevance value. All four are plain mutable fields with getters and setters
 * and no validation.
 */
package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.TaskPriceCalculation;

import java.util.Map;

public class PostTaskPriceCalculationRequest extends BaseRequest {
  private TaskPriceCalculation taskPriceCalculation;
  /**
   * Map values are untyped Objects, so readers must cast them. The setter stores the caller's map
   * reference without copying it.
   */
  private Map<String, Object> gpsfilterStats;
  private Integer amountPaid;
  private Float measurementRelevance;

  public TaskPriceCalculation getTaskPriceCalculation() {
    return taskPriceCalculation;
  }

  public void setTaskPriceCalculation(TaskPriceCalculation taskPriceCalculation) {
    this.taskPriceCalculation = taskPriceCalculation;
  }

  public Map<String, Object> getGpsfilterStats() {
    return gpsfilterStats;
  }

  public void setGpsfilterStats(Map<String, Object> gpsfilterStats) {
    this.gpsfilterStats = gpsfilterStats;
  }

  public Integer getAmountPaid() {
    return amountPaid;
  }

  public void setAmountPaid(Integer amountPaid) {
    this.amountPaid = amountPaid;
  }

  public Float getMeasurementRelevance() {
    return measurementRelevance;
  }

  public void setMeasurementRelevance(Float measurementRelevance) {
    this.measurementRelevance = measurementRelevance;
  }
}
