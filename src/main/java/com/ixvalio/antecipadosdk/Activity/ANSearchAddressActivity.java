/*
 * Lets the user type an address, searches it through BaseUnicaCommunication.findAddress, lists the
 * matching addresses and returns the tapped one to the caller as a result. onCreate wires an
 * AddressAdapter to the listAddress list, which searchAddress fills from the JSON array in the
 * response. showResult switches between the search panel and the results panel. A search can start
 * from the search button or the keyboard search action, and newSearch resets the screen to the
 * empty search panel. onItemClick finishes with RESULT_OK and the chosen item under BU_ADDRESS.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Activity.Adapters.AddressAdapter;
import com.ixvalio.antecipadosdk.Model.Entity.BaseunicaAddressInfo;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.BaseUnicaCommunication;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ErrorHelper;
import com.ixvalio.baseunica.buInterfaceHandler.BUResponseClientHandlerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity Busca CEP
 */
public class ANSearchAddressActivity extends ANMasterActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Extra key under which onItemClick returns the selected BaseunicaAddressInfo; the caller
     * reads the result with this same string.
     */
    public static final String BU_ADDRESS = "com.ixvalio.antecipadosdk.Activity.ANSearchAddressActivity" +
            ".ANSearchAddressActivity.BU_ADDRESS";

    /**
     * Views
     */
    private LinearLayout linearlayoutSearchAddressSearch;
    private EditText edittextSearchAddressAddress;
    private Button buttonSearchAddressSearch;
    private RelativeLayout relativelayoutSearchAddressResults;
    private ListView listviewSearchAddressResult;
    private Button buttonSearchAddressNewSearch;

    /**
     * Adapter
     */
    private AddressAdapter adapter;

    /**
     * Lista de endereços encontrados
     */
    private List<BaseunicaAddressInfo> listAddress;

    @Override
    public void setupView() {

        setContentView(R.layout.antecipado_activity_searchaddress);

        linearlayoutSearchAddressSearch = (LinearLayout) findViewById(R.id.linearlayout_searchaddress_search);
        edittextSearchAddressAddress = (EditText) findViewById(R.id.edittext_searchaddress_address);
        buttonSearchAddressSearch = (Button) findViewById(R.id.button_searchaddress_search);

        relativelayoutSearchAddressResults = (RelativeLayout) findViewById(R.id.relativelayout_searchaddress_results);
        listviewSearchAddressResult = (ListView) findViewById(R.id.listview_searchaddress_result);
        buttonSearchAddressNewSearch = (Button) findViewById(R.id.button_searchaddress_newsearch);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The views used below are assigned only in setupView, so they must already be set when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        // The adapter is built over this same list, so onItemClick can index listAddress with the
        // position the list view reports.
        listAddress = new ArrayList<BaseunicaAddressInfo>();
        adapter = new AddressAdapter(this, listAddress);
        listviewSearchAddressResult.setAdapter(adapter);

        buttonSearchAddressNewSearch.setOnClickListener(this);
        buttonSearchAddressSearch.setOnClickListener(this);

        // Unlike the buttons, the keyboard search action starts searchAddress without checking the
        // field for empty text.
        edittextSearchAddressAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAddress();
                    handled = true;
                }
                // Returning false for other actions leaves them to the default editor handling.
                return handled;
            }
        });

        listviewSearchAddressResult.setOnItemClickListener(this);

        // The screen starts with only the search panel visible.
        showResult(false);

    }

    @Override
    public void onClick(View view) {

        // Both buttons pass through this check, so newSearch also needs non-empty text;
        // whitespace-only text passes here and is trimmed to empty before the search.
        if (edittextSearchAddressAddress.getText().toString().equals("")) {
            showWarningDialog("Informe o endereço que deseja buscar");
            return;
        }

        if (view.equals(buttonSearchAddressNewSearch)) {
            newSearch();
        }
        else if (view.equals(buttonSearchAddressSearch)) {
            searchAddress();
        }

    }

    /**
     * Exibe os resultados da busca
     *
     * @param value
     */
    private void showResult(boolean value) {
        // The two panels are mutually exclusive: true shows the results and hides the search form,
        // false does the reverse.
        relativelayoutSearchAddressResults.setVisibility(value ? View.VISIBLE : View.GONE);
        linearlayoutSearchAddressSearch.setVisibility(!value ? View.VISIBLE : View.GONE);
    }

    /**
     * Atualiza a lista com os endereços
     */
    private void updateListAddress() {
        // Only switches panels; the rows come from listAddress, which the adapter already shares.
        showResult(true);
    }

    /**
     * Realiza a busca do endereço
     */
    private void searchAddress() {

        showLoader("Buscando...");

        // Previous results are dropped before the request, so a failed or empty search leaves no
        // stale rows.
        listAddress.clear();
        adapter.clear();

        BaseUnicaCommunication.findAddress(edittextSearchAddressAddress.getText().toString().trim(),
                new BUResponseClientHandlerInterface() {
                    @Override
                    public void onSuccess(byte[] responseBody, String message) {

                        // The loader is hidden first on every success path, including a null body,
                        // which returns without any message.
                        hideLoader();

                        if (responseBody == null)
                            return;

                        try {
                            // The body must be a JSON array; anything else throws and is only
                            // logged, leaving the results panel hidden.
                            JSONArray json = new JSONArray(new String(responseBody));
                            if (json.length() > 0) {

                                // A bad element stops the loop but keeps the addresses parsed
                                // before it: if the third of four elements fails, the first two
                                // stay in the list and the results panel still opens.
                                try {
                                    for (int i = 0; i < json.length(); i++) {
                                        JSONObject objectJson = json.getJSONObject(i);
                                        listAddress.add(new BaseunicaAddressInfo(objectJson));
                                    }
                                }
                                catch (Exception ex) {
                                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "searchAddress()", ex);
                                }

                                updateListAddress();
                            }
                            else {
                                // An empty array means no match, so the search panel stays visible
                                // with a warning.
                                showWarningDialog("Nenhum CEP encontrado para o endereço fornecido. Verifique o endereço informado e tente novamente.");
                            }
                        }
                        catch (Exception ex) {
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, "searchAddress()", ex);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, byte[] responseBody, String message, Throwable error) {

                        hideLoader();

                        // The status code is mapped to a user message by ErrorHelper.
                        showWarningDialog(ErrorHelper.getBaseUnicaErrorMessageByCode(statusCode));

                    }
                });

    }

    /**
     * Inicia uma nova busca
     */
    private void newSearch() {

        // Clearing the text and hiding the results returns the screen to its initial state.
        edittextSearchAddressAddress.setText("");
        showResult(false);
        adapter.clear();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        Intent intent = new Intent();
        // position is used directly as an index into listAddress, relying on the adapter showing
        // that list in the same order.
        intent.putExtra(BU_ADDRESS, listAddress.get(position));
        setResult(Activity.RESULT_OK, intent);

        finish();

    }
}
