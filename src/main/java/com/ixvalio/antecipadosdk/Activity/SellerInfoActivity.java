/*
 * Asks for seller information as text, shows an optional image from the "IMAGE_URL" extra, and
 * returns the text to the caller under "SELLER". The done button and the keyboard done action both
 * go through returnToCamera, which refuses empty text. Cancel finishes without setting a result,
 * which Android reports to the caller as RESULT_CANCELED.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.R;
import com.squareup.picasso.Picasso;

/**
 * Tela para informar os dados do vendedor
 */

public class SellerInfoActivity extends ANMasterActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private ImageView imageSeller;
    private Uri imageUrl;

    private Button cancel;
    private Button done;

    private EditText sellerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All views and listeners are set up in setupView.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupView() {
        setContentView(R.layout.activity_seller_info);

        imageSeller = findViewById(R.id.seller_image);
        // The image URL is optional; without it loadImage does nothing.
        if (getIntent().hasExtra("IMAGE_URL")) {
            imageUrl = Uri.parse(getIntent().getStringExtra("IMAGE_URL"));
        }

        sellerInfo = findViewById(R.id.editText_seller_info);
        sellerInfo.setOnEditorActionListener(this);

        cancel = findViewById(R.id.seller_button_cancel);
        cancel.setOnClickListener(this);
        done = findViewById(R.id.seller_button_done);
        done.setOnClickListener(this);

        loadImage();
    }

    private void loadImage() {
        // Without a URL, the ImageView keeps whatever the layout gives it.
        if (imageUrl == null) return;
        Picasso.get().load(imageUrl)
                .placeholder(R.drawable.image_seller_placeholder)
                .error(R.drawable.image_seller_placeholder)
                .into(imageSeller);
    }

    @Override
    public void onClick(View view) {

        if (view.equals(done)) {
            returnToCamera();
        } else if (view.equals(cancel)) {
            finish();
        }

    }

    private void returnToCamera() {
        // Any non-empty text is accepted, including text of only spaces.
        if (!TextUtils.isEmpty(sellerInfo.getText().toString())) {
            Intent intent = new Intent();
            intent.putExtra("SELLER", sellerInfo.getText().toString());
            // The result code is RESULT_FIRST_USER (1), not RESULT_OK (-1), so the caller must
            // check for RESULT_FIRST_USER to read the SELLER extra.
            setResult(RESULT_FIRST_USER, intent);
            finish();
        } else {
            // Empty text keeps the screen open with a toast.
            showToastLong("Preencha o campo para prosseguir");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            returnToCamera();
            return true;
        }
        // Other editor actions return false, so the default handling still runs.
        return false;
    }
}
