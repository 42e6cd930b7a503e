package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.FreeTaxiResult;

/**
 * Ответ на получения свободных такси
 */
public class GetFreeTaxisResponse  extends BaseResponse {

    /** Результат поиска свободных такси */
    private FreeTaxiResult result;

    /**
     * Null until it is set or read from a response. It holds the whole search result.
     */
    public FreeTaxiResult getResult() {
        return result;
    }

    public void setResult(FreeTaxiResult result) {
        this.result = result;
    }
}
