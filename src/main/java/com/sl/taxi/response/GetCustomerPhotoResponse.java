package com.sl.taxi.response;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The customer's profile photo (JPEG bytes, Base64 in the JSON); null when there is none.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true, exclude = "content")
public class GetCustomerPhotoResponse extends BaseTaxiOrderClientResponse {

    private byte[] content;
}
