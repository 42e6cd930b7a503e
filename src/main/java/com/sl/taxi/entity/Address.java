/*
 * Serializable address split into city, district, address name, type and number. Lombok supplies
 * accessors, equals/hashCode, a builder, and empty and all-fields constructors.
 */
package com.sl.taxi.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Address implements Serializable {
    @Setter
    @Getter
    private String city;

    @Setter
    @Getter
    private String district;

    @Setter
    @Getter
    private String addressName;

    @Setter
    @Getter
    private String addressType;

    @Setter
    @Getter
    private String addressNumber;
}
