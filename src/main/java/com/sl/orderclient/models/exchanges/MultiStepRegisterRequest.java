/*
 * Carries the data of one registration step to the server. Each step sets only the fields it has
 * gathered, and the rest stay null. Only step, email and password have getters, so they are the
 * only values that can be read back from an instance. The other fields can only be set.
 */
package com.sl.orderclient.models.exchanges;

/**
 * One step of the multi-step registration. registrationId links the steps; data not collected
 * yet stays null.
 */
public class MultiStepRegisterRequest extends BaseRequest {

    /**
     * Free text, not checked against any fixed set of step names in this class.
     */
    private String step;
    private String registrationId;
    private String phoneNumber;
    private String phoneNumberConfirmationCode;
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    /**
     * Boxed so that a choice not yet made stays null, which is distinct from an explicit false.
     */
    private Boolean newsletters;

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneNumberConfirmationCode(String phoneNumberConfirmationCode) {
        this.phoneNumberConfirmationCode = phoneNumberConfirmationCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNewsletters(Boolean newsletters) {
        this.newsletters = newsletters;
    }
}
