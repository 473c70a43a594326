/*
 * Holds a postal address in both directions. Gson fills it from the user profile in BaseUser, and
 * the same class goes back out inside UserRequest, so the JSON keys are the field names both ways.
 * It has only plain getters and setters, with no checks.
 */
package com.ixvalio.antecipadosdk.Model.API.UserAPI;

import com.google.gson.annotations.Expose;

/**
 * Postal address of a user, read from BaseUser and sent inside UserRequest. state is the UF,
 * e.g. "SP".
 */
public class Address {

    /**
     * Kept as text, like every field here, so a leading zero in the postal code survives the trip
     * through JSON.
     */
    @Expose
    private String zipCode;
    @Expose
    private String street;
    /**
     * A string, so a house number with letters or a placeholder text can be stored unchanged.
     */
    @Expose
    private String number;
    @Expose
    private String complement;
    @Expose
    private String neighborhood;
    @Expose
    private String city;
    @Expose
    private String state;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
