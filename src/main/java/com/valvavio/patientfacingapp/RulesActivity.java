/*
 * Shows a rules screen whose three header layouts act as tabs, each with an underline view under
 * it. Clicking a header makes its own underline visible and the other two invisible, so at most
 * one underline shows after any click. Only the underlines change here; this code never switches
 * any other content.
 */
package com.valvavio.patientfacingapp;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class RulesActivity extends AppCompatActivity {
    private RelativeLayout hiwLayout, cancelLayout,  rescheduleLayout;
    private View hiwBottomView, cancelBottomView,  rescheduleBottomView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        hiwLayout = findViewById(R.id.ruleHIWLayout);
        cancelLayout = findViewById(R.id.ruleCancelLayout);
        rescheduleLayout = findViewById(R.id.ruleResLayout);
        hiwBottomView = findViewById(R.id.ruleHWBottomLine);
        cancelBottomView = findViewById(R.id.ruleCancelBottomLine);
        rescheduleBottomView = findViewById(R.id.ruleResBottomLine);
        // Each of the three listeners sets all three underlines, not just its own. That keeps a
        // single tab marked no matter which tab was marked before; for example, after tapping
        // cancel and then how-it-works, only the first underline is visible.
        hiwLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                hiwBottomView.setVisibility(View.VISIBLE);
                cancelBottomView.setVisibility(View.INVISIBLE);
                rescheduleBottomView.setVisibility(View.INVISIBLE);
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                cancelBottomView.setVisibility(View.VISIBLE);
                hiwBottomView.setVisibility(View.INVISIBLE);
                rescheduleBottomView.setVisibility(View.INVISIBLE);
            }
        });
        rescheduleLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                rescheduleBottomView.setVisibility(View.VISIBLE);
                cancelBottomView.setVisibility(View.INVISIBLE);
                hiwBottomView.setVisibility(View.INVISIBLE);
            }
        });
    }
}
