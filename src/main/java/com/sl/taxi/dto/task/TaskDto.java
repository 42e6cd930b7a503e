/*
 * Serializable task record holding two Address entities, coordinates, names, a date, passenger
 * count, payment tag and state; Lombok supplies a builder, both constructors, accessors and
 * field-based equality.
 */
package com.sl.taxi.dto.task;

import com.sl.taxi.entity.Address;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

@EqualsAndHashCode
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class TaskDto implements Serializable {
    /**
     * Primitive int, so an unset id stays 0 while the boxed fields stay null.
     */
    private int taskId;
    private Address address;
    private Address altAddress;
    private Double latitude;
    private Double longitude;
    private String customerName;
    private String ordererName;
    private Date toTaxiDate;
    private Integer passengerCount;
    private String payMethodTag;
    private String state;
}
