/*
 * Response for one step of a multi-step registration. It returns a registration id, the name of
 * the next step and, in login, a nested login response carrying session data for the user. Each
 * field is null until set.
 */
package com.sl.orderclient.models.exchanges;

/**
 * Ответ регистрации пользователя
 */
public class MultiStepRegisterResponse extends BaseResponse {

    /** Идентификатор регистрации */
    private String registrationId;

    /** Следующий шаг регистрации */
    private String nextStep;

    /**
     * Возвращает данные для авторизации пользователя в сессии
     */
    private GetLoginResponse login;

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getNextStep() {
        return nextStep;
    }

    public void setNextStep(String nextStep) {
        this.nextStep = nextStep;
    }

    /**
     * The nested GetLoginResponse, which holds the session, the user and the user's rights; it is
     * null when the setter was never called.
     */
    public GetLoginResponse getLogin() {
        return login;
    }

    public void setLogin(GetLoginResponse login) {
        this.login = login;
    }

    /**
     * Prints the nested login through GetLoginResponse.toString, which includes the session value.
     */
    @Override
    public String toString() {
        return "MultiStepRegisterResponse{" +
                "registrationId=" + registrationId +
                ", nextStep='" + nextStep + '\'' +
                ", login=" + login +
                '}';
    }
}
