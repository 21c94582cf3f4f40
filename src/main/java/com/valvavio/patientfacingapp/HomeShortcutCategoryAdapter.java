/*
 * Binds the shortcut category list for HomeShortcutEditActivity, which must be the activity passed
 * in, since onBindViewHolder casts to it. Each row shows a category's name and icon and reflects
 * its selection with a checkbox and accent colour. A row tap flips the model's selected flag and
 * reports it to the activity through setPref, so the model list holds the selection state shared
 * by the list and the activity.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.List;

public class HomeShortcutCategoryAdapter extends RecyclerView.Adapter<HomeShortcutCategoryAdapter.MyViewHolder> {

    private Activity activity;
    private List<HomeShortcutCategoryModel> shortcutCategoryModels;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView catName;
        /**
         * Copied from the model on each bind and read later by the row's click listener.
         */
        private String catId;
        private RelativeLayout shortcutLayout;
        private CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.shortcutPrefIcon);
            catName = view.findViewById(R.id.shortcutPrefName);
            catId = "";
            shortcutLayout = view.findViewById(R.id.shortcutPrefLayout);
            checkBox = view.findViewById(R.id.shortcutPrefCheck);
        }
    }


    public HomeShortcutCategoryAdapter(Activity activity, List<HomeShortcutCategoryModel> shortcutCategoryModels) {
        this.activity = activity;
        this.shortcutCategoryModels = shortcutCategoryModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shortcut_all_pref_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final HomeShortcutCategoryModel categoryModel = shortcutCategoryModels.get(position);
        holder.catName.setText(categoryModel.getCatName());
        holder.catId = categoryModel.getCatId();

        int imgId = getId(categoryModel.getCatIcon(), R.drawable.class);
        // getId returns 0 for an unknown name; then the icon keeps whatever image the recycled
        // view already showed.
        if (imgId != 0) {
            holder.icon.setImageResource(imgId);
        }

        final HomeShortcutEditActivity editActivity = (HomeShortcutEditActivity) activity;

        // Defaults are reset first because holders are reused; only selected rows are then
        // recoloured and checked.
        holder.shortcutLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
        holder.checkBox.setChecked(false);
        holder.catName.setTextColor(activity.getResources().getColor(R.color.colorIconDefault));
        holder.icon.setColorFilter(activity.getResources().getColor(R.color.colorIconDefault), android.graphics.PorterDuff.Mode.SRC_IN);


        if(categoryModel.isSelected()){
            holder.catName.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            holder.icon.setColorFilter(activity.getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
            holder.checkBox.setChecked(true);
        }

        // The checkbox ignores touches, so the row tap below is the only way to toggle it.
        holder.checkBox.setClickable(false);

        holder.shortcutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches pass setPref the state before the toggle: deselecting a selected
                // row sends true, selecting sends false. Only the checkbox changes here; the name
                // and icon colours follow on the next bind.
                if(categoryModel.isSelected()){
                    editActivity.setPref(holder.catId, categoryModel.isSelected());
                    categoryModel.setSelected(false);
                    holder.checkBox.setChecked(false);
                }else{
                    editActivity.setPref(holder.catId, categoryModel.isSelected());
                    categoryModel.setSelected(true);
                    holder.checkBox.setChecked(true);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return shortcutCategoryModels.size();
    }

    /**
     * Same reflection lookup as HomeListAdapter.getId, but any failure yields 0 instead of
     * throwing.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            return 0;
        }
    }


}
