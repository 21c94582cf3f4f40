/*
 * Shows one row per calculation type and keeps the host activity's selectedCalculation list in
 * step with the row checkboxes. Binding picks the icon, name and description from the model's
 * calType (1, 2 or 3). A checkbox change adds or removes that calType, and tapping anywhere on the
 * row toggles the checkbox, which runs that same listener. The host must be a
 * HealthCalculatorActivity, because the listener casts to it.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HealthCalculatorListAdapter extends RecyclerView.Adapter<HealthCalculatorListAdapter.MyViewHolder> {

    /**
     * Holds the caller's list by reference, so the caller must notify the adapter after changing
     * it.
     */
    private List<HealthCalculatorModel> healthCalculatorModelList;
    /**
     * Used for resources and, in the checkbox listener, cast to HealthCalculatorActivity.
     */
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, desp;
        private ImageView icon;
        private CheckBox checkBox;
        private RelativeLayout rowLayout;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.healthCalName);
            desp = view.findViewById(R.id.healthCalDesp);
            icon = view.findViewById(R.id.healthCalIcon);
            checkBox = view.findViewById(R.id.healthCalCheck);
            rowLayout = view.findViewById(R.id.healthCalListRow);
        }
    }

    public HealthCalculatorListAdapter(List<HealthCalculatorModel> healthCalculatorModelList, Activity activity) {
        this.healthCalculatorModelList = healthCalculatorModelList;
        this.activity = activity;
    }

    @Override
    public HealthCalculatorListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.health_cal_list_row, parent, false);
        return new HealthCalculatorListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HealthCalculatorListAdapter.MyViewHolder holder, int position) {
        final HealthCalculatorModel healthCalculatorModel = healthCalculatorModelList.get(position);

        // getCalType returns an Integer, which is unboxed for this comparison, so a model whose
        // calType is null throws here; any other value leaves the row's text and icon as they
        // were.
        if (healthCalculatorModel.getCalType() == 1) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_bmi);
            drawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
            holder.icon.setImageDrawable(drawable);
            holder.name.setText(activity.getResources().getString(R.string.bmi));
            holder.desp.setText(activity.getResources().getString(R.string.bmi_desp));
        } else if (healthCalculatorModel.getCalType() == 2) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_bmr);
            drawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
            holder.icon.setImageDrawable(drawable);
            holder.name.setText(activity.getResources().getString(R.string.bmr));
            holder.desp.setText(activity.getResources().getString(R.string.bmr_desp));
        } else if (healthCalculatorModel.getCalType() == 3) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_calculate_cal);
            drawable.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
            holder.icon.setImageDrawable(drawable);
            holder.name.setText(activity.getResources().getString(R.string.min_cal));
            holder.desp.setText(activity.getResources().getString(R.string.cal_desp));
        }
        // Replaces any listener left from an earlier binding of this recycled holder, so changes
        // always refer to the model at the current position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                HealthCalculatorActivity healthCalculatorActivity = (HealthCalculatorActivity) activity;
                if(b){
                    healthCalculatorActivity.selectedCalculation.add(healthCalculatorModel.getCalType());
                }else {
                    // Because getCalType returns an Integer, a List would resolve this to
                    // remove(Object), which removes the first equal value rather than an index.
                    healthCalculatorActivity.selectedCalculation.remove(healthCalculatorModel.getCalType());
                }
            }
        });
        // Flipping the checkbox here also runs the checked-change listener, so a row tap updates
        // selectedCalculation the same way a direct checkbox tap does.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(true);
                }else {
                    holder.checkBox.setChecked(false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return healthCalculatorModelList.size();
    }
}
