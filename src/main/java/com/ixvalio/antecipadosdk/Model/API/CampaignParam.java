/*
 * Carries a campaign's settings: an id, lists of input types, data providers, document types,
 * receipt manual fields and benefit messages, a set of on/off flags, two strings, an advert count,
 * three enum choices and a partner connection. Gson fills the @Expose fields from JSON. The
 * Parcelable pair, the private Parcel constructor and writeToParcel, copies all of them between
 * Android components in one fixed order that both sides must share. Accessors hand out and take
 * the stored objects directly, and getBenefitMessageByType scans benefitMessages for the text tied
 * to one document type.
 */
package com.ixvalio.antecipadosdk.Model.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.antecipadosdk.Enums.AnswerQuestionWhenEnum;
import com.ixvalio.antecipadosdk.Enums.CameraTypeEnum;
import com.ixvalio.antecipadosdk.Enums.DocumentTypeEnum;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Enums.ManualFieldEnum;
import com.ixvalio.antecipadosdk.Enums.SendReceiptsEnum;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CampaignParam implements Parcelable, Serializable {

    /**
     * Rebuilds an instance from a parcel written by writeToParcel, reading each field in the same
     * order and with the matching kind of call. A field added, removed or moved in one method but
     * not the other shifts every later read onto the wrong bytes. Being private, it is reached
     * only through CREATOR.
     */
    private CampaignParam(Parcel in) {
        id = in.readInt();
        // createTypedArrayList matches writeTypedList: it reads the element count, then one
        // element per item through the given CREATOR. A list written as null comes back as null,
        // not as an empty list.
        inputTypes = in.createTypedArrayList(EnumInputTypes.CREATOR);
        dataProviders = in.createStringArrayList();
        type = in.createTypedArrayList(DocumentTypeEnum.CREATOR);
        // Each boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
        // this read treats any non-zero byte as true.
        sendSmsProtocol = in.readByte() != 0;
        sendSmsVerified = in.readByte() != 0;
        onlyAgeOfMajority = in.readByte() != 0;
        onlyFromState = in.readString();
        recepiptManualFields = in.createTypedArrayList(ManualFieldEnum.CREATOR);
        syncResponseAppReceipts = in.readByte() != 0;
        showUpdateAccountButton = in.readByte() != 0;
        // Single enum values are read with readParcelable and their own class loader, matching the
        // writeParcelable calls; a null written there reads back as null.
        sendReceiptsTo = in.readParcelable(SendReceiptsEnum.class.getClassLoader());
        validateBirthdateLogin = in.readByte() != 0;
        answerQuestionWhen = in.readParcelable(AnswerQuestionWhenEnum.class.getClassLoader());
        protocolEndMessage = in.readString();
        askPartnerPaymentType = in.readByte() != 0;
        allowStartWithQRCode = in.readByte() != 0;
        hasSurvey = in.readByte() != 0;
        showLoyaltyButton = in.readByte() != 0;
        numberAdvertising = in.readInt();
        allowSkipAdvertising = in.readByte() != 0;
        cameraType = in.readParcelable(CameraTypeEnum.class.getClassLoader());
        benefitMessages = in.createTypedArrayList(BenefitMessage.CREATOR);
        ixvalio = in.readParcelable(PartnerConnection.class.getClassLoader());
    }

    /**
     * The Android framework calls createFromParcel to turn a parcel back into a CampaignParam and
     * newArray to make typed arrays, whose slots start out null.
     */
    public static final Creator<CampaignParam> CREATOR = new Creator<CampaignParam>() {
        @Override
        public CampaignParam createFromParcel(Parcel in) {
            return new CampaignParam(in);
        }

        @Override
        public CampaignParam[] newArray(int size) {
            return new CampaignParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in exactly the order the Parcel constructor reads them. The incoming
        // flags are passed on to each nested writeParcelable, so the enums and the partner
        // connection get the same write context.
        dest.writeInt(id);
        dest.writeTypedList(inputTypes);
        dest.writeStringList(dataProviders);
        dest.writeTypedList(type);
        dest.writeByte((byte) (sendSmsProtocol ? 1 : 0));
        dest.writeByte((byte) (sendSmsVerified ? 1 : 0));
        dest.writeByte((byte) (onlyAgeOfMajority ? 1 : 0));
        dest.writeString(onlyFromState);
        dest.writeTypedList(recepiptManualFields);
        dest.writeByte((byte) (syncResponseAppReceipts ? 1 : 0));
        dest.writeByte((byte) (showUpdateAccountButton ? 1 : 0));
        dest.writeParcelable(sendReceiptsTo, flags);
        dest.writeByte((byte) (validateBirthdateLogin ? 1 : 0));
        dest.writeParcelable(answerQuestionWhen, flags);
        dest.writeString(protocolEndMessage);
        dest.writeByte((byte) (askPartnerPaymentType ? 1 : 0));
        dest.writeByte((byte) (allowStartWithQRCode ? 1 : 0));
        dest.writeByte((byte) (hasSurvey ? 1 : 0));
        dest.writeByte((byte) (showLoyaltyButton ? 1 : 0));
        dest.writeInt(numberAdvertising);
        dest.writeByte((byte) (allowSkipAdvertising ? 1 : 0));
        dest.writeParcelable(cameraType, flags);
        dest.writeTypedList(benefitMessages);
        // ixvalio is written last and so read last; a null PartnerConnection is written as null
        // and read back as null.
        dest.writeParcelable(ixvalio, flags);
    }

    @Expose
    private int id;
    @Expose
    private List<EnumInputTypes> inputTypes;
    @Expose
    private List<String> dataProviders;
    @Expose
    private List<DocumentTypeEnum> type;
    @Expose
    private boolean sendSmsProtocol;
    @Expose
    private boolean sendSmsVerified;
    @Expose
    private boolean onlyAgeOfMajority;
    @Expose
    private String onlyFromState;
    @Expose
    private List<ManualFieldEnum> recepiptManualFields;
    @Expose
    private boolean syncResponseAppReceipts;
    @Expose
    private boolean showUpdateAccountButton;
    @Expose
    private SendReceiptsEnum sendReceiptsTo;
    @Expose
    private boolean validateBirthdateLogin;
    @Expose
    private AnswerQuestionWhenEnum answerQuestionWhen;
    @Expose
    private String protocolEndMessage;
    @Expose
    private boolean askPartnerPaymentType;
    @Expose
    private boolean allowStartWithQRCode;
    @Expose
    private boolean hasSurvey;
    @Expose
    private boolean showLoyaltyButton;
    @Expose
    private int numberAdvertising;
    @Expose
    private boolean allowSkipAdvertising;
    @Expose
    private CameraTypeEnum cameraType;
    @Expose
    private List<BenefitMessage> benefitMessages;
    @Expose
    private PartnerConnection ixvalio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<EnumInputTypes> getInputTypes() {
        return inputTypes;
    }

    /**
     * Setters keep the caller's list object itself, not a copy. Later changes the caller makes to
     * that list show up here and in what writeToParcel sends.
     */
    public void setInputTypes(List<EnumInputTypes> inputTypes) {
        this.inputTypes = inputTypes;
    }

    public List<String> getDataProviders() {
        return dataProviders;
    }

    public void setDataProviders(List<String> dataProviders) {
        this.dataProviders = dataProviders;
    }

    public List<DocumentTypeEnum> getType() {
        return type;
    }

    public void setType(List<DocumentTypeEnum> type) {
        this.type = type;
    }

    public boolean isSendSmsProtocol() {
        return sendSmsProtocol;
    }

    public void setSendSmsProtocol(boolean sendSmsProtocol) {
        this.sendSmsProtocol = sendSmsProtocol;
    }

    public boolean isSendSmsVerified() {
        return sendSmsVerified;
    }

    public void setSendSmsVerified(boolean sendSmsVerified) {
        this.sendSmsVerified = sendSmsVerified;
    }

    public boolean isOnlyAgeOfMajority() {
        return onlyAgeOfMajority;
    }

    public void setOnlyAgeOfMajority(boolean onlyAgeOfMajority) {
        this.onlyAgeOfMajority = onlyAgeOfMajority;
    }

    public String getOnlyFromState() {
        return onlyFromState;
    }

    public void setOnlyFromState(String onlyFromState) {
        this.onlyFromState = onlyFromState;
    }

    public List<ManualFieldEnum> getRecepiptManualFields() {
        return recepiptManualFields;
    }

    public void setRecepiptManualFields(List<ManualFieldEnum> recepiptManualFields) {
        this.recepiptManualFields = recepiptManualFields;
    }

    public boolean isSyncResponseAppReceipts() {
        return syncResponseAppReceipts;
    }

    public void setSyncResponseAppReceipts(boolean syncResponseAppReceipts) {
        this.syncResponseAppReceipts = syncResponseAppReceipts;
    }

    public boolean isShowUpdateAccountButton() {
        return showUpdateAccountButton;
    }

    public void setShowUpdateAccountButton(boolean showUpdateAccountButton) {
        this.showUpdateAccountButton = showUpdateAccountButton;
    }

    public SendReceiptsEnum getSendReceiptsTo() {
        return sendReceiptsTo;
    }

    public void setSendReceiptsTo(SendReceiptsEnum sendReceiptsTo) {
        this.sendReceiptsTo = sendReceiptsTo;
    }

    public boolean isValidateBirthdateLogin() {
        return validateBirthdateLogin;
    }

    public void setValidateBirthdateLogin(boolean validateBirthdateLogin) {
        this.validateBirthdateLogin = validateBirthdateLogin;
    }

    public AnswerQuestionWhenEnum getAnswerQuestionWhen() {
        return answerQuestionWhen;
    }

    public void setAnswerQuestionWhen(AnswerQuestionWhenEnum answerQuestionWhen) {
        this.answerQuestionWhen = answerQuestionWhen;
    }

    public String getProtocolEndMessage() {
        return protocolEndMessage;
    }

    public void setProtocolEndMessage(String protocolEndMessage) {
        this.protocolEndMessage = protocolEndMessage;
    }

    public boolean isAskPartnerPaymentType() {
        return askPartnerPaymentType;
    }

    public void setAskPartnerPaymentType(boolean askPartnerPaymentType) {
        this.askPartnerPaymentType = askPartnerPaymentType;
    }

    public boolean isAllowStartWithQRCode() {
        return allowStartWithQRCode;
    }

    public void setAllowStartWithQRCode(boolean allowStartWithQRCode) {
        this.allowStartWithQRCode = allowStartWithQRCode;
    }

    public boolean isHasSurvey() {
        return hasSurvey;
    }

    public void setHasSurvey(boolean hasSurvey) {
        this.hasSurvey = hasSurvey;
    }

    public boolean isShowLoyaltyButton() {
        return showLoyaltyButton;
    }

    public void setShowLoyaltyButton(boolean showLoyaltyButton) {
        this.showLoyaltyButton = showLoyaltyButton;
    }

    public int getNumberAdvertising() {
        return numberAdvertising;
    }

    public void setNumberAdvertising(int numberAdvertising) {
        this.numberAdvertising = numberAdvertising;
    }

    public boolean isAllowSkipAdvertising() {
        return allowSkipAdvertising;
    }

    public void setAllowSkipAdvertising(boolean allowSkipAdvertising) {
        this.allowSkipAdvertising = allowSkipAdvertising;
    }

    public CameraTypeEnum getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraTypeEnum cameraType) {
        this.cameraType = cameraType;
    }

    public List<BenefitMessage> getBenefitMessages() {
        return benefitMessages;
    }

    public void setBenefitMessages(List<BenefitMessage> benefitMessages) {
        this.benefitMessages = benefitMessages;
    }

    /**
     * Returns the message of the first entry in benefitMessages whose type equals enumType, or an
     * empty string when none matches. benefitMessages must be non-null because the loop iterates
     * it, and enumType must be non-null because equals is called on it. An entry with a null type
     * simply fails to match. Example: with entries typed A then B, asking for B skips A and
     * returns B's message.
     */
    public String getBenefitMessageByType (DocumentTypeEnum enumType) {
        // The empty string is the result when the list is empty or no type matches, so callers get
        // a non-null value in those cases.
        String retorno = "";
        for (BenefitMessage benefitMessage : benefitMessages) {
            if (enumType.equals(benefitMessage.getType())) {
                retorno = benefitMessage.getMessage();
                // Stops at the first match, so when two entries share a type the earlier entry's
                // message wins.
                break;
            }
        }
        return retorno;
    }

    public PartnerConnection getIxvalio() {
        return ixvalio;
    }

    public void setIxvalio(PartnerConnection ixvalio) {
        this.ixvalio = ixvalio;
    }
}
