package com.sl.orderclient.models.exchanges;

/**
 * at this time, it is an exact mirror of GetTaskResponse
 */
public class GetTaskDetailResponse extends GetTaskResponse {
}
