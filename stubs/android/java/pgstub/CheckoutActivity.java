// Stand-in for the PayU and Juspay checkout screens (billing services that cannot run here), and
// the payment step the Razorpay and Atom stand-ins share. It answers unpaid; only test code sets
// `paid`, and then it tells the school server that the order was paid, as a gateway's callback
// does, before answering.
package pgstub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.Consumer;

public class CheckoutActivity extends Activity {

    public static boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = getIntent().getStringExtra("order_id");
        String amount = getIntent().getStringExtra("amount");
        pay(getIntent().getStringExtra("notify_url"), orderId, success -> {
            setResult(success ? RESULT_OK : RESULT_CANCELED, result(orderId, amount, success));
            finish();
        });
    }

    /**
     * The result as PayU and Juspay give it here: a "result" extra holding JSON with the txnid.
     */
    protected Intent result(String orderId, String amount, boolean success) {
        String json = String.format("{\"txnid\":\"%s\",\"amount\":\"%s\",\"status\":\"%s\"}",
                orderId, amount, success ? "success" : "failure");
        return new Intent().putExtra("result", json);
    }

    /**
     * Answers at once that the order is unpaid; with `paid` set, pays it and answers on the main
     * thread once the school server has the payment.
     */
    public static void pay(String notifyUrl, String orderId, Consumer<Boolean> done) {
        if (!paid) {
            done.accept(false);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean success;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("order_id=" + URLEncoder.encode(orderId, "UTF-8") + "&status=paid").getBytes("UTF-8"));
                }
                success = connection.getResponseCode() == 200;
                connection.disconnect();
            } catch (IOException e) {
                success = false;
            }
            boolean result = success;
            main.post(() -> done.accept(result));
        }).start();
    }
}
