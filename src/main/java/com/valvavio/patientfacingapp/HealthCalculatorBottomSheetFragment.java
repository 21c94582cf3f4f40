/*
 * Bottom sheet that explains a health calculator result, chosen by the "Type" argument. Type 1
 * shows the BMI table and colours the one band that holds the "BMI" argument. Any other value
 * shows the BMR section, with a description built from an HTML string resource. Arguments must be
 * set before the sheet is shown, because getArguments is used without a null check.
 */
package com.valvavio.patientfacingapp;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class HealthCalculatorBottomSheetFragment extends BottomSheetDialogFragment {

    private LinearLayout bmrInfo,bmiInfo;
    /**
     * Read from the "BMI" argument; only the BMI branch uses it.
     */
    private double bmiVal;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_sheet_bmi, container, false);

        TextView head, subText;
        head = view.findViewById(R.id.healthCalBottomSheetHeader);
        subText = view.findViewById(R.id.healthCalBottomSheetSubText);
        bmrInfo =view.findViewById(R.id.healthCalBottomSheetBMRInfo);
        bmiInfo =view.findViewById(R.id.healthCalBottomBMIInfo);

        // A Type missing from the bundle reads as 0, so it takes the BMR branch.
        if (getArguments().getInt("Type")==1){
            bmiInfo.setVisibility(View.VISIBLE);
            bmrInfo.setVisibility(View.GONE);

            head.setText(getActivity().getResources().getString(R.string.bmi));
            subText.setVisibility(View.VISIBLE);

            // Eight bands, each with a label view and a value view that are coloured together.
            TextView bmi_vs_uw_t, bmi_su_uw_t, bmi_uw_t, bmi_hw_t, bmi_ow_t, bmi_mo_b_t, bmi_so_b_t, bmi_vso_b_t;
            TextView bmi_vs_uw_val, bmi_su_uw_val, bmi_uw_val, bmi_hw_val, bmi_ow_val, bmi_mo_b_val, bmi_so_b_val, bmi_vso_b_val;


            bmi_vs_uw_t = view.findViewById(R.id.bmiVSUWText);
            bmi_su_uw_t = view.findViewById(R.id.bmiSUWText);
            bmi_uw_t = view.findViewById(R.id.bmiUWText);
            bmi_hw_t = view.findViewById(R.id.bmiHWText);
            bmi_ow_t = view.findViewById(R.id.bmiOWText);
            bmi_mo_b_t = view.findViewById(R.id.bmiMOBText);
            bmi_so_b_t = view.findViewById(R.id.bmiSOBText);
            bmi_vso_b_t = view.findViewById(R.id.bmiVSOBText);

            bmi_vs_uw_val = view.findViewById(R.id.bmiVSUWVal);
            bmi_su_uw_val = view.findViewById(R.id.bmiSUWVal);
            bmi_uw_val = view.findViewById(R.id.bmiUWVal);
            bmi_hw_val = view.findViewById(R.id.bmiHWVal);
            bmi_ow_val = view.findViewById(R.id.bmiOWVal);
            bmi_mo_b_val = view.findViewById(R.id.bmiMOBVal);
            bmi_so_b_val = view.findViewById(R.id.bmiSOBVal);
            bmi_vso_b_val = view.findViewById(R.id.bmiVSOBVal);

            // A missing "BMI" key reads as 0.0, which falls in the first band.
            bmiVal = getArguments().getDouble("BMI");

            // Each band excludes its lower bound and includes its upper: 18.5 colours the third
            // band blue, 18.6 the fourth band with the success colour.
            if (bmiVal <= 15.0){
                bmi_vs_uw_t.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
                bmi_vs_uw_val.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
            }
            else if (bmiVal > 15.0 && bmiVal <= 16.0){
                bmi_su_uw_t.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
                bmi_su_uw_val.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
            }
            else if (bmiVal > 16.0 && bmiVal <= 18.5){
                bmi_uw_t.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
                bmi_uw_val.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
            }
            else if (bmiVal > 18.5 && bmiVal <= 25.0){
                // Only the fourth band, above 18.5 up to 25, uses the success colour; the three
                // bands below it use blue.
                bmi_hw_t.setTextColor(getActivity().getResources().getColor(R.color.colorSuccess));
                bmi_hw_val.setTextColor(getActivity().getResources().getColor(R.color.colorSuccess));
            }
            else if (bmiVal > 25.0 && bmiVal <= 30.0){
                bmi_ow_t.setTextColor(getActivity().getResources().getColor(R.color.colorYellow));
                bmi_ow_val.setTextColor(getActivity().getResources().getColor(R.color.colorYellow));
            }
            else if (bmiVal > 30.0 && bmiVal <= 35.0){
                bmi_mo_b_t.setTextColor(getActivity().getResources().getColor(R.color.colorDanger));
                bmi_mo_b_val.setTextColor(getActivity().getResources().getColor(R.color.colorDanger));
            }
            else if (bmiVal > 35.0 && bmiVal <= 40.0){
                bmi_so_b_t.setTextColor(getActivity().getResources().getColor(R.color.colorDanger));
                bmi_so_b_val.setTextColor(getActivity().getResources().getColor(R.color.colorDanger));
            }
            else {
                bmi_vso_b_t.setTextColor(getActivity().getResources().getColor(R.color.colorDanger));
                bmi_vso_b_val.setTextColor(getActivity().getResources().getColor(R.color.colorDanger));
            }
        }
        else {
            bmiInfo.setVisibility(View.GONE);
            bmrInfo.setVisibility(View.VISIBLE);

            head.setText(getActivity().getResources().getString(R.string.bmr));
            // The BMI subtitle is hidden in BMR mode.
            subText.setVisibility(View.GONE);

            TextView bmr_more_info = view.findViewById(R.id.healthCalBottomSheetBMRDesp);
            // The resource holds HTML markup, which is turned into styled text rather than shown
            // as raw tags.
            bmr_more_info.setText(getSpannedText(getActivity().getResources().getString(R.string.bmr_more_info)));
        }

        return view;
    }

    private Spanned getSpannedText(String htmlText) {
        // On Android N and later the compact mode is passed explicitly; older versions only have
        // the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlText,Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(htmlText);
        }
    }
}
