/*
 * A coordinate pair with a timestamp, built via Lombok's builder or either constructor, with
 * accessors and field-based equality.
 */
package com.sl.taxi.dto.position;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

@EqualsAndHashCode
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class PositionDto {
    /**
     * Boxed doubles, so an unset coordinate is null rather than 0.0.
     */
    private Double latitude;
    private Double longitude;
    private Date date;
}
