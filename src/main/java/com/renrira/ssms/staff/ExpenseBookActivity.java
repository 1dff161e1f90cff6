/*
 * Shows the expense book in a sticky-header list and fetches it again whenever the group-by radio
 * changes. onCreate builds one ExpensesListAdapter set to "Account", wires the radio group and
 * starts the first load. Each load replaces the adapter's rows, grouping key and aggregates with
 * the "expenses" and "aggregates" members of the server's JSON object.
 */
package com.renrira.ssms.staff;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.adapters.ExpensesListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ExpenseDetail;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Expense vouchers grouped by account or by date, each group headed by its total. Switching the
 * grouping reloads the list, since the server orders it by the group.
 */
public class ExpenseBookActivity extends BaseActivity {

    /**
     * Created once and shared by every load callback, so a reload refills the same list instead of
     * swapping adapters.
     */
    private ExpensesListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_book);
        setupGenericToolbar("Expense Book");
        // The grouping passed here must match the first load below, because the adapter groups
        // rows before any response has set its key.
        adapter = new ExpensesListAdapter(this, new ArrayList<>(), "Account");
        ((StickyListHeadersListView) findViewById(R.id.sticky_list)).setAdapter(adapter);
        ((RadioGroup) findViewById(R.id.group_by)).setOnCheckedChangeListener((group, checkedId) ->
                load(checkedId == R.id.group_by_date ? "Date" : "Account"));
        load("Account");
    }

    /**
     * Any checked id other than R.id.group_by_date maps to "Account".
     */
    private void load(String groupBy) {
        ServiceLoader.createService(AppService.class).expenseBook("mobile", Util.getUser(this).getToken(), groupBy)
                .enqueue(new CallbackHandlerImpl<JsonObject>(this, true, true, JsonObject.class) {
                    @Override
                    protected void success(JsonObject book) {
                        // Notifications are held back while the list is cleared, refilled and
                        // given its new group and totals, so the list redraws once at
                        // notifyDataSetChanged rather than after each step.
                        adapter.setNotifyOnChange(false);
                        adapter.clear();
                        adapter.addAll(new Gson().fromJson(book.get("expenses"), ExpenseDetail[].class));
                        adapter.setGroupBy(groupBy);
                        adapter.setAggregates(book.getAsJsonObject("aggregates"));
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
