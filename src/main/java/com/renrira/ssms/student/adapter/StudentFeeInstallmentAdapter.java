/*
 * Lists fee installments with a name and a rupee amount. A row is marked as selected when its
 * index is at most selectedMaxIndex or when the installment is due. Data and the selection bound
 * come from setters, and the adapter does not notify the list itself, so the caller must refresh
 * it.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.model.FeeInstallment;
import com.renrira.ssms.util.Util;

import java.util.List;

public class StudentFeeInstallmentAdapter extends BaseAdapter {

    private Context context;
    private List<FeeInstallment> installments;
    /**
     * Starts at 0, so the first installment shows as selected until another bound is set.
     */
    private int selectedMaxIndex;

    public StudentFeeInstallmentAdapter(Context context) {
        this.context = context;
    }

    public void setInstallments(List<FeeInstallment> installments) {
        this.installments = installments;
    }

    public void setSelectedMaxIndex(int selectedMaxIndex) {
        this.selectedMaxIndex = selectedMaxIndex;
    }

    @Override
    public int getCount() {
        // The count is 0 until setInstallments is called, so getItem is never reached with a null
        // list.
        return installments == null ? 0 : installments.size();
    }

    @Override
    public FeeInstallment getItem(int i) {
        return installments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row shares id 0.
        return 0;
    }

    @Override
    public View getView(int i, final View convertView, ViewGroup layout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call; convertView is not reused.
        View installmentView = inflater.inflate(R.layout.fee_installment_item, layout, false);
        TextView name = installmentView.findViewById(R.id.name);
        TextView amount = installmentView.findViewById(R.id.amount);
        View selectedView = installmentView.findViewById(R.id.selected);

        FeeInstallment installment = getItem(i);
        name.setText(installment.getName());
        amount.setText(Util.formatRupee(context, Util.formatNumber(installment.getAmount())));
        View view = installmentView.findViewById(R.id.fee_installment_view);

        // With selectedMaxIndex 2, rows 0 to 2 are marked as selected, and each later row is
        // marked only if it is due.
        if (selectedMaxIndex < i) {
            if (!installment.isDue()) {
                view.setBackgroundResource(R.color.white);
                selectedView.setVisibility(View.INVISIBLE);
            } else {
                view.setBackgroundResource(R.color.material_grey_100);
                selectedView.setVisibility(View.VISIBLE);
            }
        } else {
            view.setBackgroundResource(R.color.material_grey_100);
            selectedView.setVisibility(View.VISIBLE);
        }
        return installmentView;
    }
}
