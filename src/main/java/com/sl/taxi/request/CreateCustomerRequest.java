/*
 * Request carrying customer details together with the inherited company tag.
 */
package com.sl.taxi.request;

import com.sl.taxi.dto.customer.CustomerDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class CreateCustomerRequest extends BaseTaxiRequest {

    /**
     * Created up front, so callers can fill in customer details without a null check; equality
     * ignores the company tag.
     */
    private CustomerDto customerDto = new CustomerDto();
}
