/*
 * Shows the state names from the states.json asset and keeps a map from each name to its UF code.
 * Tapping a name looks up the code, starts ANListCityActivity with it and finishes this screen.
 * Because FLAG_ACTIVITY_FORWARD_RESULT is set, the city screen's result goes to whoever started
 * this activity.
 */
package com.ixvalio.antecipadosdk.Activity.City;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvalio.antecipadosdk.Activity.ANMasterActivity;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ANListStateActivity extends ANMasterActivity {
    /*
     * Constants
     */
    private static final String TAG = "ANListStateActivity";

    /*
     * Variables
     */
    private HashMap<String, String> mapStates;
    private String stateSelect;

    /*
     * Views
     */
    private ListView listViewStateListStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Show back button
         */
        if (getToolbar() != null) {
            getToolbar().setDisplayHomeAsUpEnabled(true);
        }

        // Created before getListStates runs, because that method writes into the map.
        mapStates = new HashMap<>();
        listViewStateListStates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String nomeSelecionado = (String) parent.getItemAtPosition(position);
                // If two entries share a name, the later UF overwrites the earlier one, so both
                // rows resolve to the last code.
                stateSelect = mapStates.get(nomeSelecionado);

                showCityActivity();
            }
        });

        List<String> listState = getListStates();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listState);

        listViewStateListStates.setAdapter(arrayAdapter);

    }

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_state);

        /*
         * Map Views
         */
        listViewStateListStates = findViewById(R.id.listview_state_liststates);
    }
    /*
     * Show city activity
     */
    private void showCityActivity() {
        Intent listCityActivityIntent = new Intent(this, ANListCityActivity.class);
        listCityActivityIntent.putExtra(ANListCityActivity.STATE_SELECT, stateSelect);
        // Forward-result hands this activity's pending result target to the city screen. Finishing
        // here means the city screen's setResult reaches the original caller directly.
        listCityActivityIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(listCityActivityIntent);
        finish();
    }




    /*
     * Get List state from JSON file
     */
    private List<String> getListStates() {
        // On any read or parse error a dialog is shown and the names loaded so far are returned,
        // so the list may be empty or partial.
        List<String> list = new ArrayList<>();
        try {
            AssetManager assetManager = getResources().getAssets();
            InputStream inputStream = assetManager.open("states.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            StringBuilder buffer = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            bufferedReader.close();
            JSONArray jsonArray = new JSONArray(buffer.toString());
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jObj = (JSONObject) jsonArray.get(i);

                list.add(jObj.getString("NOME"));
                // The list and the map are filled in the same loop, so every listed name has a map
                // entry unless a later line in this iteration throws.
                mapStates.put(jObj.getString("NOME"), jObj.getString("UF"));
            }

        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "getListStates", e);
            showErrorDialog("Houve um erro ao carregar os estados. Por favor, tente novamente mais tarde.");
        }
        return list;

    }
}
