/*
 * Serializable phone record whose accessors, field-based equality and toString come from Lombok.
 */
package com.sl.taxi.dto.customer;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

@EqualsAndHashCode
@Setter
@ToString
@Getter
public class CustomerPhone implements Serializable {
    
    private int id;
    private String number;
    private String name;
    private int callCount;
    private Date lastCall;
    /**
     * Boxed, so it may be null, unlike the int counters that default to zero.
     */
    private Integer smsCapable;
    private PhoneType phoneType;
    
}
