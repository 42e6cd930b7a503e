/*
 * Two-outcome listener that repositories use to report either a request's result or its
 * ErrorResponse.
 */
package com.sl.orderclient.rest;

import com.sl.orderclient.models.exchanges.ErrorResponse;

public interface BaseRequestListener<T> {

    void onSuccess(T response);
    void onFailure(ErrorResponse errorResponse);
}
