/*
 * Task query configuration for pre-orders that reuses the parent's paging window and filters
 * unchanged.
 */
package com.sl.taxi.request;

import lombok.ToString;

@ToString(callSuper = true)
public class PreOrderRequestConfig extends TaskRequestConfig {

    @Override
    public TaskRequestConfig.TaskRequestDto getTaskRequestDto() {
        return super.getTaskRequestDto();
    }

}
