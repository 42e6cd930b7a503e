package com.sl.orderclient.models.exchanges;

/**
 * Answer to a new order: the created task. At this time, it is an exact mirror of GetTaskResponse.
 */
public class NewTasksResponse extends GetTaskResponse {
}
