/*
 * Lists the available health calculators and passes the user's choices to the input screen. The
 * list is filled locally with two entries, BMI as type 1 and BMR as type 2, and drawn by an
 * adapter that receives this activity. On Proceed, the selectedCalculation list goes into the
 * launch intent as an integer array extra, or a toast is shown when the list is empty. This class
 * only creates and reads that list.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HealthCalculatorActivity extends AppCompatActivity {

    private List<HealthCalculatorModel> healthCalculatorModelList;
    private RecyclerView healthCalList;
    private HealthCalculatorListAdapter healthCalculatorListAdapter;
    /**
     * Public, so code holding this activity can change it; it is sent to the input screen under
     * the key "SelectMethod".
     */
    public ArrayList<Integer> selectedCalculation;
    private Button proceed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_calculator);

        getSupportActionBar().setTitle(getResources().getString(R.string.health_cal_header));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Tints the back arrow white; SRC_IN keeps the arrow's shape and replaces only its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        healthCalList = findViewById(R.id.healthCalList);
        proceed = findViewById(R.id.healthCalProceed);

        healthCalculatorModelList = new ArrayList<>();
        selectedCalculation = new ArrayList<>();

        // The adapter holds this same list instance, so entries added later in dummyData appear
        // after notifyDataSetChanged.
        healthCalculatorListAdapter = new HealthCalculatorListAdapter(healthCalculatorModelList, HealthCalculatorActivity.this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(HealthCalculatorActivity.this);
        healthCalList.setLayoutManager(layoutManager);
        healthCalList.setItemAnimator(new DefaultItemAnimator());
        healthCalList.setAdapter(healthCalculatorListAdapter);

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Selected Cat", selectedCalculation.toString());
                // With nothing selected the user stays on this screen and only gets the toast.
                if (selectedCalculation.size()!=0){

                    Intent intent = new Intent(HealthCalculatorActivity.this, HealthCalculatorInputActivity.class);
                    intent.putIntegerArrayListExtra("SelectMethod", selectedCalculation);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(HealthCalculatorActivity.this, getResources().getString(R.string.select_calculate_method_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs after the adapter is attached, so the notify call inside it redraws the rows
        // already bound.
        dummyData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The type codes matter downstream: the bottom sheet treats Type 1 as BMI and any other value
     * as BMR.
     */
    private void dummyData() {
        HealthCalculatorModel healthCalculatorModel1 = new HealthCalculatorModel();
        healthCalculatorModel1.setName("Body Mass Index (BMI)");
        healthCalculatorModel1.setCalType(1);
        healthCalculatorModelList.add(healthCalculatorModel1);

        HealthCalculatorModel healthCalculatorModel2 = new HealthCalculatorModel();
        healthCalculatorModel2.setName("Basal Metabolic Rate (BMR)");
        healthCalculatorModel2.setCalType(2);
        healthCalculatorModelList.add(healthCalculatorModel2);

        healthCalculatorListAdapter.notifyDataSetChanged();
    }
}
