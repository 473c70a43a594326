/*
 * Request body for registering or updating a person. It is write-only: callers set only the fields
 * they change, and it has no getters. For registration it is wrapped in UserDataRequest under the
 * key "user". address nests an Address object, and birthDate goes through ISODateAdapter.
 */
package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import com.ixvalio.antecipadosdk.Enums.EnumGender;
import com.ixvalio.antecipadosdk.Enums.EnumMaritalStatus;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.IRequestAntecipado;
import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Person data sent to register or update a user. Null fields are left out of the JSON.
 */
public class UserRequest implements IRequestAntecipado {

    /**
     * Sent as whatever string the caller sets; nothing in this class strips or checks it.
     */
    @Expose
    private String documentNumber;
    @Expose
    private String name;
    @Expose
    private String otherDocument;
    @Expose
    private String email;
    /**
     * Written by ISODateAdapter, e.g. "1990-05-20T00:00:00-0300".
     */
    @Expose
    private Date birthDate;
    @Expose
    private EnumMaritalStatus maritalStatus;
    @Expose
    private EnumGender gender;
    /**
     * Written as a nested "address" object. Leaving it null drops the whole key, not just its
     * fields.
     */
    @Expose
    private Address address;
    @Expose
    private String occupation;
    @Expose
    private String phone;
    /**
     * Goes out as plain text in the body, like the passwords in UserChangePassword.
     */
    @Expose
    private String password;
    @Expose
    private String domain;

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherDocument(String otherDocument) {
        this.otherDocument = otherDocument;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setMaritalStatus(EnumMaritalStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setGender(EnumGender gender) {
        this.gender = gender;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
