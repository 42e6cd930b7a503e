package com.sl.taxi.request;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Preferences to store for the customer: key to JSON text.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class TaxiUserPreferenceRequest extends BaseTaxiRequest {

    private Map<String, String> data;
}
