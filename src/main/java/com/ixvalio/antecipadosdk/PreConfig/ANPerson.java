package com.ixvalio.antecipadosdk.PreConfig;

import android.support.annotation.NonNull;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Enums.EnumGender;
import com.ixvalio.antecipadosdk.Enums.EnumMaritalStatus;

import java.text.ParseException;
import java.util.Date;

/**
 * Class que contem os dados da Pessoa enviados pelo Cliente para o Servidor do Antecipado cadastrar
 * (ou atualizar) o Usuario. LoadUserActivity copies them into a UserRequest; the person token the
 * server returns is handed back through antecipadoSuccess as an ANToken.
 */

public class ANPerson extends AntecipadoPreConfig {

    private final String document;
    private String name;
    private String otherDocument;
    private String email;
    private String dateOfBirth;
    private EnumMaritalStatus maritalStatus;
    private EnumGender gender;
    private String zipCode;
    private String address;
    private String number;
    private String complement;
    private String neighborhood;
    private String city;
    private String state;
    private String occupation;

    /**
     * The listener is required here. LoadUserActivity throws when it is missing.
     *
     * @param document CPF da pessoa, com ou sem máscara.
     */
    public ANPerson(@NonNull AntecipadoResultListener activityResult, @NonNull String document) {
        super(activityResult);
        this.document = document;
    }

    public String getDocument() {
        return document;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOtherDocument() {
        return otherDocument;
    }

    public void setOtherDocument(String otherDocument) {
        this.otherDocument = otherDocument;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Converts the text given to setDateOfBirth. A null date gives null.
     *
     * @throws ParseException when the text is not a dd/MM/yyyy date.
     */
    public Date getDateOfBirth() throws ParseException {
        if (dateOfBirth == null) {
            return null;
        }
        return DateHelper.convertDateFromString(dateOfBirth);
    }

    /**
     * @param dateOfBirth Data de nascimento no formato dd/MM/yyyy, e.g. "20/05/1990".
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public EnumMaritalStatus getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(EnumMaritalStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public EnumGender getGender() {
        return gender;
    }

    public void setGender(EnumGender gender) {
        this.gender = gender;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * @return Logradouro (street name).
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    /**
     * @return UF, e.g. "SP".
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }
}
