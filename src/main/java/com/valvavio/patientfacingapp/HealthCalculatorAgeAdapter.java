/*
 * Shows a list of HealthCalculatorModel entries, one row per entry, each row showing only the
 * model's age as text in a fixed colour. The list is kept by reference, so the row count always
 * follows its current size.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HealthCalculatorAgeAdapter extends RecyclerView.Adapter<HealthCalculatorAgeAdapter.MyViewHolder> {

    /**
     * Kept by reference: changes the caller makes show up after a notify call.
     */
    private List<HealthCalculatorModel> healthCalculatorModelList;
    /**
     * Used only to look up the row text colour.
     */
    private Activity activity;

    public HealthCalculatorAgeAdapter(List<HealthCalculatorModel> healthCalculatorModelList, Activity activity) {
        this.healthCalculatorModelList = healthCalculatorModelList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.health_cal_age_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HealthCalculatorModel healthCalculatorModel = healthCalculatorModelList.get(position);

        // The colour is set on every bind, so recycled rows always have it.
        holder.age.setTextColor(activity.getResources().getColor(R.color.colorCardBack));
        // Adding "" turns the age into a string; passing an int to setText would be read as a
        // string resource id.
        holder.age.setText(healthCalculatorModel.getAge()+"");

    }

    @Override
    public int getItemCount() {
        return healthCalculatorModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView age;

        public MyViewHolder(View itemView) {
            super(itemView);

            age = itemView.findViewById(R.id.healthCalAge);
        }
    }
}
