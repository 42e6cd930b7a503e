/*
 * Response to a tariff pre-calculation that carries the calculated task price. It also declares
 * error code constants for route, area, calculation and point-distance failures.
 */
package com.sl.orderclient.models.exchanges;

import com.google.gson.annotations.SerializedName;
import com.sl.orderclient.models.TaskPriceCalculation;

public class TaxiTariffPreCalculationResponse extends BaseResponse {
  public static final String ERROR_TAXI_WRONG_ROUTE = "taxi_wrong_route";
  public static final String ERROR_TAXI_INVALID_AREA = "taxi_invalid_area";
  public static final String ERROR_TAXI_TARIFF_CALCULATION_FAILED = "tariff_calculation_failed";
  // this error is due to the fact that destination is nearby source
  public static final String ERROR_TAXI_NEARBY_POINTS = "taxi_nearby_points";
  /**
   * Gson reads and writes this field under the JSON key calculation_result rather than under the
   * field's own name.
   */
  @SerializedName("calculation_result")
  private TaskPriceCalculation taxiTariffCalculation;

  public TaskPriceCalculation getTaxiTariffCalculation() {
    return taxiTariffCalculation;
  }

  public void setTaxiTariffCalculation(TaskPriceCalculation taxiTariffCalculation) {
    this.taxiTariffCalculation = taxiTariffCalculation;
  }

  @Override
  public String toString() {
    // Prints only this class's field; it does not call super.toString().
    return "TaxiTariffPreCalculationResponse{" +
        "taxiTariffCalculation=" + taxiTariffCalculation +
        '}';
  }
}
