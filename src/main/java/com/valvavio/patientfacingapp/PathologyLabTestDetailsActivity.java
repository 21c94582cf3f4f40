/*
 * Shows the details of one pathology lab test, which arrives as a JSON string in the "TestData"
 * intent extra. onCreate first connects the RecyclerView to an adapter backed by sampleListArr. It
 * then parses the JSON and fills the action bar title, the description, price and pre-test text
 * views, and one list row per sample. Any exception during parsing stops the filling at that
 * point, so the screen may be left partly filled. The Up arrow closes the screen.
 */
package com.valvavio.patientfacingapp;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PathologyLabTestDetailsActivity extends AppCompatActivity {

    private TextView testDescrip,testPrice,testAddReq;
    private RecyclerView sampleRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Row data the adapter reads; rows are added to this same list after the adapter is built, so
     * the reference must not be replaced.
     */
    private ArrayList<HashMap<String, String>> sampleListArr;
    private PathologyOrderTestSampleListRecycleAdapter pathologyOrderTestSampleListRecycleAdapter;
    private JSONObject testDetailObj;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology_lab_test_details);

        testDescrip = findViewById(R.id.pathoDetLabDesp);
        testPrice = findViewById(R.id.pathoDetLabPrice);
        testAddReq = findViewById(R.id.pathoDetLabAdditionalReq);
        sampleRecycleView = findViewById(R.id.pathoDetLabSampleList);
        sampleListArr = new ArrayList<HashMap<String, String>>();
        // The adapter gets this list instance, which is still empty here and is filled later in
        // this method.
        pathologyOrderTestSampleListRecycleAdapter = new PathologyOrderTestSampleListRecycleAdapter(sampleListArr, PathologyLabTestDetailsActivity.this);
        mLayoutManager = new LinearLayoutManager(PathologyLabTestDetailsActivity.this);
        sampleRecycleView.setLayoutManager(mLayoutManager);
        sampleRecycleView.setItemAnimator(new DefaultItemAnimator());
        sampleRecycleView.setAdapter(pathologyOrderTestSampleListRecycleAdapter);

        String testDetail = getIntent().getStringExtra("TestData");
        try {
            testDetailObj = new JSONObject(testDetail);

            getSupportActionBar().setTitle(testDetailObj.getString("name"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
            // Tints the back arrow white before it is set as the Up indicator.
            upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

            testDescrip.setText(getResources().getString(R.string.common_description)+testDetailObj.getString("description"));
            testPrice.setText(getResources().getString(R.string.total_price_rupess)+testDetailObj.getString("rate"));

            // getString gives a JSON null as the text "null", so that text is treated as having no
            // instructions and shows the default message in the icon colour instead.
            if (testDetailObj.getString("pre_test_instructions") != null && !testDetailObj.getString("pre_test_instructions").equalsIgnoreCase("null")){
                testAddReq.setText(testDetailObj.getString("pre_test_instructions"));
                testAddReq.setTextColor(getResources().getColor(R.color.colorAccent));
            }else {
                testAddReq.setText(getResources().getString(R.string.no_additional_requirement));
                testAddReq.setTextColor(getResources().getColor(R.color.colorIconDefault));
            }

            // Each array element holds a nested "sample" object, and its type, description, amount
            // and patient instructions become one row map. The status and fourth slots are left
            // empty. For example, two elements give two rows.
            JSONArray sampleJArray = testDetailObj.getJSONArray("samples");
            Log.d("Sample Length",sampleJArray.length()+"");
            for (int z = 0; z<sampleJArray.length(); z++){
                JSONObject sampleObj = sampleJArray.getJSONObject(z);
                HashMap<String, String> sampleH = new HashMap<String, String>();
                sampleH.put("SampleName",sampleObj.getJSONObject("sample").getString("type"));
                Log.d("Sample NAme",sampleObj.getJSONObject("sample").getString("type"));
                sampleH.put("SampleStatus","");
                sampleH.put("SampleFirst",sampleObj.getJSONObject("sample").getString("description"));
                sampleH.put("SampleSecond",sampleObj.getJSONObject("sample").getString("amount"));
                sampleH.put("SampleThird",sampleObj.getJSONObject("sample").getString("pre_sample_instructions_for_patient"));
                sampleH.put("SampleFourth", "");
                sampleListArr.add(sampleH);
            }
            // Rows were added directly to the shared list, so the adapter must be told to redraw.
            pathologyOrderTestSampleListRecycleAdapter.notifyDataSetChanged();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Enabled by setDisplayHomeAsUpEnabled above; finishing returns to the previous
            // screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:return super.onOptionsItemSelected(item);
        }
    }
}
