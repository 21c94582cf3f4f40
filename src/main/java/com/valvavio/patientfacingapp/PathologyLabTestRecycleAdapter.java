/*
 * Feeds a RecyclerView with lab tests held as string maps, one map per row. An entry whose TestId
 * is empty becomes a footer, and every other entry is drawn with the test row layout.
 * getItemViewType picks the type for each position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the row and wires its buttons back to the owning
 * PathologyLabTestListActivity, which handles adding and removing tests from the cart. Paging is
 * driven by binding: when the last footer is bound, the adapter raises the activity's pageNo and
 * asks it to fetch more tests. The activity's isMoreData, pageNo, search text and selected center
 * are therefore state shared with this class.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class PathologyLabTestRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private SharedPreferences sharedPreferences;
    /**
     * Set from the parent whenever an item or header holder is created. onBindViewHolder reads
     * strings, colours and drawables through it, and any ItemViewHolder has been created, and so
     * has set it, before it is bound.
     */
    private Context context;
    /**
     * Kept by reference rather than copied, so getItemCount and binding see whatever the caller's
     * list holds. Each map needs a TestId entry, and item rows also need numeric TestInCart and
     * TestCollectMode strings, or Integer.parseInt throws.
     */
    private ArrayList<HashMap<String, String>> data;
    private AppConfigClass appConfigClass;
    private SharedPreferences appPreference;
    private PathologyLabTestListActivity pathologyLabTestListActivity;

    public PathologyLabTestRecycleAdapter(ArrayList<HashMap<String, String>> data, PathologyLabTestListActivity pathologyLabTestListActivity) {
        this.data = data;
        this.pathologyLabTestListActivity = pathologyLabTestListActivity;
        appConfigClass = new AppConfigClass();
        // Opens the app's private preferences under the name held by AppConfigClass and keeps them
        // in appPreference.
        appPreference = pathologyLabTestListActivity.getSharedPreferences(appConfigClass.appSharedPref, Context.MODE_PRIVATE);

    }


    /**
     * The footer test runs first, so a placeholder at position 0 is a footer. Any other row 0 is a
     * header, which onCreateViewHolder builds exactly like an item.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position))
            return TYPE_FOOTER;
        else if (isPositionHeader(position))
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    /**
     * Calls equalsIgnoreCase on the stored value, so a row with no TestId key throws
     * NullPointerException here.
     */
    private boolean isPositionFooter(int position) {
        // The empty placeholder entry that ends each page of tests is drawn as the footer, never
        // as a test. Only the last one, in a list of at least 10 rows, loads the next page.
        return data.get(position).get("TestId").equalsIgnoreCase("");
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_patho_lab_test, parent, false);
            context = parent.getContext();
            viewHolder = new ItemViewHolder(view);

        } else if (viewType == TYPE_HEADER) {

            // Header rows use the same layout and holder as items, so the first test is bound like
            // any other row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_patho_lab_test, parent, false);
            context = parent.getContext();
            viewHolder = new ItemViewHolder(view);

        } else if (viewType == TYPE_FOOTER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_lab_test_footer, parent, false);
            viewHolder = new FooterViewHolder(view);


        } else {
            // Reached only for a type outside the three constants, and getItemViewType returns
            // none.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item;

        if (holder instanceof ItemViewHolder) {
            item = data.get(position);
            // Leaves the row unfilled when TestId is empty, though such rows are already typed as
            // footers.
            if (!item.get("TestId").equalsIgnoreCase("")) {
                ((ItemViewHolder) holder).testName.setText(item.get("TestName"));
                ((ItemViewHolder) holder).testId = item.get("TestId");
                ((ItemViewHolder) holder).testDescrip.setText(item.get("TestDesp"));
                ((ItemViewHolder) holder).testAmt.setText(context.getString(R.string.common_rs) + item.get("TestPrice"));
                ((ItemViewHolder) holder).testJsonData = item.get("TestJsonData");
                ((ItemViewHolder) holder).collectPlace = item.get("TestCollectionPlace");
                ((ItemViewHolder) holder).centerId = item.get("TestCenterId");
                ((ItemViewHolder) holder).collectMode = Integer.parseInt(item.get("TestCollectMode"));

                // The literal text "null" counts as missing, just like an absent key. In that case
                // the label reads as no requirement, is greyed and cannot be clicked. Otherwise it
                // turns accent-coloured and the instruction text is kept in additionalReq.
                if (item.get("TestAdditionalInst") == null || item.get("TestAdditionalInst").equalsIgnoreCase("null")) {
                    ((ItemViewHolder) holder).testAdditionalRequire.setText(context.getString(R.string.no_additional_requirement));
                    ((ItemViewHolder) holder).testAdditionalRequire.setTextColor(context.getResources().getColor(R.color.colorIconDefault));
                    ((ItemViewHolder) holder).testAdditionalRequire.setClickable(false);

                } else {
                    ((ItemViewHolder) holder).testAdditionalRequire.setText(context.getString(R.string.additional_requirement));
                    ((ItemViewHolder) holder).additionalReq = item.get("TestAdditionalInst");
                    ((ItemViewHolder) holder).testAdditionalRequire.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    ((ItemViewHolder) holder).testAdditionalRequire.setClickable(true);

                }


                ((ItemViewHolder) holder).addIcon.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                ((ItemViewHolder) holder).removeIcon.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                ((ItemViewHolder) holder).infoIcon.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);


                ((ItemViewHolder) holder).isInCart = Integer.parseInt(item.get("TestInCart"));
                // Zero shows the add button. Any other parsed value shows the remove button on a
                // capsule background tinted in the danger colour.
                if (((ItemViewHolder) holder).isInCart == 0) {
                    ((ItemViewHolder) holder).addToCart.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).removeTest.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).addToCart.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).removeTest.setVisibility(View.VISIBLE);

                    Drawable drawable2 = context.getResources().getDrawable(R.drawable.login_capsule_btn);
                    drawable2.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorDanger), PorterDuff.Mode.SRC_IN));
                    ((ItemViewHolder) holder).removeTest.setBackground(drawable2);

                    ((ItemViewHolder) holder).removeTest.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener detaches itself on the first layout pass in which the
                            // remove button is visible.
                            if (((ItemViewHolder) holder).removeTest.getVisibility() == View.VISIBLE) {
                                ((ItemViewHolder) holder).removeTest.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });


                }


                ((ItemViewHolder) holder).addToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads testId from the holder at click time, so the call carries the id
                        // of the row this holder was last bound to.
                        pathologyLabTestListActivity.checkIfCartWithTest(((ItemViewHolder) holder).testId);

                    }
                });

                ((ItemViewHolder) holder).removeTest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pathologyLabTestListActivity.removeSelectedTest(((ItemViewHolder) holder).testId);
                    }
                });


                ((ItemViewHolder) holder).labTestCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the row's raw TestJsonData string unchanged as the TestData extra
                        // to the details screen.
                        Intent i = new Intent(pathologyLabTestListActivity, PathologyLabTestDetailsActivity.class);
                        i.putExtra("TestData", ((ItemViewHolder) holder).testJsonData);
                        pathologyLabTestListActivity.startActivity(i);
                    }
                });
            }
        } else if (holder instanceof FooterViewHolder) {
            // Binding the footer requests the next page while more data is available
            if (pathologyLabTestListActivity.isMoreData && position + 1 >= data.size() && data.size() >= 10) {
                // The page number is raised before the request so the fetch asks for the next
                // page. For example, a 10-entry list whose placeholder sits at index 9 passes both
                // size checks (9 + 1 >= 10 and 10 >= 10) and moves pageNo up by one, say from 1 to
                // 2. Every bind that meets these conditions repeats the increment and the request.
                pathologyLabTestListActivity.pageNo++;
                // Only the search text and the selected center are passed; the six other filter
                // arguments are empty strings.
                pathologyLabTestListActivity.getPathoLabTests(pathologyLabTestListActivity.searchTextStr, "","","",
                        "","","" , pathologyLabTestListActivity.centerIdSelected);
                ((FooterViewHolder) holder).loadText.setVisibility(View.VISIBLE);
            } else {
                ((FooterViewHolder) holder).loadText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Footer placeholders count as rows too, since they live in the same list.
        return data.size();
    }

    /**
     * Holds the views of one test row plus the row values copied in at bind time, which the click
     * listeners read later.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public String additionalReq = "";
        public String testId = "";
        public String collectPlace = "";
        public ImageView addIcon, addedToCart, infoIcon;
        public View itemView;
        public TextView testName, testDescrip, testAmt, testAdditionalRequire;
        public LinearLayout addToCart, removeTest;
        public ImageView removeIcon;
        public int isInCart = 0;
        public int collectMode = 0;
        public String testJsonData = "";
        public String centerId = "";
        public RelativeLayout labTestCard;


        public ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            testName = itemView.findViewById(R.id.pathoLabTestName);
            testDescrip = this.itemView.findViewById(R.id.pathoLabTestDescription);
            testAmt = this.itemView.findViewById(R.id.pathoLabTestPrice);
            testAdditionalRequire = this.itemView.findViewById(R.id.pathoLabTestAdditionInst);
            addToCart = this.itemView.findViewById(R.id.pathoLabTestAddToCart);
            addIcon = this.itemView.findViewById(R.id.pathoLabTestAddToCartIcon);
            removeTest = this.itemView.findViewById(R.id.pathoLabTestRemoveTest);
            removeIcon = this.itemView.findViewById(R.id.pathoLabTestRemoveTestIcon);
            labTestCard = this.itemView.findViewById(R.id.pathoLabTestCard);
            infoIcon = this.itemView.findViewById(R.id.pathoLabTestInfoIcon);

        }
    }

    /**
     * Holds the footer row. loadText is shown while a next page is being requested and hidden
     * otherwise.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View footerView;
        public TextView loadText;
        public View footerSpace;

        public FooterViewHolder(View footerView) {
            super(footerView);
            this.footerView = footerView;
            this.loadText = footerView.findViewById(R.id.labTestFooterBottomText);
            this.footerSpace = this.footerView.findViewById(R.id.labTestFooterBottomSpace);
        }
    }
}
