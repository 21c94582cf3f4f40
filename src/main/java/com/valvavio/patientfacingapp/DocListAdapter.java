/*
 * Fills doctor rows of a ListView from a list of string maps and picks what a tap does based on
 * which activity hosts the list. getView shows each doctor's id, name and specialisations, shows a
 * chat, video or clinic cost only when that key is present, and loads the doctor's photo through a
 * shared Volley ImageLoader. When the host is one of four record or health-matrix screens, the
 * specialisations, costs, icons, divider and photo are hidden and a tap passes the doctor id to
 * that screen's shareRecord. Otherwise a tap opens DoctorDetailActivity, and every tap first
 * writes the parsed id into the static AppConfigClass.doctorId.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class DocListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all instances share it; each constructor call replaces it with an inflater from
     * the newest activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;

    public DocListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appConfigClass = new AppConfigClass();
        // Opens the preferences file named by AppConfigClass.appSharedPref in private mode.
        sharedPreferences=a.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the doctor's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        if (convertView == null) {
           vi = inflater.inflate(R.layout.doc_list_row, null);
        } else {
            vi = convertView;
        }

        final TextView docId = vi.findViewById(R.id.docListIdTv);
        final TextView docName = vi.findViewById(R.id.docListNameTv);
        final TextView chatCost = vi.findViewById(R.id.docListChatCostTv);
        final TextView videoCost = vi.findViewById(R.id.docListVideoCostTv);
        final TextView clinicCost = vi.findViewById(R.id.docListClinicCostTv);
        final TextView spec = vi.findViewById(R.id.docListSpecialisationTv);
        final NetworkImageView thumb = vi.findViewById(R.id.docListIcon);
        final ImageView chatImageView=vi.findViewById(R.id.docListChatIcon);
        final ImageView videoImageView=vi.findViewById(R.id.docListVideoIcon);
        final ImageView clinicImageView=vi.findViewById(R.id.docListClinicIcon);

        final CardView cardLayout=vi.findViewById(R.id.docListCardLayout);
        View viewLine=vi.findViewById(R.id.docListLineDivider);
        RelativeLayout topLayout=vi.findViewById(R.id.docListTopLayout);


        chatImageView.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        videoImageView.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        clinicImageView.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // Every cost view and icon starts hidden on each call, so a recycled row never keeps the
        // costs of the doctor it showed before; each pair is shown again below only if its key is
        // present.
        chatImageView.setVisibility(View.GONE);
        videoImageView.setVisibility(View.GONE);
        clinicImageView.setVisibility(View.GONE);

        chatCost.setVisibility(View.GONE);
        videoCost.setVisibility(View.GONE);
        clinicCost.setVisibility(View.GONE);

        HashMap<String, String> docListInfo = new HashMap<String, String>();
        docListInfo = data.get(position);
        docId.setText(docListInfo.get("DocId"));
        docName.setText(docListInfo.get("DocName"));
        spec.setText(docListInfo.get("DocSpecList"));
        // A null value keeps that service's icon and cost hidden. For example, ChatCost "300"
        // shows the common_rs prefix followed by "300", while an absent VideoCost leaves the video
        // pair gone.
        if(docListInfo.get("ChatCost")!=null) {
            chatCost.setText(activity.getResources().getString(R.string.common_rs) + docListInfo.get("ChatCost"));

            chatImageView.setVisibility(View.VISIBLE);
            chatCost.setVisibility(View.VISIBLE);
        }

        if(docListInfo.get("VideoCost")!=null) {
            videoCost.setText(activity.getResources().getString(R.string.common_rs) + docListInfo.get("VideoCost"));

            videoImageView.setVisibility(View.VISIBLE);
            videoCost.setVisibility(View.VISIBLE);
        }

        if(docListInfo.get("ClinicCost")!=null) {
            clinicCost.setText(activity.getResources().getString(R.string.common_rs) + docListInfo.get("ClinicCost"));

            clinicImageView.setVisibility(View.VISIBLE);
            clinicCost.setVisibility(View.VISIBLE);
        }


        // The host activity's simple class name, compared without regard to case, selects the
        // layout mode; the tap handler checks the same four names again.
        String callingAction=activity.getClass().getSimpleName();
        if(callingAction.equalsIgnoreCase("RecordViewActivity")||callingAction.equalsIgnoreCase("RecordsActivity")
                ||callingAction.equalsIgnoreCase("HealthMatrixActivity")||callingAction.equalsIgnoreCase("HealthMatrixDetailActivity")) {
            spec.setVisibility(View.GONE);
            chatCost.setVisibility(View.GONE);
            videoCost.setVisibility(View.GONE);
            clinicCost.setVisibility(View.GONE);

            chatImageView.setVisibility(View.GONE);
            videoImageView.setVisibility(View.GONE);
            clinicImageView.setVisibility(View.GONE);

            viewLine.setVisibility(View.GONE);
            thumb.setVisibility(View.GONE);

            // Gives the card the full width and a fixed height of 250, which LayoutParams reads as
            // raw pixels, and centres the top layout's content vertically.
            LinearLayout.LayoutParams relParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,250);
            cardLayout.setLayoutParams(relParam);
            topLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        else{
            // Takes the ImageLoader from the AppImageRequest singleton and keeps it in the public
            // field; get() shows ic_reload until the image arrives and the system alert icon on
            // error, and setImageUrl binds the same URL to the NetworkImageView.
            imageLoader = AppImageRequest.getInstance(this.activity).getImageLoader();
            imageLoader.get(docListInfo.get("DocImage"),
                    ImageLoader.getImageListener(thumb, R.drawable.ic_reload, android.R.drawable.ic_dialog_alert));
            thumb.setImageUrl(docListInfo.get("DocImage"), imageLoader);
        }

        // The listener is replaced on each getView call, so a recycled card always acts on the
        // doctor it currently shows.
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the id from the TextView under the tapped card; it must be a decimal
                // integer, or parseInt throws NumberFormatException before any screen is opened or
                // notified.
                TextView docIdTv=v.findViewById(R.id.docListIdTv);
                AppConfigClass.doctorId=Integer.parseInt(docIdTv.getText().toString());
                String callingAct=activity.getClass().getSimpleName();
                if(callingAct.equalsIgnoreCase("RecordViewActivity"))
                {
                    // Each sharing branch casts the host to the class whose simple name matched
                    // and passes the id as text to its shareRecord.
                    RecordViewActivity recordViewActivity=(RecordViewActivity)activity;
                    recordViewActivity.shareRecord(docIdTv.getText().toString());
                }
                else if(callingAct.equalsIgnoreCase("RecordsActivity"))
                {
                    RecordsActivity recordsActivity=(RecordsActivity)activity;
                    recordsActivity.shareRecord(docIdTv.getText().toString());
                }
                else if(callingAct.equalsIgnoreCase("HealthMatrixActivity"))
                {
                    HealthMatrixActivity healthMatrixActivity=(HealthMatrixActivity)activity;
                    healthMatrixActivity.shareRecord(docIdTv.getText().toString());
                }
                else if(callingAct.equalsIgnoreCase("HealthMatrixDetailActivity"))
                {
                    HealthMatrixDetailActivity healthMatrixDetailActivity=(HealthMatrixDetailActivity)activity;
                    healthMatrixDetailActivity.shareRecord(docIdTv.getText().toString());
                }
                else{
                    Intent docDetail = new Intent(activity, DoctorDetailActivity.class);
                    docDetail.putExtra("doc_id", docIdTv.getText().toString());
                    // CallingAction is taken from the static DocListActivity.callingAction, not
                    // from the host's class name.
                    docDetail.putExtra("CallingAction", DocListActivity.callingAction);
                    activity.startActivity(docDetail);
                }

            }
        });

        return vi;
    }
}
