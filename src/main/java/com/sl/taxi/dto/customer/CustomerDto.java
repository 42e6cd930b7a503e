/*
 * Serializable customer record; Lombok @Data adds getters, setters, equals, hashCode and toString.
 */
package com.sl.taxi.dto.customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomerDto implements Serializable {

    private int id;
    private int callCount;
    private Date lastOrder;
    private String name;
    private String uniqueCode;
    private String email;
    private String language;

    /**
     * Both lists start empty rather than null, so a new object can be iterated at once.
     */
    private List<CustomerAddress> customerAddressList = new ArrayList<>();
    private List<CustomerPhone> customerPhoneList = new ArrayList<>();


}
