/*
 * Stores the signed-in user's profile as an ActiveAndroid row in the UserInformation table and
 * also passes it between Android components as a Parcelable. Static helpers treat the row with the
 * highest Id as the current account: getAccount loads it, isValidProfile judges whether it is
 * complete, migrateFromBaseUser copies server data from a BaseUser onto it or onto a new User, and
 * logout removes it along with upload and invoice data. The migrate and logout paths also set or
 * clear the Crashlytics user identity, unless the config is in debug mode or has Crashlytics
 * turned off.
 */
package com.ixvalio.antecipadosdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.crashlytics.android.Crashlytics;
import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.BaseUser;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.Address;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;

import java.util.Date;

@Table(name = "UserInformation")
public class User extends Model implements Parcelable {

    private static final String TAG = User.class.getSimpleName();

    @Column(name = "userID")
    public String userID;
    @Column(name = "name")
    public String name;
    @Column(name = "document")
    public String document;
    @Column(name = "otherDocument")
    public String otherDocument;
    @Column(name = "situation")
    public String situation;
    @Column(name = "dateOfBirth")
    public String dateOfBirth;
    @Column(name = "gender")
    public String gender;
    @Column(name = "maritalStatus")
    public String maritalStatus;
    /**
     * The field is named cep but the column is zipCode, so raw queries must use the column name.
     */
    @Column(name = "zipCode")
    public String cep;
    @Column(name = "address")
    public String address;
    @Column(name = "number")
    public String number;
    @Column(name = "city")
    public String city;
    @Column(name = "state")
    public String state;
    @Column(name = "neighborhood")
    public String neighborhood;
    @Column(name = "complement")
    public String complement;
    @Column(name = "phoneNumber")
    public String phoneNumber;
    @Column(name = "email")
    public String email;
    @Column(name = "verifiedEmail")
    public Boolean verifiedEmail;
    @Column(name = "progress")
    public long progress;
    /**
     * updated is persisted but not written to the Parcel, so a parceled copy arrives with it null.
     */
    @Column(name = "updated")
    public Date updated;
    @Column(name = "occupation")
    public String occupation;
    @Column(name = "userToken")
    public String userToken;
    /**
     * Unlike the other columns this one is private, so the Parcel code and migrateFromBaseUser
     * reach it only through getFacebookId and setFacebookId.
     */
    @Column(name = "facebookId")
    private String facebookId;

    /**
     * Like updated, password is stored in the table but left out of the Parcel, so a parceled copy
     * has it null.
     */
    @Column(name = "password")
    public String password;

    @Column(name = "photo")
    public String photo;

