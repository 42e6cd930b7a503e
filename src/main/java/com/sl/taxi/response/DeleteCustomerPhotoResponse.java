package com.sl.taxi.response;

import lombok.ToString;

/**
 * Answer to removing the profile photo.
 */
@ToString(callSuper = true)
public class DeleteCustomerPhotoResponse extends BaseTaxiOrderClientResponse {
}
