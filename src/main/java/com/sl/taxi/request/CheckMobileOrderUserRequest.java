/*
 * Client request with no fields of its own; it carries only the inherited email and company tag.
 */
package com.sl.taxi.request;

import lombok.ToString;

@ToString(callSuper = true)
public class CheckMobileOrderUserRequest extends BaseTaxiOrderClientRequest {
}
