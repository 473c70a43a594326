/*
 * Holds one campaign as Gson reads it from JSON through the @Expose fields, and lets it pass
 * between Android components as a Parcelable or be stored as a Java Serializable. The private
 * Parcel constructor and writeToParcel must list the fields in the same order and with the same
 * encodings, because a Parcel stores values by position and carries no field names. Besides the
 * plain accessors, helpers scan assets for the banner and seller-identification images, scan
 * inputTypes for receipt or electronic document kinds, and turn the end date into a display
 * sentence. equals and hashCode cover the same subset of fields.
 */
package com.ixvalio.antecipadosdk.Model.Entity;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Enums.EnumAssetType;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Enums.HasSellerIncentiveEnum;
import com.ixvalio.antecipadosdk.Enums.QuestionAcceptanceWhenEnum;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Campaign implements Parcelable, Serializable {

    /**
     * Fixing the value means Java serialization uses this number as the stream version instead of
     * computing one from the class's shape.
     */
    private static final long serialVersionUID = 1L;
    @Expose
    private int id;
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String endDescription;
    @Expose
    private Date startDate;
    @Expose
    private Date endDate;
    @Expose
    private String link;
    @Expose
    private String authorizationNumber;
    @Expose
    private Partner partner;
    @Expose
    private List<AssetsCampaign> assets;
    @Expose
    private List<EnumInputTypes> inputTypes;
    @Expose
    private String question;
    @Expose
    private String questionPositiveAnswer;
    @Expose
    private String questionNegativeAnswer;
    @Expose
    private boolean prizeGivingCampaignShow;
    @Expose
    private String prizeGivingCampaignMessage;
    @Expose
    private String prizeGivingCampaign;
    @Expose
    private boolean onlyAgeOfMajority;
    @Expose
    private boolean ended;
    @Expose
    private boolean archived;
    @Expose
    private boolean isPrizeGivingCampaign;
    @Expose
    private float distance;
    @Expose
    private List<String> type;
    @Expose
    private boolean participating = false;
    /**
     * These three final fields have no setters. Only the Parcel constructor or a deserializer that
     * writes fields directly assigns them, so they stay fixed once an instance exists.
     */
    @Expose
    private final QuestionAcceptanceWhenEnum questionAcceptanceWhen;
    @Expose
    private final String questionAcceptance;
    @Expose
    private final HasSellerIncentiveEnum hasSellerIncentive;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on one side without the other shifts every later read and corrupts the object. Because
     * this is the only constructor and it is private, a Campaign is built only through CREATOR or
     * by a reflective deserializer.
     */
    private Campaign(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        endDescription = in.readString();
        // Dates travel as Serializable objects rather than as epoch longs, and the cast assumes a
        // Date or null was written.
        startDate = (Date) in.readSerializable();
        endDate = (Date) in.readSerializable();
        link = in.readString();
        authorizationNumber = in.readString();
        // The class loader lets the Parcel resolve the nested class and find its CREATOR.
        partner = in.readParcelable(Partner.class.getClassLoader());
        // writeTypedList writes no class names, so the element type must be supplied here through
        // that type's CREATOR.
        assets = in.createTypedArrayList(AssetsCampaign.CREATOR);
        inputTypes = in.createTypedArrayList(EnumInputTypes.CREATOR);
        question = in.readString();
        questionPositiveAnswer = in.readString();
        questionNegativeAnswer = in.readString();
        // Booleans come back from a single byte, and any nonzero value means true.
        prizeGivingCampaignShow = in.readByte() != 0;
        prizeGivingCampaignMessage = in.readString();
        prizeGivingCampaign = in.readString();
        onlyAgeOfMajority = in.readByte() != 0;
        ended = in.readByte() != 0;
        archived = in.readByte() != 0;
        isPrizeGivingCampaign = in.readByte() != 0;
        distance = in.readFloat();
        type = in.createStringArrayList();
        participating = in.readByte() != 0;
        questionAcceptanceWhen = in.readParcelable(QuestionAcceptanceWhenEnum.class.getClassLoader());
        questionAcceptance = in.readString();
        hasSellerIncentive = in.readParcelable(HasSellerIncentiveEnum.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to rebuild a Campaign, including when
     * another Parcelable reads one with readParcelable.
     */
    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(endDescription);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeString(link);
        dest.writeString(authorizationNumber);
        dest.writeParcelable(partner, flags);
        dest.writeTypedList(assets);
        dest.writeTypedList(inputTypes);
        dest.writeString(question);
        dest.writeString(questionPositiveAnswer);
        dest.writeString(questionNegativeAnswer);
        dest.writeByte((byte) (prizeGivingCampaignShow ? 1 : 0));
        dest.writeString(prizeGivingCampaignMessage);
        dest.writeString(prizeGivingCampaign);
        dest.writeByte((byte) (onlyAgeOfMajority ? 1 : 0));
        dest.writeByte((byte) (ended ? 1 : 0));
        dest.writeByte((byte) (archived ? 1 : 0));
        dest.writeByte((byte) (isPrizeGivingCampaign ? 1 : 0));
        dest.writeFloat(distance);
        dest.writeStringList(type);
        dest.writeByte((byte) (participating ? 1 : 0));
        dest.writeParcelable(questionAcceptanceWhen, flags);
        dest.writeString(questionAcceptance);
        dest.writeParcelable(hasSellerIncentive, flags);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns an empty string when there is no end date, or when DateHelper throws (after logging
     * the error), so callers can show the result without a null check. Otherwise it puts a fixed
     * Portuguese sentence before the date, formatted with the pattern given here.
     */
    public String getEndDateDescription() {
        if (getEndDate() == null) {
            return "";
        }

        try {
            return "Promoção válida até " + DateHelper.convertStringFromDate(getEndDate(), "dd/MM/yyyy HH:mm");
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, "Campaign", "endDate", e);
            return "";
        }
    }

    public String getEndDescription() {
        return endDescription;
    }

    public void setEndDescription(String endDescription) {
        this.endDescription = endDescription;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Private, so outside code sees the end date only as the text built by getEndDateDescription.
     */
    private Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    private List<AssetsCampaign> getAssets() {
        return assets;
    }

    /**
     * Returns the URI of the first asset whose numeric type matches the banner type, building the
     * full address from its filename through AntecipadoConfig. The search stops at that first
     * match, so a null filename there gives null even if a later banner asset has a filename. It
     * also returns null when no asset matches. assets must be non-null, because the for-each loop
     * throws NullPointerException on a null list.
     */
    public Uri getUrlBanner(Context ctx) {
        for (AssetsCampaign asset : this.getAssets()) {
            if (asset.getType() == EnumAssetType.BANNER.getValue()) {
                return asset.getFilename() != null ? Uri.parse(AntecipadoConfig.getUrlForCampaignAsset(ctx, asset.getFilename())) : null;
            }
        }

        return null;
    }

    /**
     * Runs the same search as getUrlBanner but matches the seller-identification asset type, with
     * the same first-match and null rules.
     */
    public Uri getRequestSellerImageUrl(Context ctx) {
        for (AssetsCampaign asset : this.getAssets()) {
            if (asset.getType() == EnumAssetType.SELLER_IDENTIFY.getValue()) {
                return asset.getFilename() != null ? Uri.parse(AntecipadoConfig.getUrlForCampaignAsset(ctx, asset.getFilename())) : null;
            }
        }

        return null;
    }

    public void setAssets(List<AssetsCampaign> assets) {
        this.assets = assets;
    }

    private List<EnumInputTypes> getInputTypes() {
        return inputTypes;
    }

    public void setInputTypes(List<EnumInputTypes> inputTypes) {
        this.inputTypes = inputTypes;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionPositiveAnswer() {
        return questionPositiveAnswer;
    }

    public void setQuestionPositiveAnswer(String questionPositiveAnswer) {
        this.questionPositiveAnswer = questionPositiveAnswer;
    }

    public String getQuestionNegativeAnswer() {
        return questionNegativeAnswer;
    }

    public void setQuestionNegativeAnswer(String questionNegativeAnswer) {
        this.questionNegativeAnswer = questionNegativeAnswer;
    }

    public boolean hasQuestion() {
        // True only for a non-null, non-empty question, so a string of spaces still counts as a
        // question.
        return this.question != null && !this.question.isEmpty();
    }

    public boolean isPrizeGivingCampaignShow() {
        return prizeGivingCampaignShow;
    }

    public void setPrizeGivingCampaignShow(boolean prizeGivingCampaignShow) {
        this.prizeGivingCampaignShow = prizeGivingCampaignShow;
    }

    public String getPrizeGivingCampaignMessage() {
        return prizeGivingCampaignMessage;
    }

    public void setPrizeGivingCampaignMessage(String prizeGivingCampaignMessage) {
        this.prizeGivingCampaignMessage = prizeGivingCampaignMessage;
    }

    public String getPrizeGivingCampaign() {
        return prizeGivingCampaign;
    }

    public void setPrizeGivingCampaign(String prizeGivingCampaign) {
        this.prizeGivingCampaign = prizeGivingCampaign;
    }

    public boolean isOnlyAgeOfMajority() {
        return onlyAgeOfMajority;
    }

    public void setOnlyAgeOfMajority(boolean onlyAgeOfMajority) {
        this.onlyAgeOfMajority = onlyAgeOfMajority;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public boolean isPrizeGivingCampaign() {
        return isPrizeGivingCampaign;
    }

    public void setIsPrizeGivingCampaign(boolean isPrizeGivingCampaign) {
        this.isPrizeGivingCampaign = isPrizeGivingCampaign;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Takes a long but stores a float, so whole values above 16,777,216 may be rounded. For
     * example, 16,777,217 is stored as 16,777,216.
     */
    public void setDistance(long distance) {
        this.distance = distance;
    }

    /**
     * Returns true at the first RECEIPT entry, and false for an empty list. A null inputTypes
     * throws NullPointerException in the loop.
     */
    public boolean hasInputTypeReceipt() {
        for (EnumInputTypes item : this.getInputTypes()) {
            if (item == EnumInputTypes.RECEIPT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts either electronic kind, NFCE or NFE. Otherwise it behaves like hasInputTypeReceipt.
     */
    public boolean hasInputTypeEletronic() {
        for (EnumInputTypes item : this.getInputTypes()) {
            if (item == EnumInputTypes.NFCE || item == EnumInputTypes.NFE) {
                return true;
            }
        }
        return false;
    }

    public boolean isParticipating() {
        return participating;
    }

    public void setParticipating(boolean participating) {
        this.participating = participating;
    }

    /**
     * Compares id, the prize-giving and age flags, ended, participating, the text and date fields,
     * partner, assets and inputTypes. archived, distance, type and the three final fields are not
     * compared, so campaigns that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Campaign campaign = (Campaign) o;

        if (id != campaign.id) return false;
        if (prizeGivingCampaignShow != campaign.prizeGivingCampaignShow) return false;
        if (onlyAgeOfMajority != campaign.onlyAgeOfMajority) return false;
        if (ended != campaign.ended) return false;
        if (participating != campaign.participating) return false;
        if (isPrizeGivingCampaign != campaign.isPrizeGivingCampaign) return false;
        if (title != null ? !title.equals(campaign.title) : campaign.title != null) return false;
        if (description != null ? !description.equals(campaign.description) : campaign.description != null)
            return false;
        if (endDescription != null ? !endDescription.equals(campaign.endDescription) : campaign.endDescription != null)
            return false;
        if (startDate != null ? !startDate.equals(campaign.startDate) : campaign.startDate != null)
            return false;
        if (endDate != null ? !endDate.equals(campaign.endDate) : campaign.endDate != null)
            return false;
        if (link != null ? !link.equals(campaign.link) : campaign.link != null) return false;
        if (authorizationNumber != null ? !authorizationNumber.equals(campaign.authorizationNumber) : campaign.authorizationNumber != null)
            return false;
        if (partner != null ? !partner.equals(campaign.partner) : campaign.partner != null)
            return false;
        if (assets != null ? !assets.equals(campaign.assets) : campaign.assets != null) return false;
        if (inputTypes != null ? !inputTypes.equals(campaign.inputTypes) : campaign.inputTypes != null)
            return false;
        if (question != null ? !question.equals(campaign.question) : campaign.question != null)
            return false;
        if (questionPositiveAnswer != null ? !questionPositiveAnswer.equals(campaign.questionPositiveAnswer) : campaign.questionPositiveAnswer != null)
            return false;
        if (questionNegativeAnswer != null ? !questionNegativeAnswer.equals(campaign.questionNegativeAnswer) : campaign.questionNegativeAnswer != null)
            return false;
        if (prizeGivingCampaignMessage != null ? !prizeGivingCampaignMessage.equals(campaign.prizeGivingCampaignMessage) : campaign.prizeGivingCampaignMessage != null)
            return false;
        return prizeGivingCampaign != null ? prizeGivingCampaign.equals(campaign.prizeGivingCampaign) : campaign.prizeGivingCampaign == null;

    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (endDescription != null ? endDescription.hashCode() : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (authorizationNumber != null ? authorizationNumber.hashCode() : 0);
        result = 31 * result + (partner != null ? partner.hashCode() : 0);
        result = 31 * result + (assets != null ? assets.hashCode() : 0);
        result = 31 * result + (inputTypes != null ? inputTypes.hashCode() : 0);
        result = 31 * result + (question != null ? question.hashCode() : 0);
        result = 31 * result + (questionPositiveAnswer != null ? questionPositiveAnswer.hashCode() : 0);
        result = 31 * result + (questionNegativeAnswer != null ? questionNegativeAnswer.hashCode() : 0);
        result = 31 * result + (prizeGivingCampaignShow ? 1 : 0);
        result = 31 * result + (prizeGivingCampaignMessage != null ? prizeGivingCampaignMessage.hashCode() : 0);
        result = 31 * result + (prizeGivingCampaign != null ? prizeGivingCampaign.hashCode() : 0);
        result = 31 * result + (onlyAgeOfMajority ? 1 : 0);
        result = 31 * result + (ended ? 1 : 0);
        result = 31 * result + (participating ? 1 : 0);
        result = 31 * result + (isPrizeGivingCampaign ? 1 : 0);
        return result;
    }

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> types) {
        this.type = types;
    }

    /**
     * Like the next two getters, this has no setter, so the value comes only from deserialization
     * or the Parcel.
     */
    public String getQuestionAcceptance() {
        return questionAcceptance;
    }

    public QuestionAcceptanceWhenEnum getQuestionAcceptanceWhen() {
        return questionAcceptanceWhen;
    }

    public HasSellerIncentiveEnum getHasSellerIncentive() {
        return hasSellerIncentive;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
