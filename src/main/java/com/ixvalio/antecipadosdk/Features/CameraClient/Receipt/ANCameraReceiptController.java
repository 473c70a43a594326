/*
 * Shows a dialog that previews a captured receipt image and lets the user either retake the photo
 * or send the document. showInvoice builds the dialog, which loads its layout, binds its views and
 * wires the two button listeners. setDocument then stores the document and campaign and starts the
 * image load. Retake reports onRetake to the delegate. Send either opens seller options or sends
 * the document directly, depending on the campaign's seller-incentive value, and then closes the
 * dialog.
 */
package com.ixvalio.antecipadosdk.Features.CameraClient.Receipt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvalio.antecipadosdk.Enums.HasSellerIncentiveEnum;
import com.ixvalio.antecipadosdk.Features.CameraClient.Base.ANCameraClientInterface;
import com.ixvalio.antecipadosdk.Model.API.Document;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;
import com.squareup.picasso.Picasso;

public class ANCameraReceiptController extends Dialog {

    /**
     * Builds, fills and shows the dialog in one call. Back presses and taps outside both leave it
     * open, so the user gets out through Retake or Send.
     */
    public static void showInvoice(AppCompatActivity activity,
                                   Document document,
                                   ANCameraClientInterface delegate,
                                   Campaign campaign) {
        ANCameraReceiptController dialog = new ANCameraReceiptController(activity, delegate)
                .setDocument(document, campaign);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    private final ANCameraClientInterface mDelegate;
    private final AppCompatActivity mActivity;

    private ImageView receiptImage;
    private Button buttonRetake;
    private Button buttonSend;

    private Document mDocument;
    private Campaign mCampaign;

    private ANCameraReceiptController(
            AppCompatActivity activity,
            ANCameraClientInterface delegate
    ) {
        // The content view must be set before loadView, because findViewById searches it.
        // setupListeners in turn needs the buttons that loadView assigns.
        super(activity, R.style.AntecipadoNoTitleDialog);

        setContentView(R.layout.antecipado_dialog_invoice_receipt);

        mActivity = activity;
        mDelegate = delegate;
        loadView();
        setupListeners();
    }

    /**
     * Returns this so that showInvoice can chain it onto the constructor. A null document skips
     * the image load, since loadData returns early.
     */
    private ANCameraReceiptController setDocument(Document document, Campaign campaign) {
        mDocument = document;
        mCampaign = campaign;
        loadData();
        return this;
    }

    private void setupListeners() {
        buttonRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onRetake();
                dismiss();
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seller options open only for INVOICE_ONLY or ALL. Any other value, null
                // included, sends the document directly, because equals on an enum constant
                // returns false for null.
                if (HasSellerIncentiveEnum.INVOICE_ONLY.equals(mCampaign.getHasSellerIncentive()) ||
                        HasSellerIncentiveEnum.ALL.equals(mCampaign.getHasSellerIncentive())) {
                    mDelegate.showSellerOptions(mDocument);
                } else {
                    mDelegate.onSend(mDocument);
                }

                // Runs after either branch, so the dialog closes once the delegate has been told.
                dismiss();
            }
        });
    }

    private void loadImage(String location) {
        // Picasso loads asynchronously. The same drawable shows while the image loads and again if
        // loading fails.
        Picasso.get().load(BitmapHelper.getFullPath(location))
                .placeholder(R.drawable.antecipado_no_invoice)
                .error(R.drawable.antecipado_no_invoice)
                .into(receiptImage);
    }

    private void loadData() {
        if (mDocument == null)
            return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loadImage(mDocument.getFile());
            }
        };

        // runOnUiThread runs the runnable at once when already on the UI thread; otherwise it
        // posts it there.
        mActivity.runOnUiThread(runnable);
    }

    private void loadView() {
        receiptImage = findViewById(R.id.imageview_dialog_receiptimage);

        Resources resources = mActivity.getResources();
        int height = resources.getDimensionPixelSize(R.dimen.antecipado_invoice_view_height);

        // Using one pixel height for both the minimum and the maximum, with adjusted view bounds,
        // keeps the image height fixed while the width follows the image's aspect ratio.
        receiptImage.setMinimumHeight(height);
        receiptImage.setMaxHeight(height);
        receiptImage.setAdjustViewBounds(true);

        buttonRetake = findViewById(R.id.button_dialog_receiptretake);
        buttonSend = findViewById(R.id.button_dialog_receiptsend);
    }

    // Touches outside the dialog are ignored
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(MotionEvent.ACTION_OUTSIDE == event.getAction())
            return false;

        return super.onTouchEvent(event);
    }
}
