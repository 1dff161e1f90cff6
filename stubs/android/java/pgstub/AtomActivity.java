// Stand-in for the Atom payment screen (a billing service that cannot run here). It answers unpaid
// unless test code sets CheckoutActivity.paid.
package pgstub;

import android.content.Intent;

public class AtomActivity extends CheckoutActivity {

    /**
     * Atom's result: a status and the response as parallel key and value arrays.
     */
    @Override
    protected Intent result(String orderId, String amount, boolean success) {
        String status = success ? "Transaction Successful" : "Transaction Failed";
        return new Intent().putExtra("status", status)
                .putExtra("responseKeyArray", new String[]{"mer_txn", "amt", "f_code"})
                .putExtra("responseValueArray", new String[]{orderId, amount, success ? "Ok" : "F"});
    }
}
