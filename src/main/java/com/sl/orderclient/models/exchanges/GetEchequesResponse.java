/*
 * Response that carries a list of echeques along with the user's data. Both fields are plain
 * holders with bean accessors and stay null until their setters are called, so callers should
 * check the list and the user for null before use.
 */
package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.Echeque;
import com.sl.orderclient.models.TaxiUser;

import java.util.List;

/**
 * Ответ на запрос получения списка ECheque
 */
public class GetEchequesResponse extends BaseResponse {

    /** Список ECheque */
    private List<Echeque> echeques;

    /** Данные о пользователе */
    private TaxiUser user;

    public List<Echeque> getEcheques() {
        return echeques;
    }

    public void setEcheques(List<Echeque> echeques) {
        this.echeques = echeques;
    }

    public TaxiUser getUser() {
        return user;
    }

    public void setUser(TaxiUser user) {
        this.user = user;
    }
}
