/*
 * Entry screen for ordering lab tests. The upload-prescription card starts PathologyUploadPres,
 * and tapping either the search field or the browse row starts PathologyLabTestListActivity.
 * onCreate only styles the action bar, looks up views, opens the shared preferences and wires the
 * three click listeners; the up arrow finishes the screen.
 */
package com.valvavio.patientfacingapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class PathologyOrderModeActivity extends AppCompatActivity {
    private CardView uploadPresMode;
    private EditText searchTest;
    private RelativeLayout browseTest, havePrescription;
    private ImageView pathologyOrderModeArrow;
    private SharedPreferences appPreference;
    private AppConfigClass appConfigClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patho_order_mode_presc);

        getSupportActionBar().setTitle(getResources().getString(R.string.order_test));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted white to stand out on the action bar.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        uploadPresMode = findViewById(R.id.pathoOrderModeUpPres);
        searchTest = findViewById(R.id.pathoOrderModeSearchTest);
        browseTest = findViewById(R.id.pathoOrderModeBrowseTest);
        havePrescription = findViewById(R.id.havePrescription);
        pathologyOrderModeArrow = findViewById(R.id.pathologyOrderModeArrow);

        appConfigClass = new AppConfigClass();
        // Private preferences file named by AppConfigClass.appSharedPref.
        appPreference = getSharedPreferences(AppConfigClass.appSharedPref, MODE_PRIVATE);

        uploadPresMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PathologyOrderModeActivity.this, PathologyUploadPres.class);
                startActivity(intent);
            }
        });
        // Tapping the search field opens the test list, the same target as the browse row, rather
        // than searching on this screen.
        searchTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PathologyOrderModeActivity.this, PathologyLabTestListActivity.class);
                startActivity(intent);
            }
        });
        browseTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PathologyOrderModeActivity.this, PathologyLabTestListActivity.class);
                startActivity(intent);
            }
        });
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
