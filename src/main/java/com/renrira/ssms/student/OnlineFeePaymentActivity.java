/*
 * Loads a student's pending fees from the server, shows previous-year dues, late fee and
 * current-year installments, works out the amount to pay, and hands payment to a gateway handler
 * picked from those enabled in app settings. When the launching intent's options list more than
 * one fee head, a single-choice dialog must pick the fee type before any fetch; otherwise
 * fetchData runs at once with the default type. The fetched detail is kept in data and shared by
 * the installment list, the change-amount dialog, the Pay Now button and the gateway handler.
 * Gateway results arrive through onActivityResult or the Razorpay listener callbacks, which, when
 * a transaction id is present, pass it to sendResponseToServer for verification before a success
 * or failure screen opens.
 */
package com.renrira.ssms.student;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.pg.PaymentGatewayRegistry;
import com.renrira.ssms.pg.PaymentHandler;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.PreviousYearFeeAdapter;
import com.renrira.ssms.student.adapter.StudentFeeInstallmentAdapter;
import com.renrira.ssms.student.model.FeeInstallment;
import com.renrira.ssms.student.model.PreviousFee;
import com.renrira.ssms.student.model.StudentFeeInstallmentDetail;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.DialogAskAmount;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Implements PaymentResultWithDataListener so Razorpay delivers its success and error results to
 * this activity.
 */
public class OnlineFeePaymentActivity extends BaseActivity implements PaymentResultWithDataListener {

    private TextView feeDueView;
    /**
     * Lower bound from app settings; checkError and updatePayNowButtonState both compare the
     * payable amount against it, and DialogAskAmount receives it.
     */
    private double minFeeAmount;
    private boolean allowPartFeePayment;

    /**
     * Stays true until the fee-type dialog's OK is pressed; while true, Cancel closes the whole
     * activity instead of just the dialog.
     */
    private boolean isOpenOnFirstTime;

    public interface ChangePayableAmount{
        void onAmountChange(double amount);
    }


    private TextView payableAmountView;
    private View feeLayout;
    private ListView prevYearFeeViewGrid;
    private PreviousYearFeeAdapter previousYearFeeAdapter;
    private MaterialButton payNowButton;
    private StudentFeeInstallmentAdapter feeInstallmentAdapter;
    private StudentFeeInstallmentDetail data;
    private TextView changeAmountView;

