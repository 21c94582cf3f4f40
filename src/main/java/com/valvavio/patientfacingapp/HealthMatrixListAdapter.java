/*
 * Lists health-matrix categories with a name and a count, and opens `HealthMatrixDetailActivity`
 * with the category id when a card is tapped. When the host `HealthMatrixActivity` has
 * `showCheckbox` set, each row shows a checkbox. The ids of checked rows are collected in the
 * public `recordIdArr`, which is the selection state shared with the host. Binding reads that
 * array to restore each row's check state, and checkbox clicks append ids to it or remove them.
 * The activity must be a `HealthMatrixActivity`, because binding casts it.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONArray;

public class HealthMatrixListAdapter extends RecyclerView.Adapter<HealthMatrixListAdapter.MyViewHolder>{

    private List<HealthMatrixModel> healthMatrixModels;
    private Activity activity;
    /**
     * Holds the integer ids of checked categories, appended in the order they were checked. It
     * starts empty for each adapter instance.
     */
    public JSONArray recordIdArr;

    public HealthMatrixListAdapter(List<HealthMatrixModel> healthMatrixModels,Activity superActivity) {
        this.healthMatrixModels=healthMatrixModels;
        this.activity = superActivity;
        recordIdArr=new JSONArray();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.health_matrix_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        HealthMatrixModel listData = healthMatrixModels.get(position);
        holder.catName.setText(listData.getMatirxName());
        // The count is a String, so this is the text overload of setText rather than the
        // resource-id one.
        holder.catCount.setText(listData.getMatrixCount());

        holder.forwardIcon.setColorFilter(activity.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        Drawable drawable = holder.countLayout.getBackground();
        // Tints the count badge's existing background with the accent colour and sets it back on
        // the layout.
        drawable.setColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        holder.countLayout.setBackground(drawable);

        holder.categoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent healthMatDetailIntent=new Intent(activity,HealthMatrixDetailActivity.class);
                // The id is read when the tap happens, using the position captured at bind time,
                // and is sent under the "CatID" extra.
                healthMatDetailIntent.putExtra("CatID",healthMatrixModels.get(position).getId());
                activity.startActivity(healthMatDetailIntent);
            }
        });

        // The checkbox mode is read from the host activity on every bind, so rebinding the list
        // applies a change of mode.
        HealthMatrixActivity matActivity = (HealthMatrixActivity) activity;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.catName.getLayoutParams();
        if (matActivity.showCheckbox) {
            holder.checkBox.setVisibility(View.VISIBLE);

            // In checkbox mode the name drops its start alignment and is placed after the
            // checkbox.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.END_OF, R.id.healthMatSelectedCb);

            holder.catName.setLayoutParams(params);
        } else {
            holder.checkBox.setVisibility(View.GONE);

            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            holder.catName.setLayoutParams(params);
        }

        try {
            // Starts unchecked because the holder may be recycled from a checked row. It is
            // re-checked only if this row's id is found in the array.
            holder.checkBox.setChecked(false);
            if (recordIdArr.length() > 0) {
                boolean check = false;
                // A linear scan of the selected ids. For example, with recordIdArr [4, 9], the row
                // with id 9 is checked and the row with id 5 is not.
                for (int i = 0; i < recordIdArr.length(); i++) {
                    if (recordIdArr.getInt(i) == healthMatrixModels.get(position).getId()) {
                        check = true;
                        break;
                    }
                }
                if (check) {
                    holder.checkBox.setChecked(true);
                }
            }
        } catch (Exception ex) {
            // getInt throws JSONException for an entry that cannot be read as an int. That is
            // printed, and the row stays unchecked.
            ex.printStackTrace();
        }

        // The listener is set again on every bind, so it always refers to the position this holder
        // currently shows.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (((CheckBox) view).isChecked()) {
                        // The checkbox state is read after the click has toggled it, so checked
                        // means the row was just selected.
                        recordIdArr.put(healthMatrixModels.get(position).getId());
                    } else {
                        // Unchecking scans the whole array for entries equal to this row's id and
                        // removes each one it finds.
                        for (int i = 0; i < recordIdArr.length(); i++) {
                            if (recordIdArr.getInt(i) == healthMatrixModels.get(position).getId()) {
                                recordIdArr.remove(i);
                            }
                        }
                    }
                    Log.d("Delete Record JSON", recordIdArr.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return healthMatrixModels.size();
    }

    /**
     * Looks up the row's views once. The adapter reads the name, count, icon, badge, checkbox and
     * card from here.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView catName,catCount;
        public ImageView forwardIcon,addIcon;
        public LinearLayout countLayout;
        public CheckBox checkBox;
        public RelativeLayout categoryCard;

        public MyViewHolder(View itemView) {
            super(itemView);

            catName=itemView.findViewById(R.id.healthMatCategoryTv);
            catCount=itemView.findViewById(R.id.recordNumOfCountTv);
            forwardIcon=itemView.findViewById(R.id.recordForwardIcon);
            addIcon=itemView.findViewById(R.id.recordAddIcon);
            countLayout=itemView.findViewById(R.id.healthMatCountLayout);
            checkBox=itemView.findViewById(R.id.healthMatSelectedCb);
            categoryCard=itemView.findViewById(R.id.healthMatrixCategoryCard);

        }
    }
}
