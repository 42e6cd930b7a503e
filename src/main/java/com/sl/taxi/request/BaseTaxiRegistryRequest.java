/*
 * Request carrying an array of keys alongside the inherited company tag.
 */
package com.sl.taxi.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class BaseTaxiRegistryRequest extends BaseTaxiRequest {

    String[] keys;
}
