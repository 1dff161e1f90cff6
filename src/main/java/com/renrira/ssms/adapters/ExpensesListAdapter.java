/*
 * Lists expense entries under sticky headers, grouped by account or by date. Each header shows the
 * group's value and a total looked up in a JSON object of aggregates. getHeaderId and
 * getHeaderView use the same groupBy test, so the grouping key and the header text always agree.
 * Rows and headers each reuse recycled views through holder objects stored in the view tag.
 * setGroupBy and setAggregates change only stored state, so the list has to be redrawn by its
 * owner before the new values show.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.model.ExpenseDetail;
import com.renrira.ssms.util.Util;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ExpensesListAdapter extends ArrayAdapter<ExpenseDetail> implements StickyListHeadersAdapter{

    private final Context mContext;
    /**
     * Any value other than "Account", compared ignoring case and including null, means grouping by
     * date.
     */
    private String groupBy;
    private LayoutInflater mInflater;
    /**
     * Maps a group value, an account name or a date string, to that group's total.
     */
    private JsonObject aggregates;

    public ExpensesListAdapter(Context context, List<ExpenseDetail> expenseList, String groupBy) {
        super(context, R.layout.expense_item, expenseList);
        this.mContext = context;
        this.groupBy = groupBy;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getPk();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        ExpenseDetail expenseDetail = getItem(position);
        // A new row is inflated and its holder is tagged onto it only the first time; recycled
        // rows get their holder back from the tag.
        if(convertView == null) {
            rowView = mInflater.inflate(R.layout.expense_item, parent, false);
            holder = new ViewHolder();
            holder.accountView = rowView.findViewById(R.id.account);
            holder.narrationView = rowView.findViewById(R.id.narration);
            holder.effectedAccountsView = rowView.findViewById(R.id.effected_accounts);
            holder.amountView = rowView.findViewById(R.id.amount);
            rowView.setTag(holder);
        }else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        holder.accountView.setText(expenseDetail.getAccount());
        holder.effectedAccountsView.setText(expenseDetail.getEffected_accounts());
        holder.narrationView.setText(expenseDetail.getNarration());
        // The amount is shown as rupees through Util.formatRupee.
        holder.amountView.setText(Util.formatRupee(mContext, expenseDetail.getAmount()));
        return rowView;
    }

    public void setAggregates(JsonObject aggregates) {
        this.aggregates = aggregates;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View rowView;
        HeaderViewHolder holder;
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.expense_item_header, parent, false);
            holder = new HeaderViewHolder();
            holder.groupLabelView = rowView.findViewById(R.id.group_label);
            holder.groupValueView = rowView.findViewById(R.id.group);
            holder.aggregateView = rowView.findViewById(R.id.aggregate);
            rowView.setTag(holder);
        }else{
            rowView = convertView;
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header takes its group value from the item at this position, which is the first item
        // of its group.
        ExpenseDetail expenseDetail = getItem(position);
        holder.groupValueView.setTag(position);
        String groupByValue;
        // groupByValue first holds the label text and is then overwritten with the group's value,
        // which becomes the aggregates key. For example, grouping by account with the entry "Rent"
        // looks up aggregates["Rent"].
        if("Account".equalsIgnoreCase(groupBy)) {
            groupByValue = "Account";
            holder.groupLabelView.setText(groupByValue);
            holder.groupValueView.setText(expenseDetail.getAccount());
            groupByValue = expenseDetail.getAccount();
        }else{
            groupByValue = "Date";
            holder.groupLabelView.setText(groupByValue);
            holder.groupValueView.setText(expenseDetail.getDate());
            groupByValue = expenseDetail.getDate();
        }
        // When no aggregates are set, the total is left as it was, so a recycled header may still
        // show the previous group's total.
        if(aggregates != null) {
            if(aggregates.has(groupByValue)) {
                holder.aggregateView.setText(Util.formatRupee(mContext, aggregates.get(groupByValue).getAsString()));
            } else {
                // A group missing from the aggregates shows a total of zero.
                holder.aggregateView.setText(Util.formatRupee(mContext, 0));
            }
        }
        return rowView;
    }

    @Override
    public long getHeaderId(int position) {
        if("Account".equalsIgnoreCase(groupBy)) {
            return getItem(position).getAccount().hashCode();
        }else{
            return getItem(position).getDate().hashCode();
        }
    }

    private static class ViewHolder {
        TextView accountView;
        TextView effectedAccountsView;
        TextView narrationView;
        TextView amountView;
    }

    private static class HeaderViewHolder {
        TextView groupLabelView;
        TextView groupValueView;
        TextView aggregateView;
    }


}
