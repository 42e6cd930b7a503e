package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.Attribute;
import com.sl.orderclient.models.Group;
import com.sl.orderclient.models.HolaUser;

import java.util.List;

/**
 * Ответ на авторизацию пользователя в системе
 */
public class GetLoginResponse extends BaseResponse {

    /** Некорректная пара логин пароль или пустые логин и пароль */
    public static final String ERROR_INVALID_LOGIN = "taxi_invalid_login";

    /** Бан на время пользователя при превышении числа неудачных попыток подключиться к серверу */
    public static final String ERROR_USER_IS_BANNED_TOO_MANY_TRIES = "taxi_user_is_banned_too_many_tries";

    /**  Имя устройства вернувшего текущее сообщение */
    private String deviceName;

    /** Статус возможности работы с версией приложения */
    private Integer versionStatus;

    /** Сессия, которая присваивается при запуске пользователем приложения */
    private String session;

    /** Информация об авторизованном пользователе */
    private HolaUser user;

    /** Список групп к которым принадлежит пользователь */
    private List<Group> groups;

    /** Список функций доступных пользователю */
    private List<String> functions;

    /** Список функций доступных пользователю относящихся к службе такси */
    private List<String> functionstaxilocalserver;

    /** Список атрибутов пользователя */
    private List<Attribute> attributes;

    /** Часовой пояс пользователя */
    private String timeZone;

    /**
     * Name of the device that returned this message, kept exactly as received.
     */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Boxed Integer, so a field absent from the response stays null instead of 0, and callers can
     * tell the two apart.
     */
    public Integer getVersionStatus() {
        return versionStatus;
    }

    public void setVersionStatus(Integer versionStatus) {
        this.versionStatus = versionStatus;
    }

    /**
     * MultiStepRegisterResponse also carries a GetLoginResponse, so a session can arrive through
     * registration as well as through login.
     */
    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public HolaUser getUser() {
        return user;
    }

    public void setUser(HolaUser user) {
        this.user = user;
    }

    /**
     * The list getters return the stored lists themselves. A list absent from the response is
     * null, not empty.
     */
    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public List<String> getFunctions() {
        return functions;
    }

    public void setFunctions(List<String> functions) {
        this.functions = functions;
    }

    public List<String> getFunctionstaxilocalserver() {
        return functionstaxilocalserver;
    }

    public void setFunctionstaxilocalserver(List<String> functionstaxilocalserver) {
        this.functionstaxilocalserver = functionstaxilocalserver;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * The time zone is kept as the raw string from the response; nothing here parses it.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String toString() {
        // Prints every field, with user, groups and attributes through their own toString.
        return "GetLoginResponse{" +
                "deviceName='" + deviceName + '\'' +
                ", versionStatus=" + versionStatus +
                ", session='" + session + '\'' +
                ", user=" + user +
                ", groups=" + groups +
                ", functions=" + functions +
                ", functionstaxilocalserver=" + functionstaxilocalserver +
                ", attributes=" + attributes +
                ", timeZone='" + timeZone + '\'' +
                '}';
    }
}