    public User() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, photo first and verifiedEmail
     * last; a new field has to be added at the same position in both methods or every later value
     * shifts.
     */
    protected User(Parcel in) {
        photo = in.readString();
        userID = in.readString();
        name = in.readString();
        document = in.readString();
        otherDocument = in.readString();
        situation = in.readString();
        dateOfBirth = in.readString();
        gender = in.readString();
        maritalStatus = in.readString();
        cep = in.readString();
        address = in.readString();
        number = in.readString();
        city = in.readString();
        state = in.readString();
        neighborhood = in.readString();
        complement = in.readString();
        phoneNumber = in.readString();
        email = in.readString();
        progress = in.readLong();
        occupation = in.readString();
        userToken = in.readString();
        setFacebookId(in.readString());
        // readValue paired with writeValue keeps a null Boolean as null, which a plain byte flag
        // could not express.
        verifiedEmail = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Getters
     */
    public String getPhoto() {
        return photo;
    }

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getDocumentOnlyNumbers() {
        // Removes every run of non-digits, for example "12.345-6" becomes "123456"; document must
        // be non-null or replaceAll is called on null.
        return this.document.replaceAll("\\D+", "");
    }

    public String getDocument() {
        return document;
    }

    public String getOtherDocument() {
        return otherDocument;
    }

    public String getSituation() {
        return situation;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getCep() {
        return cep;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getComplement() {
        return complement;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setVerifiedEmail(Boolean verifiedEmail) {
        this.verifiedEmail = verifiedEmail;
    }

    public Boolean isVerifiedEmail() {
        return verifiedEmail;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * Returns false when progress is below 80 in the checked branch and also when anything throws,
     * such as getAccount returning null because no row is stored; the exception is only logged.
     */
    public static boolean isValidProfile(){
        boolean profileUpdated = false;

        try {
            // Profile data valid if all fields are filled (when editing is not allowed) or progress reaches 80%
            if(AntecipadoConfig.getInstance().isAllowEditPerson() ||
                    isNullOrEmpty(User.getAccount().getDocument()) ||
                    isNullOrEmpty(User.getAccount().getDateOfBirth()) ||
                    isNullOrEmpty(User.getAccount().getName()) ||
                    isNullOrEmpty(User.getAccount().getEmail())){

                // Example: editing allowed with progress 85 gives true, while an empty email with
                // progress 60 gives false; with editing off and all four fields filled the else
                // branch returns true whatever the progress.
                if(getAccount().getProgress() >= 80){
                    profileUpdated = true;
                }
            } else {
                profileUpdated = true;
            }
        } catch (Exception error) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "isValidProfile", error);
        }
        return profileUpdated;
    }

    private static boolean isNullOrEmpty(String text)
    {
        return text == null || text.isEmpty();
    }

    public Date getUpdated() {
        return updated;
    }

    public String getOccupation() {
        return occupation;
    }

    /**
     * Helpers
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo);
        dest.writeString(userID);
        dest.writeString(name);
        dest.writeString(document);
        dest.writeString(otherDocument);
        dest.writeString(situation);
        dest.writeString(dateOfBirth);
        dest.writeString(gender);
        dest.writeString(maritalStatus);
        dest.writeString(cep);
        dest.writeString(address);
        dest.writeString(number);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(neighborhood);
        dest.writeString(complement);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        dest.writeLong(progress);
        dest.writeString(occupation);
        dest.writeString(userToken);
        dest.writeString(getFacebookId());
        dest.writeValue(verifiedEmail);
    }

    /**
     * Local Methods
     */
    public static User getAccount() {
        // Orders by ActiveAndroid's Id key descending, so if several rows exist the most recently
        // inserted one is the account; executeSingle yields null on an empty table, which callers
        // such as migrateFromBaseUser check for.
        return  new Select()
                .from(User.class)
                .orderBy("Id DESC")
                .executeSingle();
    }

    /**
     * The token is used as a LIKE pattern, so any % or _ inside it act as wildcards and SQLite
     * compares ASCII letters without regard to case.
     */
    public static boolean userTokenExists(String userToken) {
        return new Select()
                .from(User.class)
                .where("userToken like ?", userToken)
                .exists();
    }

    /**
     * The photo path is read from the account before the User rows are deleted, because afterwards
     * getAccount would return null; a missing account or failed file delete is only logged so the
     * rest of the cleanup still runs.
     */
    public static void logout() {
        // Delete user photo
        try {
            BitmapHelper.deleteFile(getAccount().getPhoto());
        } catch (Exception error) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "logout", error);
        }

        // Delete Files
        UploadInvoice.deleteAll();
        InvoiceData.deleteAll();

        // Delete database
        new Delete().from(User.class).execute();

        // Crashlytics
        try {
            // Crashlytics identity is cleared only outside debug mode with Crashlytics enabled,
            // and any exception here is swallowed so logout finishes regardless.
            if(!AntecipadoConfig.getInstance().isDebug()) {
                if (AntecipadoConfig.getInstance().usingCrashlytics()) {
                    Crashlytics.setUserIdentifier(null);
                    Crashlytics.setUserEmail(null);
                    Crashlytics.setUserName(null);
                }
            }
        } catch (Exception error) {
        }
    }

    /**
     * Updates the stored account when one exists, keeping its userID and row Id, otherwise builds
     * a new User with the BaseUser id; the result is returned without being saved. Most fields are
     * overwritten even with null, but the address fields and phone keep their previous values when
     * the BaseUser has no address or no phone.
     */
    public static User migrateFromBaseUser(BaseUser baseUser) {
        User user = getAccount();
        if (user == null) {
            user = new User();
            user.userID = baseUser.getId();
        }

        user.name = baseUser.getName();
        user.document = baseUser.getDocumentNumber();
        user.otherDocument = baseUser.getOtherDocument();
        user.situation = baseUser.getDocumentStatus();
        try {
            // A birth date that fails conversion is logged and stored as null instead of aborting
            // the whole migration.
            user.dateOfBirth = DateHelper.convertStringFromDate(baseUser.getBirthDate());
        } catch (Exception error) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "dateOfBirth", error);
            user.dateOfBirth = null;
        }

        if(baseUser.getGender() != null) {
            user.gender = baseUser.getGender().getValue();
        } else {
            user.gender = null;
        }

        if(baseUser.getMaritalStatus() != null) {
            user.maritalStatus = baseUser.getMaritalStatus().getValue();
        } else {
            user.maritalStatus = null;
        }

        Address address = baseUser.getAddress();
        if (address != null) {
            user.cep = address.getZipCode();
            user.address = address.getStreet();
            user.number = address.getNumber();
            user.city = address.getCity();
            user.state = address.getState();
            user.neighborhood = address.getNeighborhood();
            user.complement = address.getComplement();
        }

        if(baseUser.getPhone() != null) {
            // Only spaces are removed, for example "11 9999 0000" becomes "1199990000"; dashes,
            // parentheses and other separators stay.
            user.phoneNumber = baseUser.getPhone().replace(" ", "");
        }
        user.email = baseUser.getEmail();
        user.verifiedEmail = baseUser.getVerifiedEmail();
        user.progress = baseUser.getProgress();
        user.updated = baseUser.getUpdatedDate();
        user.occupation = baseUser.getOccupation();
        user.userToken = baseUser.getToken();
        user.setFacebookId(baseUser.getFacebookId());

        // Crashlytics
        try {
            if(!AntecipadoConfig.getInstance().isDebug()) {
                if (AntecipadoConfig.getInstance().usingCrashlytics()) {
                    Crashlytics.setUserIdentifier(user.getUserID());
                    Crashlytics.setUserEmail(user.getEmail());
                    // The user name combines name and the digits-only document, such as "name
                    // (123456)"; getDocumentOnlyNumbers throws on a null document, and the empty
                    // catch then leaves only the identifier and email set.
                    Crashlytics.setUserName(String.format("%s (%s)", user.getName(), user.getDocumentOnlyNumbers()));
                }
            }
        } catch (Exception error) {
        }

        return user;
    }

    /**
     * Parcelable Creator
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * @return the facebookId
     */
    public String getFacebookId()
    {
        return facebookId;
    }

    /**
     * @param facebookId the facebookId to set
     */
    public void setFacebookId(String facebookId)
    {
        this.facebookId = facebookId;
    }
}