    private PaymentHandler selectedPaymentGateway;
    /**
     * Index of the last current-year installment the user has chosen to pay;
     * calculatePayableAmount adds every installment at or below it, and -1 adds none beyond the
     * due ones.
     */
    private int selectedMaxInstallmentIndex = -1;
    private ListView currentYearFeeGridView;
    /**
     * Index of the last installment in the leading run of due installments, or -1 when there is
     * none; updatePayableAmount never lets the selection drop below it.
     */
    private int minInstallmentNo = -1;
    /**
     * Gateway id to its selector view, used both to show enabled gateways and to move the
     * highlight on selection.
     */
    private Map<String, View> gatewayViewMap = new HashMap<>();
    private MaterialAlertDialogBuilder askFeeTypeAlert;
    /**
     * Fee head id to label. Being a HashMap, the dialog lists labels in map order, not in the
     * order of the options array.
     */
    private Map<String,String> feeTypechoices = new HashMap<>();
    /**
     * Sent to both studentFeeDetail and verifyTransaction; replaced by a fee head id when the user
     * picks one in the dialog.
     */
    private String selectedFeeType ="general fee";
    private int selectedFeeTypeIndex = -1;
    /**
     * The dialog's positive button, kept so it can be enabled once an item is chosen.
     */
    private Button dialogOkButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_fee_payment);
        setupGenericToolbar("",true,true,true);

        isOpenOnFirstTime = true;

        AppSetting appSetting = Util.getAppSetting(OnlineFeePaymentActivity.this);
        minFeeAmount = appSetting.getMin_fee_payment();
        allowPartFeePayment = appSetting.isAllow_part_fee_payment();

        askFeeTypeAlert =new MaterialAlertDialogBuilder(OnlineFeePaymentActivity.this);
        askFeeTypeAlert.setTitle("Select which fee you want to pay");

        payableAmountView =findViewById(R.id.payable_amount);
        previousYearFeeAdapter = new PreviousYearFeeAdapter(OnlineFeePaymentActivity.this);
        feeInstallmentAdapter = new StudentFeeInstallmentAdapter(OnlineFeePaymentActivity.this);
        changeAmountView = findViewById(R.id.change_amount);
        prevYearFeeViewGrid =findViewById(R.id.pre_year_fee_view);
        feeLayout = findViewById(R.id.fee_layout);
        payNowButton = findViewById(R.id.pay_now);
        feeDueView =findViewById(R.id.fee_due_view);
        feeLayout.setVisibility(View.INVISIBLE);

        prevYearFeeViewGrid.setAdapter(previousYearFeeAdapter);

        currentYearFeeGridView = findViewById(R.id.current_year_fee_view);
        currentYearFeeGridView.setAdapter(feeInstallmentAdapter);
        // Tapping an installment changes the selection only when part payment is off; with part
        // payment on, the amount is changed through the change-amount dialog instead.
        currentYearFeeGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            if(!appSetting.isAllow_part_fee_payment()) {
                updatePayableAmount(i);
            }
        });
        View payUView = findViewById(R.id.pay_u_biz_view);
        View atomView = findViewById(R.id.atom_view);
        View juspayView = findViewById(R.id.juspay_view);
        View razorpayView = findViewById(R.id.razorpay_view);
        View nopgView = findViewById(R.id.no_payment_gateway);

        gatewayViewMap.put("payu",payUView);
        gatewayViewMap.put("atom",atomView);
        gatewayViewMap.put("juspay",juspayView);
        gatewayViewMap.put("razorpay",razorpayView);

        final List<String> gatewayIds = new ArrayList<>();
        String[] commonGateways = getResources().getStringArray(R.array.payment_gateways);
        List<String> gateways = appSetting.getPayment_gateways();

        // With no gateway configured, every selector is hidden and only the no-gateway notice
        // shows.
        if(gateways.isEmpty()){
            // when there is no payment gateway registered
            for (View gatewayView: gatewayViewMap.values()) {
                gatewayView.setVisibility(View.GONE);
            }
            nopgView.setVisibility(View.VISIBLE);
        } else {
            boolean isGatewaySet = false;
            // Walks the resource list, so only ids found in both it and the settings are set up.
            // isGatewaySet turns true for such an id even when gatewayViewMap has no view for it.
            for (String commonGateway: commonGateways) {
                if(gateways.contains(commonGateway)){
                    setUpGatewayView(commonGateway);
                    isGatewaySet = true;
                }
            }

            // A single configured gateway is preselected so no tap is needed. The button still
            // stays disabled here, because data is null until the fetch succeeds.
            if(isGatewaySet && gateways.size() == 1){
                setDefaultPaymentGateway(gateways.get(0));
                updatePayNowButtonState();
            }

            nopgView.setVisibility(isGatewaySet? View.GONE: View.VISIBLE);
        }
        // checkError must pass first. The handler then receives the activity, fee detail, fee type
        // and installment index before makePayment starts the gateway flow.
        payNowButton.setOnClickListener(view -> {
            if(checkError()){
                selectedPaymentGateway.setActivity(this);
                selectedPaymentGateway.setPendingFeeDetail(data);
                selectedPaymentGateway.setFeeType(selectedFeeType);
                selectedPaymentGateway.setSelectedInstallmentNo(selectedMaxInstallmentIndex);
                selectedPaymentGateway.makePayment();
            }
        });
        changeAmountView.setOnClickListener(v->{
            askForChangedAmount();
        });

        // The options extra is JSON whose optional fee_heads array holds objects with id and
        // label.
        String optionJson = getIntent().getStringExtra("options");
        JsonObject options = Util.convert(optionJson, JsonObject.class);

        JsonArray feeHead = new JsonArray();

        if(options != null){
            JsonElement fhJson = options.get("fee_heads");
            if(fhJson != null){
                feeHead = fhJson.getAsJsonArray();
            }
        }
        // The chooser appears only for two or more fee heads. With zero or one, fetchData runs
        // with the default "general fee", and a single head's id is never used.
        if(feeHead != null && feeHead.size() > 1){
            for (JsonElement jsonElement : feeHead) {
               String id = jsonElement.getAsJsonObject().get("id").getAsString();
               String label = jsonElement.getAsJsonObject().get("label").getAsString();
               feeTypechoices.put(id,label);
            }
            // The dialog works on labels, so a chosen index is mapped back to an id by matching
            // its label. If labels repeat, the last matching entry in map order wins.
            final String[] choices = feeTypechoices.values().toArray(new String[0]);

            askFeeTypeAlert.setSingleChoiceItems(choices,selectedFeeTypeIndex, (dialogInterface, i) -> {
                selectedFeeTypeIndex = i;
                if(dialogOkButton !=null){
                    dialogOkButton.setEnabled(true);
                }
                for (Map.Entry<String, String> entry : feeTypechoices.entrySet()) {
                    if(entry.getValue().equals(choices[i])){
                        selectedFeeType = entry.getKey();
                    }
                }
            });
            // OK hides the layout and resets both installment indices so nothing from an earlier
            // fee type carries into the new fetch. OK is enabled only after a choice, so
            // selectedFeeTypeIndex is a valid index by then.
            AlertDialog dialog =askFeeTypeAlert.create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", (dialogInterface, i) -> {
                feeLayout.setVisibility(View.INVISIBLE);
                minInstallmentNo = -1;
                selectedMaxInstallmentIndex = -1;

                setTitle(choices[selectedFeeTypeIndex]);
                dialogInterface.dismiss();
                isOpenOnFirstTime =false;
                fetchData();

            });
            // Not cancelable, so the dialog can only be left through OK or Cancel, keeping the
            // first-open rule.
            dialog.setCancelable(false);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                if(isOpenOnFirstTime){
                    finish();
                }
            });
            dialog.show();

            // Dialog buttons exist only after show(), so the OK button is looked up afterwards and
            // disabled until an item is picked.
            runOnUiThread(()->{
                dialogOkButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                dialogOkButton.setEnabled(false);
            });

        }else{
            fetchData();
        }

    }

    /**
     * Keeps the selection a prefix of the list. Example with minInstallmentNo 1 and selection 3:
     * tapping 3 gives 2, tapping 5 gives 5, tapping 2 gives 2, and tapping 0 or 1 resets to 1.
     */
    private void updatePayableAmount(int i) {
        if(i > minInstallmentNo){
            if(selectedMaxInstallmentIndex == i){
                selectedMaxInstallmentIndex = selectedMaxInstallmentIndex -1;
            }else{
                selectedMaxInstallmentIndex = i;
            }

        }else{
            selectedMaxInstallmentIndex = minInstallmentNo;
        }
        // Re-renders so the payable amount and the adapter's highlighted range follow the new
        // index.
        updateView(this.data);


    }

    private void askForChangedAmount() {
        // The callback writes the entered amount straight into data, bypassing
        // calculatePayableAmount. Any later updateView recomputes it and replaces the entered
        // value.
        DialogAskAmount dialog = new DialogAskAmount(minFeeAmount, this,amount -> {
            data.setPayableAmount(amount);
            payableAmountView.setText(Util.formatRupee(OnlineFeePaymentActivity.this,amount));
            updatePayNowButtonState();
        });
        dialog.showDialog();

    }



    /**
     * Checks in order: a missing detail or zero amount fails silently, then a missing gateway and
     * an amount under the minimum each show a toast. The (int) cast truncates, so a minimum of
     * 499.5 is shown as Rs. 499.
     */
    private boolean checkError() {
        if(data == null || data.getPayableAmount() <= 0){
            return false;
        }
        if(selectedPaymentGateway == null){
            Toast.makeText(this,"Please select payment method before continue.", Toast.LENGTH_LONG).show();
            return  false;
        }

        if(data.getPayableAmount() < minFeeAmount){
           Toast.makeText(this,"You cannot make payment less than Rs. " + (int) minFeeAmount, Toast.LENGTH_LONG).show();
            return  false;
        }
        return true;
    }

    /**
     * Ids with no selector view are ignored. A tap selects that gateway and re-checks the button.
     */
    private void setUpGatewayView(String gatewayId) {
        View view = gatewayViewMap.get(gatewayId);
        if(view != null){
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(v->{
                setDefaultPaymentGateway(gatewayId);
                updatePayNowButtonState();
            });
        }
    }
    /**
     * Takes the handler from PaymentGatewayRegistry. Only the chosen view gets the accent border,
     * and every other view is reset to transparent. If the registry returns null, the Pay Now
     * button stays disabled.
     */
    private void setDefaultPaymentGateway(String gatewayId){
        View view = gatewayViewMap.get(gatewayId);
        selectedPaymentGateway =PaymentGatewayRegistry.get(gatewayId);
        if(view != null) {
            view.setBackground(ContextCompat.getDrawable(OnlineFeePaymentActivity.this, R.drawable.border_1dp_accent));
        }

        for (Map.Entry<String, View> gatewayEntry : gatewayViewMap.entrySet()) {

            if(gatewayEntry.getKey().equals(gatewayId)){
                continue;
            }

            View backView = gatewayEntry.getValue();
            backView.setBackgroundResource(R.color.colorTransparent);
        }
    }

    private void fetchData() {
        showProgress("Loading data..");
        Student student = Util.getStudent(this);
        AppService service = ServiceLoader.createService(AppService.class);
        // Asks for the detail of the currently selected fee type. Both failure paths only hide the
        // progress, leaving the earlier state as it was.
        service.studentFeeDetail("mobile", student.getToken(), student.getPk(),selectedFeeType).enqueue(new CallbackHandlerImpl<StudentFeeInstallmentDetail>(this, true, true, StudentFeeInstallmentDetail.class) {
            @Override
            protected void failure(Throwable t) {
                hideProgress();
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                hideProgress();
            }

            @Override
            protected void success(StudentFeeInstallmentDetail responseData) {
                hideProgress();
                data = responseData;

                // A null detail leaves nothing to pay, so the button is disabled and the views are
                // not updated.
                if(data ==null){
                    payNowButton.setEnabled(false);
                    return;
                }

                List<FeeInstallment> installments = responseData.getInstallments();

                if(installments != null && installments.size() > 0){
                    // Stops at the first installment that is not due. For isDue [true, true,
                    // false, true], both indices end at 1, and installment 3 is still counted by
                    // calculatePayableAmount because it is due. If the first installment is not
                    // due, both indices keep their values, which are -1 on first load and after
                    // OK.
                    for(
                            int index = 0;
                            index < installments.size() && installments.get(index).isDue();
                            index++
                    ){

                        minInstallmentNo = index;
                        selectedMaxInstallmentIndex = minInstallmentNo;
                    }
                }else {
                    minInstallmentNo = -1;
                }

                updateView(responseData);
            }
        });
    }

    /**
     * Needs a detail, a payable amount of at least the minimum, and a selected gateway. It is
     * called after every change to any of these.
     */
    private void updatePayNowButtonState() {
        boolean enabled = data != null && data.getPayableAmount() >= minFeeAmount && selectedPaymentGateway != null;
        payNowButton.setEnabled(enabled);
    }

    private void updateView(StudentFeeInstallmentDetail data) {
        if(data == null){
            return;
        }

        feeLayout.setVisibility(View.VISIBLE);
        // Runs before updatePayNowButtonState because that method reads the payable amount set
        // here.
        calculatePayableAmount(data);

        updatePayNowButtonState();

        changeAmountView.setVisibility(allowPartFeePayment?View.VISIBLE:View.GONE);

        if(data.getPrevious_fee() == null || data.getPrevious_fee().size() == 0){
            findViewById(R.id.prev_fee_title).setVisibility(View.GONE);
            findViewById(R.id.prev_fee_view).setVisibility(View.GONE);
        }else{
            findViewById(R.id.prev_fee_title).setVisibility(View.VISIBLE);
            findViewById(R.id.prev_fee_view).setVisibility(View.VISIBLE);
            previousYearFeeAdapter.setPreviousFees(data.getPrevious_fee());
            previousYearFeeAdapter.notifyDataSetChanged();
            Util.updateListViewSize(prevYearFeeViewGrid);
        }

        // The late fee row appears only for a positive late fee. calculatePayableAmount adds the
        // late fee either way.
        if(data.getLate_fee() > 0){
            TextView lateFeeAmountView = findViewById(R.id.late_fee_amount);
            lateFeeAmountView.setText(Util.formatRupee(this,Util.formatNumber(data.getLate_fee())));
            findViewById(R.id.late_fee_layout).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.late_fee_layout).setVisibility(View.GONE);
        }

         // The adapter receives the selected index so it can mark the installments included in the
         // payment.
         feeInstallmentAdapter.setInstallments(data.getInstallments());
         feeInstallmentAdapter.setSelectedMaxIndex(selectedMaxInstallmentIndex);
        feeInstallmentAdapter.notifyDataSetChanged();
        Util.updateListViewSize(currentYearFeeGridView);


    }

    /**
     * Payable is the late fee, plus all previous-year fees, plus every due installment, plus every
     * installment at or below selectedMaxInstallmentIndex; fee due leaves out the selection.
     * Example: late fee 50, previous 1000, installments [due 2000, 2000, 2000] with selection 1
     * gives payable 5050 and fee due 3050. A null list is treated as empty.
     */
    private void calculatePayableAmount(StudentFeeInstallmentDetail data) {
        double payableAmount = data.getLate_fee();

        double feeDue = data.getLate_fee();

        for (PreviousFee previousFee : data.getPrevious_fee() == null ? new ArrayList<PreviousFee>() : data.getPrevious_fee()) {
            payableAmount += previousFee.getAmount();
            feeDue += previousFee.getAmount();
        }

        int installmentIndex = 0;

        for (FeeInstallment installment : data.getInstallments() == null ? new ArrayList<FeeInstallment>() : data.getInstallments()) {
            if(installment.isDue() || selectedMaxInstallmentIndex >= installmentIndex) {
                payableAmount += installment.getAmount();
            }
            if(installment.isDue()){
                feeDue += installment.getAmount();
            }
            installmentIndex++;
        }
        data.setPayableAmount(payableAmount);

        payableAmountView.setText(Util.formatRupee(this,Util.formatNumber(payableAmount)));
        feeDueView.setText(String.format("Fee Due: %s",Util.formatRupee(this, feeDue)));
    }

    /**
     * Asks the server to verify the transaction for the current fee type. A status of "success",
     * matched ignoring case, opens the completion screen, and any other status opens the failure
     * screen. The id comes from MerchantTxnID, else txnid, else stays empty, and this activity
     * then finishes.
     */
    public void sendResponseToServer(String gateway, String txnId) {
        showProgress("Verifying...");
        Student student = Util.getStudent(this);
        AppService service = ServiceLoader.createService(AppService.class);
        service.verifyTransaction("mobile", student.getToken(),gateway,txnId, selectedFeeType).enqueue(new CallbackHandlerImpl<JsonObject>(this, true, true, JsonObject.class) {
            @Override
            protected void failure(Throwable t) {
                hideProgress();
                Toast.makeText(OnlineFeePaymentActivity.this, "Transaction Failed", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                hideProgress();
                Toast.makeText(OnlineFeePaymentActivity.this, "Transaction Failed", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void success(JsonObject responseData) {
                hideProgress();
                Intent intent;
                if (responseData.get("status").getAsString().equalsIgnoreCase("success")) {
                    intent = new Intent(OnlineFeePaymentActivity.this, TransactionCompleteActivity.class);
                } else {
                    intent = new Intent(OnlineFeePaymentActivity.this, TransactionFailureActivity.class);
                }

                String transactionId = "";
                if (responseData.has("MerchantTxnID")) {
                    transactionId = responseData.get("MerchantTxnID").getAsString();
                } else if (responseData.has("txnid")) {
                    transactionId = responseData.get("txnid").getAsString();
                }
                intent.putExtra("txn_id", transactionId);
                intent.putExtra("amount", responseData.get("amount").getAsString());
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is read through the selected gateway's getFormattedData. Code
        // ATOM_PAYMENT_GATEWAY_RESPONSE carries Atom's result as parallel key and value arrays.
        if (requestCode == 100 && data != null) {
            // A result arriving with no gateway selected is ignored; otherwise the id is read from
            // the txnid field of the handler's formatted data.
            if(selectedPaymentGateway != null) {
                JsonObject responseObject = selectedPaymentGateway.getFormattedData(data);
                sendResponseToServer(selectedPaymentGateway.getGatewayID(), responseObject.get("txnid").getAsString());
            }
            // Atom Response
        } else if (requestCode == Constants.Requests.ATOM_PAYMENT_GATEWAY_RESPONSE && data != null) {
            /*
             * 'status'
             * Response status
             */
            final String status = data.getStringExtra("status");

            /*
             * Response Key Array
             * List of keys of the response
             */
            final String[] responseKeyArray = data.getStringArrayExtra("responseKeyArray");

            /*
             * Response Value Array
             * List of values of the response
             */
            final String[] responseValueArray = data.getStringArrayExtra("responseValueArray");
            // Keys and values are paired by index, with the count taken from the key array. The
            // verification id is then read from the mer_txn entry.
            if (responseKeyArray != null && responseValueArray != null) {
                JsonObject jsonObject = new JsonObject();
                for (int i = 0; i < responseKeyArray.length; i++) {
                    jsonObject.addProperty(responseKeyArray[i], responseValueArray[i]);
                }
                Log.e("jsonObject", jsonObject.toString());
                sendResponseToServer("atom", jsonObject.get("mer_txn").getAsString());
            }
            // The status toast shows even when the arrays are missing and no verification is sent.
            Toast.makeText(OnlineFeePaymentActivity.this, status, Toast.LENGTH_LONG).show();
            System.err.println("RECEIVED BACK--->" + status);

        }
    }


    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        if(paymentData.getOrderId() != null){
            sendResponseToServer("razorpay",paymentData.getOrderId() );
        }
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        if(paymentData.getOrderId() != null){
            sendResponseToServer("razorpay",paymentData.getOrderId() );
        }
    }
}
