package com.valvavio.patientfacingapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

/**
 * Bottom sheet listing the record categories that {@link RecordsActivity} loaded into
 * recordCategoryInfo. A tap opens {@link RecordCreateActivity} for that category.
 */
public class RecordCategoryBottomSheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.record_category_bottom_sheet, container, false);
        LinearLayout categoryList = view.findViewById(R.id.recordCategoryList);

        // The sheet is only shown from RecordsActivity, so the host holds the category list.
        final RecordsActivity recordsActivity = (RecordsActivity) getActivity();

        for (final HashMap<String, String> category : recordsActivity.recordCategoryInfo) {
            View row = inflater.inflate(R.layout.record_category_row, categoryList, false);
            TextView name = row.findViewById(R.id.recordCategoryName);
            ImageView icon = row.findViewById(R.id.recordCategoryIcon);

            name.setText(category.get("RecordCatName"));
            // RecordCatIcon is only set for categories found in the local category list.
            if (category.get("RecordCatIcon") != null) {
                icon.setImageResource(HomeListAdapter.getId(category.get("RecordCatIcon"), R.drawable.class));
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RecordCreateActivity.class);
                    intent.putExtra("CategoryId", category.get("RecordCatId"));
                    intent.putExtra("CategoryName", category.get("RecordCatName"));
                    intent.putExtra("ActivityName", recordsActivity.chatVariable);
                    startActivity(intent);
                }
            });
            categoryList.addView(row);
        }

        return view;
    }
}
