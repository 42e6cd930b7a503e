/*
 * Root of the request hierarchy, holding the company tag that every request carries and that is
 * marked not-null.
 */
package com.sl.taxi.request;

import com.sylevik.validator.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public abstract class BaseTaxiRequest {

    @Getter
    @Setter
    @NotNull
    private String companyTag;

}
