package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.history.TaskHistoryDto;

import java.util.ArrayList;

/**
 * Ответ на запрос получения списка всех заказов которые пользователь совершил на данный момент
 */
public class GetTaskHistoryResponse extends BaseResponse {

    /** Список сделанных заказанных поездок */
    private ArrayList<TaskHistoryDto> tasks;

    /**
     * Declared as ArrayList rather than List, so the setter requires that concrete type. Null when
     * the response has no tasks.
     */
    public ArrayList<TaskHistoryDto> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<TaskHistoryDto> tasks) {
        this.tasks = tasks;
    }
}
