package com.sl.taxi.response;

import lombok.ToString;

/**
 * Answer to a photo upload; a refused upload gives an UploadCustomerPhotoErrorConstants name as
 * errorCode.
 */
@ToString(callSuper = true)
public class UploadCustomerPhotoResponse extends BaseTaxiOrderClientResponse {
}
