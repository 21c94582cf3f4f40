/*
 * Collects gender, weight, height and, when method 2 is among the requested methods, an age picked
 * from a snapping horizontal list, then checks them and opens HealthCalculatorOutputActivity with
 * them. onCreate binds the views and reads the "SelectMethod" integer list from the launching
 * intent. It then wires the listeners and last fills the age list. Listeners share state through
 * fields: the scroll listener sets ageVal, genderSelected sets gender, and the calculate button
 * reads both along with the text fields. All values are passed on as string extras, together with
 * the method list.
 */
package com.valvavio.patientfacingapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HealthCalculatorInputActivity extends AppCompatActivity {

    private RelativeLayout ageLayout;
    private ImageView maleIcon, femaleIcon, transIcon, triIcon;
    private TextView maleText, femaleText, transText;
    private RelativeLayout maleGen, femaleGen, tranGen;
    private ImageButton addWeight, addHeight, minusWeight, minusHeight;
    private RecyclerView healthCalAgeList;
    /**
     * weightVal and heightVal are scratch values re-read from the text fields on every +/- click;
     * ageVal changes only when the age list comes to rest on an item and stays 0 until then.
     */
    int weightVal = 0, heightVal = 0, ageVal = 0;
    private List<HealthCalculatorModel> healthCalculatorModelList;
    private HealthCalculatorAgeAdapter healthCalculatorAgeAdapter;
    private EditText weight, height;
    private Button calculate;
    /**
     * The empty list created in onCreate is replaced by the intent extra, so this holds whatever
     * list the caller sent.
     */
    private ArrayList<Integer>  selectedMethod;
    /**
     * Stays empty until one of the three gender rows is tapped; the calculate button refuses to go
     * on while it is empty.
     */
    private String gender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_calculator_input);
        maleIcon = findViewById(R.id.healthCalMaleIcon);
        femaleIcon = findViewById(R.id.healthCalFemaleIcon);
        transIcon = findViewById(R.id.healthCalTransIcon);
        maleText = findViewById(R.id.healthCalMaleText);
        femaleText = findViewById(R.id.healthCalFemaleText);
        transText = findViewById(R.id.healthCalTransText);
        maleGen = findViewById(R.id.healthCalMale);
        femaleGen = findViewById(R.id.healthCalFemale);
        tranGen = findViewById(R.id.healthCalTrans);
        addWeight = findViewById(R.id.healthCalPlusW);
        addHeight = findViewById(R.id.healthCalPlusH);
        minusWeight = findViewById(R.id.healthCalMinusW);
        minusHeight = findViewById(R.id.healthCalMinusH);
        triIcon = findViewById(R.id.healthCalInputMarker);
        weight = findViewById(R.id.healthCalWeight);
        height = findViewById(R.id.healthCalHeight);
        calculate = findViewById(R.id.healthCalCalculate);
        healthCalAgeList = findViewById(R.id.healthCalAgeList);
        ageLayout = findViewById(R.id.healthCalAgeLayout);
        healthCalculatorModelList = new ArrayList<>();
        selectedMethod = new ArrayList<>();
        healthCalculatorAgeAdapter = new HealthCalculatorAgeAdapter(healthCalculatorModelList, HealthCalculatorInputActivity.this);
        // Needs a theme that supplies an action bar, because getSupportActionBar returns null
        // otherwise and these calls would throw.
        getSupportActionBar().setTitle(getResources().getString(R.string.health_input_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SRC_IN keeps only the arrow's shape (its alpha) and paints it fully white; the same mode
        // tints the marker and the +/- buttons below.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        triIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        minusWeight.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        minusHeight.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        addWeight.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        addHeight.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        // Puts the cursor after any text the weight field starts with, so typing appends.
        weight.setSelection(weight.getText().length());

        // Horizontal so ages scroll sideways; the scroll listener uses this same manager to map
        // the snapped view back to a list position.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        healthCalAgeList.setLayoutManager(linearLayoutManager);
        healthCalAgeList.setItemAnimator(new DefaultItemAnimator());
        healthCalAgeList.setAdapter(healthCalculatorAgeAdapter);
        Intent intent = getIntent();
        // The launching intent must carry "SelectMethod", because getIntegerArrayListExtra returns
        // null when it is absent and the toString call on the next line would throw.
        selectedMethod = intent.getIntegerArrayListExtra("SelectMethod");
        Log.d("Selected Method", selectedMethod.toString());
        // The age picker is shown only for method 2, and calculate later uses this visibility to
        // decide whether an age is required.
        ageLayout.setVisibility(View.GONE);
        if (selectedMethod.contains(2)) {
            ageLayout.setVisibility(View.VISIBLE);
        }
        // Overrides the fling target so a fling moves exactly one item from the current snap view,
        // however fast it is.
        final LinearSnapHelper snapHelper = new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View view = findSnapView(layoutManager);
                if (view == null)
                    return RecyclerView.NO_POSITION;
                int currentPosition = layoutManager.getPosition(view);
                int targetPosition = -1;
                if (layoutManager.canScrollHorizontally()) {
                    // A negative velocity steps back and any other value, zero included, steps
                    // forward: from position 10, velocityX -500 gives 9 and velocityX 0 gives 11.
                    if (velocityX < 0) {
                        targetPosition = currentPosition - 1;
                    } else {
                        targetPosition = currentPosition + 1;
                    }
                }

                // Checked after the horizontal case and overrides it, but this horizontal manager
                // cannot scroll vertically, so the horizontal result stands.
                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = currentPosition - 1;
                    } else {
                        targetPosition = currentPosition + 1;
                    }
                }
                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                // Clamps to the valid range: with the 122 age entries, a forward fling from 121
                // gives 122, clamped to 121, and a backward fling from 0 gives -1, clamped to 0.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        };
        snapHelper.attachToRecyclerView(healthCalAgeList);
        // Enlarges and darkens the centred age when scrolling stops, and shrinks and greys it
        // again when a drag begins.
        healthCalAgeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reads the age from the model at the snapped position; because ageData puts two
                // age-0 entries first, position p from 2 on holds age p-1, so position 32 gives
                // ageVal 31.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(linearLayoutManager);
                    TextView ageText = centerView.findViewById(R.id.healthCalAge);
                    ageText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    ageText.setTextSize(30);
                    int pos = linearLayoutManager.getPosition(centerView);
                    Log.e("Snapped Item Position:", "" + healthCalculatorModelList.get(pos).getAge());
                    ageVal = healthCalculatorModelList.get(pos).getAge();
                }

                // Only the view centred at the start of the drag is restyled; the view that ends
                // up centred is highlighted by the idle branch above.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    View centerView = snapHelper.findSnapView(linearLayoutManager);
                    TextView ageText = centerView.findViewById(R.id.healthCalAge);
                    ageText.setTextColor(getResources().getColor(R.color.colorCardBack));
                    ageText.setTextSize(20);
                }
            }
        });
        // Empty text counts as 0, so the first tap on an empty field writes "1"; the field must
        // hold a whole number for parseInt.
        addWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weight.getText().toString().equals("")) {
                    weightVal = 0;
                } else {
                    weightVal = Integer.parseInt(weight.getText().toString());
                }
                weightVal = weightVal + 1;
                weight.setText(Integer.toString(weightVal));
            }
        });
        // The value is written back only if it stays non-negative: at "0", 0-1 = -1, so the field
        // keeps "0" and weightVal is reset to 0, and an empty field stays empty.
        minusWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weight.getText().toString().equals("")) {
                    weightVal = 0;
                } else {
                    weightVal = Integer.parseInt(weight.getText().toString());
                }
                weightVal = weightVal - 1;
                if ((weightVal) >= 0) {
                    weight.setText(Integer.toString(weightVal));
                } else {
                    weightVal = 0;
                }
            }
        });
        // Same as the weight plus button, for height.
        addHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (height.getText().toString().equals("")) {
                    heightVal = 0;
                } else {
                    heightVal = Integer.parseInt(height.getText().toString());
                }
                heightVal = heightVal + 1;
                height.setText(Integer.toString(heightVal));
            }
        });
        // Same floor at zero as the weight minus button, for height.
        minusHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (height.getText().toString().equals("")) {
                    heightVal = 0;
                } else {
                    heightVal = Integer.parseInt(height.getText().toString());
                }
                heightVal = heightVal - 1;
                if ((heightVal) >= 0) {
                    height.setText(Integer.toString(heightVal));
                } else {
                    heightVal = 0;
                }
            }
        });
        // Each gender row passes its own id (1, 2 or 3) to genderSelected.
        maleGen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderSelected(1);
            }
        });
        femaleGen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderSelected(2);
            }
        });
        tranGen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderSelected(3);
            }
        });
        // Checks run in a fixed order: gender, weight, height, then age. The first one that fails
        // shows its toast and nothing else happens. Weight and height are refused only when empty
        // or exactly "0".
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gender.equals("")) {
                    Toast.makeText(HealthCalculatorInputActivity.this, getResources().getString(R.string.select_gender_msg), Toast.LENGTH_SHORT).show();
                } else if (weight.getText().toString().equals("") || weight.getText().toString().equals("0")) {
                    Toast.makeText(HealthCalculatorInputActivity.this, getResources().getString(R.string.enter_weight_msg), Toast.LENGTH_SHORT).show();
                } else if (height.getText().toString().equals("") || height.getText().toString().equals("0")) {
                    Toast.makeText(HealthCalculatorInputActivity.this, getResources().getString(R.string.enter_height_msg), Toast.LENGTH_SHORT).show();
                } else if (ageVal == 0 && ageLayout.getVisibility() == View.VISIBLE) {
                    Toast.makeText(HealthCalculatorInputActivity.this, getResources().getString(R.string.select_age_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // All inputs travel as strings. The method list is sent back out under
                    // "selectedMethod", a different key from the "SelectMethod" it came in under.
                    Intent intent = new Intent(HealthCalculatorInputActivity.this, HealthCalculatorOutputActivity.class);
                    intent.putExtra("weight", weight.getText().toString());
                    intent.putExtra("height", height.getText().toString());
                    intent.putExtra("age", "" + ageVal);
                    intent.putExtra("gender", "" + gender);
                    intent.putIntegerArrayListExtra("selectedMethod", selectedMethod);
                    startActivity(intent);
                }
            }
        });
        // Runs after the adapter is attached, so notifyDataSetChanged inside it shows the filled
        // list.
        ageData();
    }

    /**
     * The toolbar Up arrow just finishes this activity; any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds 122 entries: the same age-0 object added twice at positions 0 and 1, then new objects
     * for ages 1 to 120 at positions 2 to 121.
     */
    private void ageData() {
        HealthCalculatorModel healthCalculatorModel = new HealthCalculatorModel();
        healthCalculatorModel.setAge(0);
        healthCalculatorModelList.add(healthCalculatorModel);
        // Sets the same instance again, so positions 0 and 1 hold one shared object.
        healthCalculatorModel.setAge(0);
        healthCalculatorModelList.add(healthCalculatorModel);
        for (int i = 1; i <= 120; i++) {
            healthCalculatorModel = new HealthCalculatorModel();
            healthCalculatorModel.setAge(i);
            healthCalculatorModelList.add(healthCalculatorModel);
        }
        healthCalculatorAgeAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the gender string sent on by calculate and highlights the chosen row: primary
     * background with a white label and icon, while the other two get a white background and
     * card-back tint. An id other than 1 to 3 changes nothing.
     */
    private void genderSelected(int id) {
        switch (id) {
            case 1:
                gender = "Male";
                maleGen.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                femaleGen.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tranGen.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                maleText.setTextColor(getResources().getColor(R.color.colorWhite));
                femaleText.setTextColor(getResources().getColor(R.color.colorCardBack));
                transText.setTextColor(getResources().getColor(R.color.colorCardBack));
                maleIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                femaleIcon.setColorFilter(getResources().getColor(R.color.colorCardBack), PorterDuff.Mode.SRC_IN);
                transIcon.setColorFilter(getResources().getColor(R.color.colorCardBack), PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                gender = "Female";
                femaleGen.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                maleGen.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                tranGen.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                femaleText.setTextColor(getResources().getColor(R.color.colorWhite));
                maleText.setTextColor(getResources().getColor(R.color.colorCardBack));
                transText.setTextColor(getResources().getColor(R.color.colorCardBack));
                femaleIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                maleIcon.setColorFilter(getResources().getColor(R.color.colorCardBack), PorterDuff.Mode.SRC_IN);
                transIcon.setColorFilter(getResources().getColor(R.color.colorCardBack), PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                gender = "Transgender";
                tranGen.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                maleGen.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                femaleGen.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                transText.setTextColor(getResources().getColor(R.color.colorWhite));
                maleText.setTextColor(getResources().getColor(R.color.colorCardBack));
                femaleText.setTextColor(getResources().getColor(R.color.colorCardBack));
                transIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                femaleIcon.setColorFilter(getResources().getColor(R.color.colorCardBack), PorterDuff.Mode.SRC_IN);
                maleIcon.setColorFilter(getResources().getColor(R.color.colorCardBack), PorterDuff.Mode.SRC_IN);
                break;
        }
    }
}
