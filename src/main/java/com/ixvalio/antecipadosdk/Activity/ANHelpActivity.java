/*
 * Shows a help list whose rows open tutorials. onCreate gives an adapter an empty list, then
 * buildHelp fills that same list with two entries, each holding an Intent for ANTutorialActivity
 * with its tutorial type. Tapping a row starts the stored Intent.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvalio.antecipadosdk.Activity.Adapters.HelpAdapter;
import com.ixvalio.antecipadosdk.Activity.Tutorial.ANTutorialActivity;
import com.ixvalio.antecipadosdk.Enums.EnumTutorialType;
import com.ixvalio.antecipadosdk.Model.HelpModel;
import com.ixvalio.antecipadosdk.R;

import java.util.ArrayList;
import java.util.List;

public class ANHelpActivity extends ANMasterActivity implements AdapterView.OnItemClickListener {

    private ListView listviewHelp;
    /**
     * Shared with the adapter: buildHelp adds to the same list instance the adapter was given, and
     * onItemClick indexes it by row position.
     */
    private List<HelpModel> list;

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_help);
        this.listviewHelp = (ListView) findViewById(R.id.listview_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Ajuda");

        this.list = new ArrayList<>();
        HelpAdapter adapter = new HelpAdapter(this, this.list);
        this.listviewHelp.setAdapter(adapter);
        this.listviewHelp.setOnItemClickListener(this);

        // Runs after the adapter is set, adding rows to the list the adapter already holds.
        buildHelp();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes straight into the list because the adapter is backed by it.
        // Rows without an Intent do nothing when tapped.
        HelpModel model = this.list.get(position);

        if(model != null) {
            if(model.getIntent() != null) {
                startActivity(model.getIntent());
            }
        }
    }

    /**
     * Adds two entries in display order: the receipt tutorial first, then the barcode/QR-code
     * tutorial. Each passes its EnumTutorialType under ANTutorialActivity.TUTORIALTYPE.
     */
    private void buildHelp() {
        HelpModel model;

        // coupon
        model = new HelpModel();
        model.setTitle("Enviar notas (Cupom Fiscal)");
        model.setDescription("Saiba quais dados devem aparecer no seu cupom fiscal");
        model.setIcon(R.drawable.icon_help_cam);

        Intent intent1 = new Intent(this, ANTutorialActivity.class);
        intent1.putExtra(ANTutorialActivity.TUTORIALTYPE, EnumTutorialType.TUTORIAL_TYPE_COUPON);
        model.setIntent(intent1);

        this.list.add(model);

        // barcode
        model = new HelpModel();
        model.setTitle("Enviar notas (Código de barras ou QR-Code)");
        model.setDescription("Saiba como capturar os dados de sua NFe ou NFC-e");
        model.setIcon(R.drawable.icon_help_barcode);

        // Same target activity as the first entry; only the tutorial type extra differs.
        Intent intent2 = new Intent(this, ANTutorialActivity.class);
        intent2.putExtra(ANTutorialActivity.TUTORIALTYPE, EnumTutorialType.TUTORIAL_TYPE_ELETRONIC);
        model.setIntent(intent2);

        this.list.add(model);
    }
}
