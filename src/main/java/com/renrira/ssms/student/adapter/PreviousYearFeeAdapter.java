/*
 * Shows each previous-year fee as a row with its session and rupee amount, reusing the installment
 * row layout.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.model.PreviousFee;
import com.renrira.ssms.util.Util;

import java.util.List;

/**
 * Lists previous years' unpaid fees. They are always part of the payable amount, so each row shows
 * as selected.
 */
public class PreviousYearFeeAdapter extends BaseAdapter {

    private Context context;
    private List<PreviousFee> previousFees;

    public PreviousYearFeeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only replaces the list; for a list already on screen, the caller must call
     * notifyDataSetChanged before it redraws.
     */
    public void setPreviousFees(List<PreviousFee> previousFees) {
        this.previousFees = previousFees;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the view asks for no rows before
        // setPreviousFees.
        return previousFees == null ? 0 : previousFees.size();
    }

    @Override
    public PreviousFee getItem(int i) {
        return previousFees.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup layout) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.fee_installment_item, layout, false);
        // The amount goes through formatNumber and then the rupee prefix, so 12500.5 shows as "₹
        // 12,500.5" in an English locale.
        PreviousFee fee = getItem(i);
        ((TextView) view.findViewById(R.id.name)).setText(fee.getSession());
        ((TextView) view.findViewById(R.id.amount)).setText(Util.formatRupee(context, Util.formatNumber(fee.getAmount())));
        // The grey background is set on every bind, so every row looks selected, whether recycled
        // or new.
        view.findViewById(R.id.fee_installment_view).setBackgroundResource(R.color.material_grey_100);
        return view;
    }
}
