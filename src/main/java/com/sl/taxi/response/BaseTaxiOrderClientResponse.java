package com.sl.taxi.response;

import lombok.Data;

/**
 * Common part of the taxi REST answers. When success is false, errorCode or error_reason tells why.
 */
@Data
public class BaseTaxiOrderClientResponse {

    private boolean success;

    private String errorCode;

    private String error_reason;
}
