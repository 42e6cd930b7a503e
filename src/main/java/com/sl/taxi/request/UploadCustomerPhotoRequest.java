/*
 * Client request carrying photo content for the customer identified by the inherited email.
 */
package com.sl.taxi.request;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadCustomerPhotoRequest extends BaseTaxiOrderClientRequest implements Serializable {

    @Setter
    @Getter
    private String content;


}
