/*
 * Client request that names whose photo to delete only through the inherited email and company
 * tag.
 */
package com.sl.taxi.request;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString(callSuper = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class DeleteCustomerPhotoRequest extends BaseTaxiOrderClientRequest implements Serializable {

}
