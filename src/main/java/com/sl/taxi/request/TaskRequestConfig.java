/*
 * Paged task query whose window defaults to limitFirst 0 and limitCount 10, with optional filters
 * held in the nested TaskRequestDto. The filter object is created with the request, so callers can
 * set filter fields on it directly. It also carries the inherited email and company tag and can be
 * serialized.
 */
package com.sl.taxi.request;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
public class TaskRequestConfig extends BaseTaxiOrderClientRequest implements Serializable {

    @Getter
    @Setter
    private Integer limitFirst = 0;

    @Getter
    @Setter
    private Integer limitCount = 10;

    @Getter
    @Setter
    private TaskRequestDto taskRequestDto = new TaskRequestDto();

    /**
     * Filter criteria; every field starts as null until a caller sets it.
     */
    public static class TaskRequestDto implements Serializable{

        /**
         * Task ids to match; the list is null until assigned.
         */
        @Getter
        @Setter
        private List<Integer> taskIdList;

        @Getter
        @Setter
        private String city;

        @Getter
        @Setter
        private Integer district;

        @Getter
        @Setter
        private String address;

        @Getter
        @Setter
        private String addressType;

        @Getter
        @Setter
        private String addressNumber;

        /**
         * Together with toTaxiDateTo, this gives the lower and upper ends of a date range.
         */
        @Getter
        @Setter
        private Date toTaxiDateFrom;

        @Getter
        @Setter
        private Date toTaxiDateTo;
    }
}
