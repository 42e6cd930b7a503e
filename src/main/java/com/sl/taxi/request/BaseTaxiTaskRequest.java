/*
 * Request naming a task by numeric id alongside the inherited company tag.
 */
package com.sl.taxi.request;

import com.sylevik.validator.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
public class BaseTaxiTaskRequest extends BaseTaxiRequest{

    /**
     * The id is a primitive, so it holds 0 until set.
     */
    @Getter
    @Setter
    @NotNull
    private int taskId;

}
