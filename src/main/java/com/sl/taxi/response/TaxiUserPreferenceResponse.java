package com.sl.taxi.response;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The stored preferences asked for, by key; each value is the JSON text stored under the key.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TaxiUserPreferenceResponse extends BaseTaxiOrderClientResponse {

    private Map<String, Object> resultMap;
}
