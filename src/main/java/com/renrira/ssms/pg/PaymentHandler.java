package com.renrira.ssms.pg;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.OnlineFeePaymentActivity;
import com.renrira.ssms.student.model.StudentFeeInstallmentDetail;
import com.renrira.ssms.util.Util;

/**
 * A payment gateway. makePayment asks the server to open an order for the payable amount, fee type
 * and selected installments, then hands the order to the gateway through launch. The gateway's
 * result reaches OnlineFeePaymentActivity, which has the server verify it.
 */
public abstract class PaymentHandler {

    protected OnlineFeePaymentActivity activity;
    private StudentFeeInstallmentDetail feeDetail;
    private String feeType;
    private int selectedInstallmentNo;

    public void setActivity(OnlineFeePaymentActivity activity) {
        this.activity = activity;
    }

    public void setPendingFeeDetail(StudentFeeInstallmentDetail feeDetail) {
        this.feeDetail = feeDetail;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public void setSelectedInstallmentNo(int selectedInstallmentNo) {
        this.selectedInstallmentNo = selectedInstallmentNo;
    }

    public abstract String getGatewayID();

    /**
     * Opens the gateway for an order the server opened (order_id, amount, notify_url).
     */
    protected abstract void launch(JsonObject order);

    public void makePayment() {
        activity.showProgress("Creating order..");
        Student student = Util.getStudent(activity);
        AppService service = ServiceLoader.createService(AppService.class);
        service.createFeeOrder("mobile", student.getToken(), student.getPk(), getGatewayID(), feeType,
                feeDetail.getPayableAmount(), selectedInstallmentNo).enqueue(new CallbackHandlerImpl<JsonObject>(activity, true, true, JsonObject.class) {
            @Override
            protected void success(JsonObject order) {
                launch(order);
            }
        });
    }

    /**
     * Starts the gateway's checkout screen for the order; its result comes back to the activity
     * with the given request code.
     */
    protected void startGateway(Class<?> gatewayActivity, JsonObject order, int requestCode) {
        Intent intent = new Intent(activity, gatewayActivity);
        for (String key : new String[]{"order_id", "amount", "notify_url"}) {
            intent.putExtra(key, order.get(key).getAsString());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result of a gateway started with request code 100: its "result" extra, as JSON with the
     * txnid.
     */
    public JsonObject getFormattedData(Intent data) {
        return Util.convert(data.getStringExtra("result"), JsonObject.class);
    }
}
