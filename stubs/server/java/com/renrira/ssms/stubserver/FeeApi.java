/*
 * Stand-in for the school server's online fee endpoints. studentFeeDetail computes what a student
 * still owes for a fee type from db.student_fees (previous years' fees, late fee, installments) less
 * the paid orders, which pay them in that order. createFeeOrder opens an order in db.fee_orders;
 * paymentNotify is where a gateway reports an order paid; verifyTransaction answers an order's
 * status and amount from that record.
 */
package com.renrira.ssms.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FeeApi {

    static void register(StubServer s) {
        s.route("api/studentFeeDetail", r -> {
            String studentPk = ownStudent(r);
            String feeType = r.param("fee_type");
            JsonObject fee = null;
            for (JsonElement e : s.table("student_fees")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("student_pk").getAsString().equals(studentPk) && f.get("fee_type").getAsString().equals(feeType))
                    fee = f;
            }
            if (fee == null) throw new StubServer.ApiException(404, "No fee found for " + feeType);
            double credit = 0;
            for (JsonElement e : s.table("fee_orders")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("status").getAsString().equals("paid") && o.get("student_pk").getAsString().equals(studentPk)
                        && o.get("fee_type").getAsString().equals(feeType))
                    credit += o.get("amount").getAsDouble();
            }
            JsonObject detail = new JsonObject();
            JsonArray previous = new JsonArray();
            credit = settle(fee.getAsJsonArray("previous_fee"), credit, previous);
            double lateFee = fee.get("late_fee").getAsDouble();
            detail.addProperty("late_fee", num(lateFee - Math.min(credit, lateFee)));
            credit = Math.max(0, credit - lateFee);
            JsonArray installments = new JsonArray();
            settle(fee.getAsJsonArray("installments"), credit, installments);
            detail.add("installments", installments);
            detail.add("previous_fee", previous);
            return detail;
        });
        s.route("api/createFeeOrder", r -> {
            String studentPk = ownStudent(r);
            double amount;
            try {
                amount = Double.parseDouble(r.param("amount"));
            } catch (RuntimeException e) {
                amount = 0;
            }
            if (amount <= 0) throw new StubServer.ApiException(400, "Invalid amount");
            JsonArray orders = s.table("fee_orders");
            JsonObject order = new JsonObject();
            order.addProperty("order_id", "ORD" + (1001 + orders.size()));
            order.addProperty("student_pk", studentPk);
            order.addProperty("fee_type", r.param("fee_type"));
            order.addProperty("gateway", r.param("gateway"));
            order.addProperty("installment_no", r.param("installment_no"));
            order.addProperty("amount", num(amount));
            order.addProperty("status", "unpaid");
            orders.add(order);
            JsonObject answer = order.deepCopy();
            answer.addProperty("notify_url", s.url("api/paymentNotify"));
            return answer;
        });
        // The gateway's own call once the payer has paid; it carries no user token.
        s.route("api/paymentNotify", r -> {
            JsonObject order = order(s, r.param("order_id"));
            if (!"paid".equals(r.param("status"))) throw new StubServer.ApiException(400, "Not paid");
            order.addProperty("status", "paid");
            return order;
        });
        s.route("api/verifyTransaction", r -> {
            JsonObject order = order(s, r.param("txn_id"));
            if (!order.get("student_pk").getAsString().equals(student(r)) || !order.get("gateway").getAsString().equals(r.param("gateway")))
                throw new StubServer.ApiException(404, "Unknown transaction");
            JsonObject answer = new JsonObject();
            answer.addProperty("status", order.get("status").getAsString().equals("paid") ? "success" : "failure");
            answer.add("amount", order.get("amount"));
            answer.add("txnid", order.get("order_id"));
            return answer;
        });
    }

    /** Adds each item less what the credit covers, and gives the credit left. */
    private static double settle(JsonArray items, double credit, JsonArray into) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            double amount = item.get("amount").getAsDouble();
            double covered = Math.min(credit, amount);
            credit -= covered;
            if (amount > covered) {
                item.addProperty("amount", num(amount - covered));
                into.add(item);
            }
        }
        return credit;
    }

    private static String student(StubServer.Request r) throws StubServer.ApiException {
        JsonElement pk = r.requireUser().get("student_pk");
        if (pk == null || pk.isJsonNull()) throw new StubServer.ApiException(403, "Only a student can pay fees");
        return pk.getAsString();
    }

    /** The signed-in student's student_pk; the request's pk must be the user's own. */
    private static String ownStudent(StubServer.Request r) throws StubServer.ApiException {
        String studentPk = student(r);
        if (!r.user.get("pk").getAsString().equals(r.param("pk"))) throw new StubServer.ApiException(403, "Not your fee");
        return studentPk;
    }

    private static JsonObject order(StubServer s, String orderId) throws StubServer.ApiException {
        for (JsonElement e : s.table("fee_orders"))
            if (e.getAsJsonObject().get("order_id").getAsString().equals(orderId)) return e.getAsJsonObject();
        throw new StubServer.ApiException(404, "Unknown transaction");
    }

    /** Whole amounts as integers, so they read "5000" rather than "5000.0". */
    private static Number num(double amount) {
        return amount == Math.rint(amount) ? (Number) (long) amount : amount;
    }
}
