/*
 * Lists the cities of one state, read from the city.json asset and filtered by the state code
 * passed in the STATE_SELECT extra. A search box narrows the list as the user types. Tapping a
 * city returns the state and the city in an OK result and closes the screen.
 */
package com.ixvalio.antecipadosdk.Activity.City;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvalio.antecipadosdk.Activity.ANMasterActivity;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ANListCityActivity extends ANMasterActivity {


    /*
 * Constants
 */
    private static final String TAG = "ANListCityActivity";
    public static final String STATE_SELECT = "com.ixvalio.antecipadosdk.Activity.CITY.ANListCityActivity.STATE_SELECT";

    /*
     * Views
     */
    private ListView listViewCityListCity;
    private EditText editTextCitySearch;

    /*
     * Variables
     */
    private String stateSelect;
    private String citySelect;

    private ArrayAdapter<String> mArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used below are assigned only in setupView, so that must have run by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        /*
         * Show back button
         */
        if (getToolbar() != null) {
            getToolbar().setDisplayHomeAsUpEnabled(true);
        }

        /*
         * List city item action
         */
        listViewCityListCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is read from the adapter rather than from listCity, so the tap picks
                // the right city even while the list is filtered.
                citySelect = (String) parent.getItemAtPosition(position);
                goBackToMain();
            }
        });

        /*
         * Populate list
         */
        List<String> listCity = getListCity();
        mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listCity);
        listViewCityListCity.setAdapter(mArrayAdapter);

        /*
         * Filter list city
         */
        editTextCitySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the ArrayAdapter's built-in filter, which runs asynchronously and updates
                // the visible list when it finishes.
                mArrayAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /*
     * Back to with state and city valued
     */
    private void goBackToMain() {
        Intent resultIntent = new Intent();
        // The extra keys carry the ANPersonUpdateActivity prefix, so the receiver must read them
        // under these exact strings.
        resultIntent.putExtra("com.ixvalio.antecipadosdk.ANPersonUpdateActivity.STATE_SELECT", stateSelect);
        resultIntent.putExtra("com.ixvalio.antecipadosdk.ANPersonUpdateActivity.CITY_SELECT", citySelect);
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
    }

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_city);

        /*
         * Get state selected
         */
        stateSelect = getIntent().getStringExtra(STATE_SELECT);

        /*
         * Map Views
         */
        editTextCitySearch = findViewById(R.id.edittext_city_search);
        listViewCityListCity = findViewById(R.id.listview_city_listcity);
    }


    /*
     * Get List city from JSON file
     */
    private List<String> getListCity() {

        // On any read or parse error the dialog is shown and whatever was collected up to the
        // failure is returned, which may be an empty or partial list.
        List<String> list = new ArrayList<>();
        try {
            AssetManager assetManager = getResources().getAssets();
            InputStream inputStream = assetManager.open("city.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            StringBuilder buffer = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);


            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without newlines, which is harmless for the JSON parser.
                buffer.append(line);
            }
            bufferedReader.close();

            JSONArray jsonArray = new JSONArray(buffer.toString());

            JSONObject jObj;
            for (int i = 0; i < jsonArray.length(); i++) {
                jObj = (JSONObject) jsonArray.get(i);
                // Exact, case-sensitive comparison of each entry's UF code with the selected
                // state; only matching NOME values are kept, in file order.
                if (jObj.getString("UF").equals(stateSelect)) {
                    list.add(jObj.getString("NOME"));
                }
            }

        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "getListCity", e);
            showErrorDialog("Houve um erro ao carregar as cidades. Por favor, tente novamente mais tarde.");
        }

        return list;
    }

}
