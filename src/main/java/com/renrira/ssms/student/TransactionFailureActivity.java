package com.renrira.ssms.student;

import android.os.Bundle;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.util.Util;

/**
 * Shown when the server could not verify a payment, with the transaction id and amount it is given.
 */
public class TransactionFailureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_result);
        setupGenericToolbar("Fee Payment");
        ((TextView) findViewById(R.id.status)).setText("Payment failed");
        ((TextView) findViewById(R.id.txn_id)).setText(String.format("Transaction ID: %s", getIntent().getStringExtra("txn_id")));
        ((TextView) findViewById(R.id.amount)).setText(Util.formatRupee(this, getIntent().getStringExtra("amount")));
    }
}
