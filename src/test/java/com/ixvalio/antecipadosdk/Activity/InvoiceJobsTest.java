package com.ixvalio.antecipadosdk.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixvalio.antecipado.AppTestRunner;
import com.ixvalio.antecipadosdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** J14–J16: my invoices for a campaign, by period and status, and one invoice's details. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvoiceJobsTest {

    @Test
    public void smoke() {
        Activity home = InvoiceJourney.loginAsMaria();
        ANListInvoicesActivity list = InvoiceJourney.openInvoices(home, InvoiceJourney.COUPONS);
        System.out.println("TEXTS " + InvoiceJourney.texts(list.getWindow().getDecorView()));
    }
}
