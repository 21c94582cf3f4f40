/*
 * Renders the cart maps that PathologyCartActivity owns as list rows, showing name, price,
 * description, centre, selected place and an availability label. The list is the activity's own
 * instance, so its edits appear once it calls notifyDataSetChanged. Each bind copies the row's
 * TestId and split place list into the holder. The remove and change-place buttons pass those
 * holder values back to the activity's removeCartItem and showChangePlaceDialog.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class PathologyCartRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HashMap<String, String>> data;
    private PathologyCartActivity pathologyCartActivity;
    private SharedPreferences appPreference;
    private AppConfigClass appConfigClass;

    public PathologyCartRecycleAdapter(ArrayList<HashMap<String, String>> data, PathologyCartActivity pathologyCartActivity) {
        this.data = data;
        this.pathologyCartActivity = pathologyCartActivity;
        this.appConfigClass = new AppConfigClass();
        this.appPreference = pathologyCartActivity.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_patho_cart, parent, false );
        return new ItemViewHolder(itemView);
    }

    /**
     * Every key read here must be present in the map. The activity fills HomeCollection with "" in
     * onCreate, so the label logic never receives null for rows built there.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = data.get(position);

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.testid = (String) map.get("TestId");
        itemViewHolder.testName.setText((String) map.get("TestName"));
        // Price and centre name are shown by prefixing a string resource to the stored text.
        itemViewHolder.testPrice.setText(pathologyCartActivity.getString(R.string.common_rs)+(String) map.get("TestPrice"));
        itemViewHolder.testDescrip.setText((String) map.get("TestDesp"));
        itemViewHolder.centerName.setText(pathologyCartActivity.getString(R.string.center_name)+(String) map.get("TestCenterName"));
        // Split without trimming, for example "Home, Premise" gives ["Home", " Premise"]; the
        // dialog trims each entry before matching.
        itemViewHolder.collectPlaceList = ((String) map.get("TestPlace")).split(",");
        itemViewHolder.sampleCollPlace.setText((String) map.get("SelectedPlace"));

        // "Yes" shows the available label in the success colour, "No" shows the unavailable label
        // in the danger colour, and any other value (such as the initial "") hides it.
        if (((String) map.get("HomeCollection")).equalsIgnoreCase("Yes"))
        {
            itemViewHolder.homeCollectText.setVisibility(View.VISIBLE);
            itemViewHolder.homeCollectText.setText(pathologyCartActivity.getString(R.string.home_collection_available));
            itemViewHolder.homeCollectText.setTextColor(pathologyCartActivity.getResources().getColor(R.color.colorSuccess));
        }
        else if (((String) map.get("HomeCollection")).equalsIgnoreCase("No"))
        {
            itemViewHolder.homeCollectText.setVisibility(View.VISIBLE);
            itemViewHolder.homeCollectText.setText(pathologyCartActivity.getString(R.string.home_collection_not_available));
            itemViewHolder.homeCollectText.setTextColor(pathologyCartActivity.getResources().getColor(R.color.colorDanger));
        }
        else
            itemViewHolder.homeCollectText.setVisibility(View.GONE);


        itemViewHolder.viewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The id is read from the holder when clicked, so a recycled row removes the test it
        // currently shows.
        itemViewHolder.removeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pathologyCartActivity.removeCartItem(((ItemViewHolder)holder).testid);
            }
        });

        // Passes the raw, untrimmed place list and the holder's current id to the activity's
        // dialog.
        itemViewHolder.changePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Dialog Change place
                pathologyCartActivity.showChangePlaceDialog(((ItemViewHolder)holder).collectPlaceList, ((ItemViewHolder)holder).testid);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Besides its views, the holder keeps per-bind state: testid and collectPlaceList, which the
     * click listeners read when clicked.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView testName, testDescrip, sampleCollPlace, changePlace, viewTest, removeTest, testPrice, homeCollectText, centerName;
        public String testid = "";
        public String[] collectPlaceList;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
            testName = itemView.findViewById(R.id.pathoCartTestName);
            testDescrip = itemView.findViewById(R.id.pathoCartTestDescription);
            sampleCollPlace = itemView.findViewById(R.id.pathoCartTestCollectPlace);
            changePlace = itemView.findViewById(R.id.pathoCartTestChangePlace);
            viewTest = itemView.findViewById(R.id.pathoCartViewTest);
            removeTest = itemView.findViewById(R.id.pathoCartRemoveTest);
            testPrice = itemView.findViewById(R.id.pathoCartTestPrice);
            homeCollectText = itemView.findViewById(R.id.pathoCartTestHomeAvailableText);
            centerName = itemView.findViewById(R.id.pathoCartTestCenterName);

            // An empty ten-slot array until the first bind replaces it with the row's real list.
            collectPlaceList = new String[10];
        }
    }
}
