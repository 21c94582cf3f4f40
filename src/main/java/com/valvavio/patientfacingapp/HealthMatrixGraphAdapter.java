/*
 * Draws a list of health-matrix readings as a bar chart. Each row shows its value with one decimal
 * place, its date, and a bar whose height is scaled against the `max` field of the host
 * `HealthMatrixDetailActivity`. The activity passed to the constructor must be that class, because
 * binding casts it. Rows whose bar height truncates to zero hide their labels.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

public class HealthMatrixGraphAdapter extends RecyclerView.Adapter<HealthMatrixGraphAdapter.MyViewHolder> {

    private List<HealthMatrixDetailModel> healthMatrixDetailModels;
    private Activity activity;

    public HealthMatrixGraphAdapter(List<HealthMatrixDetailModel> healthMatrixDetailModels, Activity superActivity) {
        this.healthMatrixDetailModels = healthMatrixDetailModels;
        this.activity = superActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.health_matrix_graph_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HealthMatrixDetailModel healthMatrixList = healthMatrixDetailModels.get(position);

        // The pattern has no required integer digit and exactly one decimal, using the default
        // half-even rounding: 7.25 shows as "7.2", and 0.5 shows as ".5".
        DecimalFormat df = new DecimalFormat("##.0");
        String priceString = df.format(healthMatrixList.getValue());

        holder.value.setText(priceString);
        String date = healthMatrixList.getDate();
        holder.date.setText(date);

        /************* Bar Visibility *************/

        HealthMatrixDetailActivity healthMatrixDetActivity = ((HealthMatrixDetailActivity) activity);

        //************** Setting Bar Height According to Item **************//

        double per = (healthMatrixList.getValue() / healthMatrixDetActivity.max) * (100);
        // Converts the value's share of the maximum into pixels out of a 300 px full-height bar.
        // For example, value 60 with max 120 gives 50 percent, which becomes 150.
        double perheight = per * (300) / 100;
        // The cast truncates, so any value under 1/300 of the maximum produces a zero-height bar.
        int iconHeight = (int) perheight;

        // The bar is a fixed 50 px wide. Both sizes are raw pixels, not density-scaled units.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(50, iconHeight);
        param.gravity = Gravity.CENTER;

        holder.graphBar.setLayoutParams(param);

        // Both branches set visibility because holders are recycled. A row that was hidden earlier
        // must be shown again when it gets a non-zero bar.
        if (iconHeight == 0) {
            holder.value.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);

        } else {
            holder.value.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return healthMatrixDetailModels.size();
    }


    /**
     * Caches the row's value label, date label and bar view so binding needs no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView value;
        private TextView date;
        private View graphBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.graphValue);
            graphBar = itemView.findViewById(R.id.graphBar);
            date = itemView.findViewById(R.id.graphDate);
        }
    }

}
