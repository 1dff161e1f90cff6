/*
 * Tests the online fee screen for a seeded student. It checks the due totals and how tapping
 * installments changes the payable amount, part payment with a minimum, a fee made only of a late
 * fee, the failure screen for each gateway, a paid checkout, and a fee menu with two fee heads.
 * pay() plays one gateway round trip: it clears recorded starts, taps a gateway and Pay Now, runs
 * the started gateway activity until it finishes, feeds back its result and returns the result
 * screen's intent. CheckoutActivity.paid is a static switch that is set only around one payment
 * and reset in finally, so it cannot leak into other tests.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonParser;
import com.renrira.ssms.student.OnlineFeePaymentActivity;
import com.renrira.ssms.student.TransactionCompleteActivity;
import com.renrira.ssms.student.TransactionFailureActivity;
import com.renrira.ssms.student.model.FeeInstallment;
import com.renrira.ssms.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import pgstub.CheckoutActivity;

public class FeeTest extends AppTestBase {

    private OnlineFeePaymentActivity open(String options) {
        Intent intent = new Intent().putExtra("menu_name", "Fee").putExtra("options", options);
        return Robolectric.buildActivity(OnlineFeePaymentActivity.class, intent).setup().visible().get();
    }

    private OnlineFeePaymentActivity openLoaded() {
        OnlineFeePaymentActivity fee = open(null);
        // fee_layout becoming visible marks that the fee detail has loaded.
        waitFor(() -> fee.findViewById(R.id.fee_layout).getVisibility() == View.VISIBLE);
        return fee;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFeeDueAndTapsChangeSelection() throws Exception {
        // This is done before signIn, so the login reply already carries the changed setting.
        server.db.getAsJsonArray("users").forEach(u -> u.getAsJsonObject().getAsJsonObject("settings")
                .addProperty("allow_part_fee_payment", false));
        signIn("student");
        OnlineFeePaymentActivity fee = openLoaded();
        // late fee 100 + previous year 1,500 + the due installment 5,000
        assertEquals("Fee Due: ₹ 6,600", text(fee, R.id.fee_due_view));
        assertEquals("₹ 6,600", text(fee, R.id.payable_amount));
        assertEquals(1, ((ListView) fee.findViewById(R.id.pre_year_fee_view)).getCount());
        ListView installments = fee.findViewById(R.id.current_year_fee_view);
        assertEquals(3, installments.getCount());
        assertEquals(View.GONE, fee.findViewById(R.id.change_amount).getVisibility());
        // Tapping row 2 adds 10,000 (16,600), so the row before it comes in too; tapping it again
        // removes only its own 5,000 (11,600); tapping row 0 then drops row 1's 5,000 as well,
        // back to 6,600.
        installments.performItemClick(null, 2, 0);
        assertEquals("₹ 16,600", text(fee, R.id.payable_amount));
        installments.performItemClick(null, 2, 0);
        assertEquals("₹ 11,600", text(fee, R.id.payable_amount));
        installments.performItemClick(null, 0, 0); // the due one cannot be dropped
        assertEquals("₹ 6,600", text(fee, R.id.payable_amount));
    }

    @Test
    public void partPaymentTakesAnAmountNotBelowTheMinimum() throws Exception {
        signIn("student"); // the seed allows part payment
        OnlineFeePaymentActivity fee = openLoaded();
        ((ListView) fee.findViewById(R.id.current_year_fee_view)).performItemClick(null, 2, 0);
        // With part payment allowed, rows cannot be tapped to select; the amount changes only
        // through the dialog.
        assertEquals("₹ 6,600", text(fee, R.id.payable_amount)); // taps select nothing here
        assertEquals(View.VISIBLE, fee.findViewById(R.id.change_amount).getVisibility());
        // 400 is below the 500 minimum and "12a" is not a number; both are refused with a toast,
        // and 700 is kept.
        for (String amount : new String[]{"400", "12a", "700"}) changeAmount(fee, amount);
        assertEquals("₹ 700", text(fee, R.id.payable_amount));
        assertTrue(ShadowToast.showedToast("You cannot pay less than ₹ 500"));
        assertTrue(ShadowToast.showedToast("Invalid Amount."));
    }

    @Test
    public void aFeeWithOnlyALateFeeTakesAChangedAmount() throws Exception {
        signIn("student");
        // The overridden detail returns only a late fee of 100, with no installments.
        server.route("api/studentFeeDetail", r -> JsonParser.parseString("{\"late_fee\": 100}"));
        OnlineFeePaymentActivity fee = openLoaded();
        assertEquals("Fee Due: ₹ 100", text(fee, R.id.fee_due_view));
        fee.findViewById(R.id.atom_view).performClick();
        // A payable amount of 100 is below the 500 minimum, so Pay Now stays disabled.
        assertFalse(fee.findViewById(R.id.pay_now).isEnabled()); // below the minimum of 500
        changeAmount(fee, "600");
        assertTrue("Pay Now after a valid amount", fee.findViewById(R.id.pay_now).isEnabled());
    }

    private static void changeAmount(OnlineFeePaymentActivity fee, String amount) {
        fee.findViewById(R.id.change_amount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amount)).setText(amount);
        dialog.findViewById(R.id.ok_button).performClick();
        // The dialog closes on OK even when the amount is refused.
        assertFalse(dialog.isShowing());
    }

    /** Picks a gateway, pays, lets the gateway stand-in answer and gives the result screen's intent. */
    private Intent pay(OnlineFeePaymentActivity fee, int gatewayView) throws Exception {
        ShadowActivity shadow = shadowOf(fee);
        // Starts recorded earlier in the test (the last result screen) are not this payment's.
        while (shadow.getNextStartedActivityForResult() != null) ;
        while (shadow.getNextStartedActivity() != null) ;
        fee.findViewById(gatewayView).performClick();
        fee.findViewById(R.id.pay_now).performClick();
        // Razorpay starts no for-result activity here, so the wait below goes straight to the
        // result screen.
        if (gatewayView != R.id.razorpay_view) {
            waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            // The for-result start is also recorded in the plain list; popping it keeps the return
            // below from giving the gateway's intent.
            shadow.getNextStartedActivity();
            Activity gateway = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), request.intent).create().get();
            waitFor(gateway::isFinishing);
            shadow.receiveResult(request.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        }
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void eachUnpaidGatewayEndsOnTheFailureScreen() throws Exception {
        signIn("student");
        // Order IDs start at 1001 on each new server and go up by one per payment, one payment per
        // gateway.
        int order = 1001;
        for (int view : new int[]{R.id.pay_u_biz_view, R.id.atom_view, R.id.juspay_view, R.id.razorpay_view}) {
            Intent result = pay(openLoaded(), view);
            assertEquals(TransactionFailureActivity.class.getName(), result.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(TransactionFailureActivity.class, result).setup().get();
            assertEquals("Payment failed", text(screen, R.id.status));
            assertEquals("Transaction ID: ORD" + order++, text(screen, R.id.txn_id));
            // The result screen shows the amount without a thousands separator, unlike the fee
            // screen.
            assertEquals("₹ 6600", text(screen, R.id.amount));
        }
    }

    @Test
    public void paidGatewayCompletesAndTheDetailDropsPaidInstallments() throws Exception {
        signIn("student");
        OnlineFeePaymentActivity fee = openLoaded();
        // 7,600 is the 6,600 due plus 1,000 of the next installment.
        changeAmount(fee, "7600"); // the due fees and 1,000 of the next installment
        CheckoutActivity.paid = true;
        Intent result;
        try {
            result = pay(fee, R.id.atom_view);
        } finally {
            CheckoutActivity.paid = false;
        }
        Activity screen = Robolectric.buildActivity(TransactionCompleteActivity.class, result).setup().get();
        assertEquals("Payment successful", text(screen, R.id.status));
        assertEquals("Transaction ID: ORD1001", text(screen, R.id.txn_id));
        assertEquals("₹ 7600", text(screen, R.id.amount));
        OnlineFeePaymentActivity again = openLoaded();
        ListView left = again.findViewById(R.id.current_year_fee_view);
        assertEquals(2, left.getCount());
        // 5,000 less the 1,000 paid leaves 4,000 on the next installment.
        assertEquals(4000, ((FeeInstallment) left.getItemAtPosition(0)).getAmount(), 0);
        assertEquals(View.GONE, again.findViewById(R.id.prev_fee_view).getVisibility());
        assertEquals("Fee Due: ₹ 0", text(again, R.id.fee_due_view));
    }

    @Test
    public void feeMenuWithTwoFeeHeadsAsksWhichFeeToPay() throws Exception {
        signIn("student");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(Constants.MenuIdentifier.FEE);
        Intent menu = shadowOf(main).getNextStartedActivity();
        // AsyncTask.execute uses the serial executor, so work the screen queues there waits behind
        // this task until countDown.
        CountDownLatch busy = new CountDownLatch(1); // background work queued before the screen's
        AsyncTask.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        OnlineFeePaymentActivity fee = Robolectric.buildActivity(OnlineFeePaymentActivity.class, menu).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The state is read while loading is held back, and the assert comes after countDown so a
        // failure cannot leave the background thread blocked.
        boolean okBeforeAPick = ok.isEnabled();
        busy.countDown();
        assertFalse("OK before a pick", okBeforeAPick);
        ListView choices = dialog.getListView();
        assertEquals(2, choices.getCount());
        // The order of choices is not assumed; the transport fee is found by its label.
        int transport = "Transport Fee".equals(choices.getItemAtPosition(0)) ? 0 : 1;
        choices.performItemClick(choices.getChildAt(transport), transport, transport);
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitFor(() -> fee.findViewById(R.id.fee_layout).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ListView) fee.findViewById(R.id.current_year_fee_view)).getCount());
        // The transport fee head has two installments and 3,000 due.
        assertEquals("Fee Due: ₹ 3,000", text(fee, R.id.fee_due_view));

        // A second screen from the same menu intent is closed with the negative button, which must
        // finish it.
        OnlineFeePaymentActivity closed = Robolectric.buildActivity(OnlineFeePaymentActivity.class, menu).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(closed::isFinishing);
    }
}
