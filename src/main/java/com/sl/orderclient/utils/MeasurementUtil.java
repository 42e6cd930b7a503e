/*
 * Converts meters to kilometers with two decimals, rounding half up: 1235 m gives 1.24.
 */
package com.sl.orderclient.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MeasurementUtil {
    public static BigDecimal convertMeterToKilometer(float m){
        return BigDecimal.valueOf(m).divide(BigDecimal.valueOf(1000L), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
    }
}
