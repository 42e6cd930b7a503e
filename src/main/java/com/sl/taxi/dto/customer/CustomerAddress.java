/*
 * Serializable customer address record; Lombok @Data adds getters, setters, equals, hashCode and
 * toString for its fields.
 */
package com.sl.taxi.dto.customer;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class CustomerAddress implements Serializable{

    private int id;
    private Integer district;
    private String address;
    private String addressNumber;
    private String addressName;
    private String addressInfo;
    private Date lastOrder;
    private int orderCount;
    private String city;

}
