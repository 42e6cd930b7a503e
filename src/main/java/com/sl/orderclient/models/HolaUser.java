/*
 * Serializable bean holding one user account. Every field is boxed and can be null. The password
 * has only a setter, so it can be written into the object but not read back through it. The
 * newsletter flag is set with setNewsletters and read with getAllowNewsletters.
 */
package com.sl.orderclient.models;

import java.io.Serializable;

/**
 * The user account. Fields are boxed, so those left null are not sent.
 */
public class HolaUser implements Serializable {

    private Integer id;
    private String email;
    private String password;
    private String telephone;
    private String firstName;
    private String lastName;
    private Boolean active;
    /** Whether the user asked for newsletters. */
    private Boolean newsletters;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * There is no matching getter, so code using this bean can only write the password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * May be null. Unboxing it straight into a boolean would throw a NullPointerException.
     */
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Returns the newsletters field, which is null until setNewsletters is called or a value is
     * filled in.
     */
    public Boolean getAllowNewsletters() {
        return newsletters;
    }

    public void setNewsletters(Boolean newsletters) {
        this.newsletters = newsletters;
    }
}
