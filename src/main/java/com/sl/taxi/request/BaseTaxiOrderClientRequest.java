/*
 * Abstract base for client-scoped requests, adding a required email to the inherited company tag.
 */
package com.sl.taxi.request;

import com.sylevik.validator.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
public abstract class BaseTaxiOrderClientRequest extends BaseTaxiRequest{

    @Getter
    @Setter
    @NotNull
    private String email;

}
