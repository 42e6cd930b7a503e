/*
 * The server's answer listing the customer's pre-orders as task records, next to the inherited
 * success and error fields.
 */
package com.sl.taxi.response;

import com.sl.taxi.dto.task.TaskDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The customer's pre-orders.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PreOrderResponse extends BaseTaxiOrderClientResponse {

    private List<TaskDto> taskDtoList;
}
