/*
 * Lists the profile fields a user still has to fill in. showMissingData puts a User into the
 * intent, and onCreate reads it back. It then builds a RequiredData map with one false entry per
 * RequiredDataType ordinal and flips to true each field found empty. The map then goes to
 * ANPersonMissingDataAdapter for a vertical RecyclerView. The order in onCreate matters: the map
 * must exist before validation and be filled before the adapter receives it. Each enum constant's
 * toString gives the Portuguese label for its field.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.ixvalio.antecipadosdk.Activity.Adapters.ANPersonMissingDataAdapter;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;

public class ANPersonMissingDataActivity extends ANMasterActivity {

    /**
     * Extra key shared by showMissingData, which writes it, and getExtras, which reads it.
     */
    private static final String USER_DATA = "user_data";

    private User userData;
    private RequiredData requiredData;

    /**
     * The user is read back with getParcelableExtra, so it travels as a Parcelable.
     */
    public static void showMissingData(Context context, User userData) {
        Intent intent = new Intent(context, ANPersonMissingDataActivity.class);
        intent.putExtra(USER_DATA, userData);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry USER_DATA: with no extra, userData stays null and
        // validateRequiredData throws on its first getter call.
        getExtras();
        createRequiredData();
        validateRequiredData();
        setupRecyclerView();
    }

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_personmissingdata);
    }

    private void getExtras() {
        userData = getIntent().getParcelableExtra(USER_DATA);
    }

    private void setupRecyclerView() {
        RecyclerView rvPersonMissingData = (RecyclerView) findViewById(R.id.rv_personmissingdata);
        rvPersonMissingData.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        llm.setAutoMeasureEnabled(true);
        rvPersonMissingData.setLayoutManager(llm);
        ANPersonMissingDataAdapter adapter = new ANPersonMissingDataAdapter(this, requiredData);
        rvPersonMissingData.setAdapter(adapter);
    }

    /**
     * Keys are appended in ascending ordinal order, 0 through 13, matching the enum's declaration
     * order. SparseBooleanArray.append is cheapest when each key is larger than all keys already
     * present. If the enum is reordered, this list should follow it.
     */
    private void createRequiredData() {
        requiredData = new RequiredData();
        requiredData.append(RequiredDataType.PROFILE_PHOTO.ordinal(), false);
        requiredData.append(RequiredDataType.EMAIL.ordinal(), false);
        requiredData.append(RequiredDataType.VERIFIED_EMAIL.ordinal(), false);
        requiredData.append(RequiredDataType.DOCUMENT.ordinal(), false);
        requiredData.append(RequiredDataType.BIRTH_DATE.ordinal(), false);
        requiredData.append(RequiredDataType.NAME.ordinal(), false);
        requiredData.append(RequiredDataType.OTHER_DOCUMENT.ordinal(), false);
        requiredData.append(RequiredDataType.MARITAL_STATUS.ordinal(), false);
        requiredData.append(RequiredDataType.TELEPHONE.ordinal(), false);
        requiredData.append(RequiredDataType.GENDER.ordinal(), false);
        requiredData.append(RequiredDataType.ZIP_CODE.ordinal(), false);
        requiredData.append(RequiredDataType.ADDRESS.ordinal(), false);
        requiredData.append(RequiredDataType.NEIGHBORHOOD.ordinal(), false);
        requiredData.append(RequiredDataType.CITY.ordinal(), false);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty; a value of only spaces is not flagged.
     */
    private boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * put overwrites the false written for the same key, and values only ever move from false to
     * true. For example, a user with no photo and no CEP ends with keys 0 and 10 true and the rest
     * false.
     */
    private void validateRequiredData() {
        if (isEmpty(userData.getPhoto()))
            requiredData.put(RequiredDataType.PROFILE_PHOTO.ordinal(), true);

        if (isEmpty(userData.getEmail()))
            requiredData.put(RequiredDataType.EMAIL.ordinal(), true);

        // isVerifiedEmail returns a Boolean that may be null. Null is treated as unknown and left
        // unflagged; only an explicit false marks VERIFIED_EMAIL as missing.
        if (userData.isVerifiedEmail() != null && !userData.isVerifiedEmail())
            requiredData.put(RequiredDataType.VERIFIED_EMAIL.ordinal(), true);

        if (isEmpty(userData.getDocument()))
            requiredData.put(RequiredDataType.DOCUMENT.ordinal(), true);

        if (isEmpty(userData.getDateOfBirth()))
            requiredData.put(RequiredDataType.BIRTH_DATE.ordinal(), true);

        if (isEmpty(userData.getName()))
            requiredData.put(RequiredDataType.NAME.ordinal(), true);

        if (isEmpty(userData.getOtherDocument()))
            requiredData.put(RequiredDataType.OTHER_DOCUMENT.ordinal(), true);

        if (isEmpty(userData.getMaritalStatus()))
            requiredData.put(RequiredDataType.MARITAL_STATUS.ordinal(), true);

        if (isEmpty(userData.getPhoneNumber()))
            requiredData.put(RequiredDataType.TELEPHONE.ordinal(), true);

        if (isEmpty(userData.getGender()))
            requiredData.put(RequiredDataType.GENDER.ordinal(), true);

        if (isEmpty(userData.getCep()))
            requiredData.put(RequiredDataType.ZIP_CODE.ordinal(), true);

        if (isEmpty(userData.getAddress()))
            requiredData.put(RequiredDataType.ADDRESS.ordinal(), true);

        if (isEmpty(userData.getNeighborhood()))
            requiredData.put(RequiredDataType.NEIGHBORHOOD.ordinal(), true);

        if (isEmpty(userData.getCity()))
            requiredData.put(RequiredDataType.CITY.ordinal(), true);
    }

    /**
     * Ordinals serve as the RequiredData keys, so inserting or moving a constant shifts every
     * later key. toString supplies the label shown for the field.
     */
    public enum RequiredDataType {
        PROFILE_PHOTO {
            @Override
            public String toString() {
                return "Foto do perfil";
            }
        },
        EMAIL {
            @Override
            public String toString() {
                return "Email";
            }
        },
        VERIFIED_EMAIL {
            @Override
            public String toString() {
                return "Email verificado";
            }
        },
        DOCUMENT {
            @Override
            public String toString() {
                return "CPF";
            }
        },
        BIRTH_DATE {
            @Override
            public String toString() {
                return "Data de nascimento";
            }
        },
        NAME {
            @Override
            public String toString() {
                return "Nome";
            }
        },
        OTHER_DOCUMENT {
            @Override
            public String toString() {
                return "RG";
            }
        },
        MARITAL_STATUS {
            @Override
            public String toString() {
                return "Estado civil";
            }
        },
        TELEPHONE {
            @Override
            public String toString() {
                return "Telefone";
            }
        },
        GENDER {
            @Override
            public String toString() {
                return "Sexo";
            }
        },
        ZIP_CODE {
            @Override
            public String toString() {
                return "CEP";
            }
        },
        ADDRESS {
            @Override
            public String toString() {
                return "Logradouro";
            }
        },
        NEIGHBORHOOD {
            @Override
            public String toString() {
                return "Bairro";
            }
        },
        CITY {
            @Override
            public String toString() {
                return "Cidade";
            }
        }
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the activity that created
     * it. Its package-private constructor limits creation to this package.
     */
    public class RequiredData extends SparseBooleanArray {

        RequiredData() {
        }
    }
}
