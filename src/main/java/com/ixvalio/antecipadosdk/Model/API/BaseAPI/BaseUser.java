package com.ixvalio.antecipadosdk.Model.API.BaseAPI;

import com.ixvalio.antecipadosdk.Enums.EnumGender;
import com.ixvalio.antecipadosdk.Enums.EnumMaritalStatus;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.Address;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * User profile as the Antecipado service returns it in "data". Read-only: Gson fills the fields
 * and User.migrateFromBaseUser copies them into the local account.
 */
public class BaseUser {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String documentNumber;
    @Expose
    private String otherDocument;
    @Expose
    private String documentStatus;
    /**
     * Dates are read by ISODateAdapter. A value it cannot parse becomes null.
     */
    @Expose
    private Date birthDate;
    @Expose
    private EnumGender gender;
    @Expose
    private EnumMaritalStatus maritalStatus;
    @Expose
    private Address address;
    @Expose
    private String phone;
    @Expose
    private String email;
    @Expose
    private Boolean verifiedEmail;
    @Expose
    private long progress;
    /**
     * Read from "updatedDate", or from "updated" when that is the key sent.
     */
    @Expose
    @SerializedName(value = "updatedDate", alternate = {"updated"})
    private Date updatedDate;
    @Expose
    private String occupation;
    /**
     * The person token, which the host app can later hand in as an ANToken.
     */
    @Expose
    private String token;
    @Expose
    private String facebookId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getOtherDocument() {
        return otherDocument;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public EnumGender getGender() {
        return gender;
    }

    public EnumMaritalStatus getMaritalStatus() {
        return maritalStatus;
    }

    public Address getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getVerifiedEmail() {
        return verifiedEmail;
    }

    public long getProgress() {
        return progress;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getToken() {
        return token;
    }

    public String getFacebookId() {
        return facebookId;
    }
}
