/*
 * Binds each appointment, held as a string map, to a list row card and sets up the row's actions.
 * getView fills the card from the map. It then picks which buttons, icons and info text appear
 * from the appointment type, video settings, approval flag and past or active state. The cancel
 * and reschedule handlers first check canModifyAppt, then cast the activity to AppointmentActivity
 * and call it, so the adapter must be built with that activity. Joining video either opens an
 * external link once the start time is reached, or registers a call-state listener that starts
 * VideoActivity on an idle event.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppointmentListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * One map per appointment. getView reads keys such as ApptType, ApptActivePast, ApptApproval,
     * ApptTypeText and videoTool without null checks, so each map must carry them, and videoTool
     * must parse as an integer.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so the inflater set by the most recently constructed adapter is shared by all
     * instances.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    private AppDatabaseManager appDatabaseManager;
    private SharedPreferences sharedPreferences;
    private AppConfigClass appConfigClass;

    /**
     * Static flag set to true when a reschedule tap passes canModifyAppt; each new adapter clears
     * it in its constructor.
     */
    public static boolean reshecduleClickFlag;

    /**
     * This field and JoinVideoClick are static and overwritten by every getView call, so they hold
     * the last bound row's values, not the tapped row's. The click handlers therefore read per-row
     * copies kept in the row's own TextViews.
     */
    public static String joinVideoUrl = "";
    public static String JoinVideoClick = "";


    /**
     * Numeric form of the videoTool value of the most recently bound row. Values 2 to 5 switch a
     * video row to the separate-link layout when its external URL is empty.
     */
    int VideoToolValueInt = 0;

    /**
     * The activity must be an AppointmentActivity, because the click handlers cast it. Creating an
     * adapter also resets the static reschedule flag.
     */
    public AppointmentListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        appConfigClass = new AppConfigClass();
        sharedPreferences = activity.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        appDatabaseManager = new AppDatabaseManager(activity);

        reshecduleClickFlag = false;

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Last call state seen by the join listener, shared by every row of this adapter. It is 1 or 2
     * after ringing or off-hook, and the next idle event resets it to 0 without starting the video
     * screen.
     */
    private int callCurrentState = 0;

    /** The call-state listener of the last join tap, which starts the video screen when idle. */
    private PhoneStateListener callStateListener;

    /**
     * Returns the boxed position, not the row's map.
     */
    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Sets every visual property of the row on each call, because a recycled convertView still
     * carries the visibility, text and colours of the row it showed last.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.appointment_list_row, null);

        final TextView docName = vi.findViewById(R.id.appointListDocNameTv);
        final TextView docId = vi.findViewById(R.id.appointDocIdTv);
        final TextView type = vi.findViewById(R.id.appointListTypeTv);
        final TextView date = vi.findViewById(R.id.appointListDateTv);
        final TextView infoTv = vi.findViewById(R.id.appointListInfoTv);
        final TextView time = vi.findViewById(R.id.appointListTimeTv);
        TextView address = vi.findViewById(R.id.appointListAddressTv);
        final TextView appointId = vi.findViewById(R.id.appointIdTv);
        final TextView productId = vi.findViewById(R.id.appointProductIdTv);
        TextView cancel = vi.findViewById(R.id.appointListCancelBtn);
        TextView reshecdule = vi.findViewById(R.id.appointListRescheduleBtn);
        TextView shareReco = vi.findViewById(R.id.appointListShareRecoBtn);
        Button joinVideo = vi.findViewById(R.id.appointListJoinVBtn);
        RelativeLayout joinVlayout = vi.findViewById(R.id.joinVLinkSeparatelyLayout);
        ImageView icon = vi.findViewById(R.id.appointListDocIcon);
        ImageView typeIcon = vi.findViewById(R.id.appointListTypeIcon);
        ImageView dateIcon = vi.findViewById(R.id.appointListDateIcon);
        ImageView infoIcon2 = vi.findViewById(R.id.appointListInfoIcon2);
        ImageView infoIcon = vi.findViewById(R.id.appointListInfoIcon);
        ImageView addressIcon = vi.findViewById(R.id.appointListAddressIcon);
        View viewSep = vi.findViewById(R.id.appointListViewSeparator);
        ConstraintLayout apptListCardLayout = vi.findViewById(R.id.appointListCardLayout);
        final TextView saasid = vi.findViewById(R.id.appointListSaasId);
        TextView approval2 = vi.findViewById(R.id.appointListApprovalTv);
        ImageView approval2Icon = vi.findViewById(R.id.appointListApprovalIcon);

        // Per-row copies of the video settings. The join and row click handlers read these instead
        // of the static fields, which later binds overwrite.
        final TextView appointVideoToolValue = vi.findViewById(R.id.appointVideoToolText);
        final TextView appointJoinVideoUrl = vi.findViewById(R.id.appointJoinVideoUrlText);
        final TextView appointJoinVideoClick = vi.findViewById(R.id.appointJoinVideoClickText);

        infoIcon2.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        icon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        typeIcon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        dateIcon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        infoIcon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        addressIcon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        approval2Icon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);

        // Keep the inflated card params and info text colour so active rows can restore them.
        if (convertView == null) {
            // Stored only on first inflation, so the tags hold the layout's original values. The
            // active branch below restores them after a past row replaced the params and text
            // colour of this recycled view.
            apptListCardLayout.setTag(R.id.appointListCardLayout, apptListCardLayout.getLayoutParams());
            infoTv.setTag(R.id.appointListInfoTv, infoTv.getTextColors());
        }

        HashMap<String, String> contactList = new HashMap<>();

        contactList = data.get(position);

        docName.setText(contactList.get("ApptDocName"));
        docId.setText(contactList.get("ApptDocId"));
        type.setText(contactList.get("ApptType"));
        date.setText(contactList.get("ApptDate"));
        time.setText(contactList.get("ApptTime"));
        appointId.setText(contactList.get("ApptId"));
        productId.setText(contactList.get("ApptProductId"));
        saasid.setText(contactList.get("ApptSaasId"));
        // Final so the row click handler can pass this row's past or active state.
        final String pastActive = contactList.get("ApptActivePast");
        joinVideoUrl = contactList.get("join_external_video_url");
        JoinVideoClick = contactList.get("JoinVideoClick");
        videoToolValue = contactList.get("videoTool");
        // parseInt throws NumberFormatException for a missing or non-numeric videoTool, which
        // fails the bind.
        VideoToolValueInt = Integer.parseInt(videoToolValue);
        appointVideoToolValue.setText(videoToolValue);
        appointJoinVideoUrl.setText(joinVideoUrl);
        appointJoinVideoClick.setText(JoinVideoClick);


        infoIcon.setVisibility(View.VISIBLE);
        infoTv.setVisibility(View.VISIBLE);

        // An empty ApptTypeText hides the info row; a null value throws here.
        if (!contactList.get("ApptTypeText").equalsIgnoreCase("")) {
            infoTv.setText(contactList.get("ApptTypeText"));
        } else {
            infoTv.setVisibility(View.GONE);
            infoIcon.setVisibility(View.GONE);

            // move the approval row up under the address row when there is no info text
            ConstraintSet cs = new ConstraintSet();
            cs.clone(apptListCardLayout);
            // Attaches the approval icon's top to the address icon's bottom with a 60 px margin,
            // closing the gap left by the hidden info row.
            cs.connect(approval2Icon.getId(),ConstraintSet.TOP,addressIcon.getId(),ConstraintSet.BOTTOM,60);

            cs.applyTo(apptListCardLayout);

        }
        Log.d("Appt Approval", contactList.get("ApptApproval"));

        // Only the text "1", ignoring case, shows the approval-needed row.
        if (contactList.get("ApptApproval").equalsIgnoreCase("1")) {
            approval2.setVisibility(View.VISIBLE);
            approval2Icon.setVisibility(View.VISIBLE);
            approval2.setText("Approval Needed");
        } else {
            approval2.setVisibility(View.GONE);
            approval2Icon.setVisibility(View.GONE);
        }

        // Rows whose type equals "Video Consult", ignoring case, show the join button and hide the
        // address. Every other type shows the address and a hospital icon.
        if (contactList.get("ApptType").equalsIgnoreCase("Video Consult")) {
            joinVideo.setVisibility(View.VISIBLE);
            joinVlayout.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
            addressIcon.setVisibility(View.GONE);
            typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_videocam));
            typeIcon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);

            // For video tools 2, 3, 4 or 5 with an empty external URL, the separate-link layout
            // replaces the join button. For example, videoTool "3" with URL "" shows joinVlayout,
            // while videoTool "3" with a URL keeps the button.
            if (VideoToolValueInt == 2 || VideoToolValueInt == 3 || VideoToolValueInt == 4 || VideoToolValueInt == 5) {
                if (joinVideoUrl.equalsIgnoreCase("")) {
                    joinVlayout.setVisibility(View.VISIBLE);
                    joinVideo.setVisibility(View.GONE);
                }

            }
        } else {
            joinVideo.setVisibility(View.GONE);
            joinVlayout.setVisibility(View.GONE);
            address.setVisibility(View.VISIBLE);
            addressIcon.setVisibility(View.VISIBLE);
            address.setText(contactList.get("ApptAddress"));
            typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_hospital));
            typeIcon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);

        }

        // A past row hides all actions and both join controls whatever its type, and the switch
        // below replaces its info text with an outcome message.
        if (contactList.get("ApptActivePast").equalsIgnoreCase("past")) {
            cancel.setVisibility(View.GONE);
            reshecdule.setVisibility(View.GONE);
            joinVideo.setVisibility(View.GONE);
            joinVlayout.setVisibility(View.GONE);
            shareReco.setVisibility(View.GONE);
            infoIcon2.setVisibility(View.GONE);
            viewSep.setVisibility(View.GONE);

            // A new params object with a 20 px top margin replaces the inflated params; the active
            // branch puts the stored originals back.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 20;
            apptListCardLayout.setLayoutParams(layoutParams);
            approval2.setVisibility(View.GONE);
            approval2Icon.setVisibility(View.GONE);

            infoTv.setVisibility(View.VISIBLE);
            // On past rows both values must parse as integers, otherwise the bind throws.
            int cancelStatus = Integer.parseInt(contactList.get("ApptCancelReason"));
            int cancelledBy = Integer.parseInt(contactList.get("ApptCancelBy"));
            // A cancellation made by the current patient overrides the stored reason with 5. For
            // example, reason 4 with ApptCancelBy equal to AppConfigClass.patientId shows the
            // cancelled-by-you text instead of the plain cancelled text.
            if (cancelledBy == AppConfigClass.patientId) {
                cancelStatus = 5;
            }
            Log.d("Cancel Case", "" + cancelStatus);

            // Danger colour is the default here; only case 3 switches to the success colour.
            infoTv.setTextColor(activity.getResources().getColor(R.color.colorDanger));

            switch (cancelStatus) {
                case 3:
                    //ATTENDED
                    infoTv.setText(activity.getResources().getString(R.string.common_appointment_cunsulted));
                    infoTv.setTextColor(activity.getResources().getColor(R.color.colorSuccess));
                    infoIcon.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    //CANCEL
                    infoTv.setText(activity.getResources().getString(R.string.common_appointment_cancelled));
                    infoIcon.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    //CANCEL BY YOU
                    infoTv.setText(activity.getResources().getString(R.string.common_appointment_cancel_by_you));
                    infoIcon.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    //YOU DIDNT SHOW UP
                    infoTv.setText(activity.getResources().getString(R.string.common_you_didnot_show_up));
                    infoIcon.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    //DOCTOR DID NOT SHOW UP
                    infoTv.setText(activity.getResources().getString(R.string.common_docotor_did_not_show_up));
                    infoIcon.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    //CANCEL BY THE DOCTOR
                    infoTv.setText(activity.getResources().getString(R.string.common_cancelled_by_doctor));
                    infoIcon.setVisibility(View.VISIBLE);
                    break;
                // Any other code keeps the text set earlier in getView, shown in the danger
                // colour.
                default:
                    break;
            }

        } else {
            cancel.setVisibility(View.VISIBLE);
            reshecdule.setVisibility(View.VISIBLE);
            shareReco.setVisibility(View.VISIBLE);
            infoIcon2.setVisibility(View.VISIBLE);
            viewSep.setVisibility(View.VISIBLE);
            // Restores the params and colour saved at first inflation, so an active row never
            // keeps a past row's 20 px margin or danger colour.
            apptListCardLayout.setLayoutParams((ViewGroup.LayoutParams) apptListCardLayout.getTag(R.id.appointListCardLayout));
            infoTv.setTextColor((ColorStateList) infoTv.getTag(R.id.appointListInfoTv));
        }

        reshecdule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads date, time and type from this row's views. canModifyAppt returns false on
                // any parse error, which leads to the toast.
                if (canModifyAppt(date.getText().toString(), time.getText().toString(), type.getText().toString())) {
                    // The slot view belongs to the activity's layout, not to the row.
                    LinearLayout slotLayout = activity.findViewById(R.id.appointBookSlotView);
                    slotLayout.setVisibility(View.VISIBLE);
                    // The flag is set before getSlots is called, so it is already true while slots
                    // are requested.
                    reshecduleClickFlag = true;
                    ((AppointmentActivity) activity).getSlots(saasid.getText().toString(), docId.getText().toString());
                    ((AppointmentActivity) activity).slotSaasID = saasid.getText().toString();

                    // Holds this appointment's id and product id as strings and is stored in the
                    // activity's rescheduleParam.
                    JSONObject reschedule = new JSONObject();
                    try {
                        reschedule.put("appId", appointId.getText().toString());
                        reschedule.put("prodId", productId.getText().toString());
                        ((AppointmentActivity) activity).rescheduleParam = reschedule;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.appointment_cannot_reschedule), Toast.LENGTH_SHORT).show();
                }
            }
        });

        joinVlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AppointmentActivity appointmentActivity = (AppointmentActivity) activity;

                // Same time rule as reschedule; the confirmation dialog appears only for
                // appointments that can still be modified.
                if (canModifyAppt(date.getText().toString(), time.getText().toString(), type.getText().toString())) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Cancel appointment");
                    alert.setMessage("Do you want to cancel the appointment?");
                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            try {
                                JSONObject cancelParams = new JSONObject();
                                // appId is sent as an integer here, unlike the reschedule JSON. A
                                // non-numeric id throws, the exception is caught and printed, and
                                // no cancel request is made.
                                cancelParams.put("appId", Integer.parseInt(appointId.getText().toString()));
                                // The string "5" is the same code the past-row switch shows as
                                // cancelled by you.
                                cancelParams.put("cancel", "5");

                                appointmentActivity.cancelAppointment(cancelParams);
                                Log.d("Appointment ID", appointId.getText().toString());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alert.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });

                    alert.create().show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.appointment_cannot_cancel), Toast.LENGTH_SHORT).show();

                }
            }
        });

        joinVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A per-row flag of "1" means joining through the external URL. Any other value
                // uses the in-app video screen after a call-state check.
                final String joinvideo = appointJoinVideoClick.getText().toString().trim();
                if (joinvideo.equalsIgnoreCase("1")) {
                    String JoinVideoUrl = appointJoinVideoUrl.getText().toString().trim();

                    try {
                        // Same day and time test as canModifyAppt, inverted: joining is allowed
                        // only on the appointment day once the current minute has reached the
                        // start time.
                        String dateString = date.getText().toString();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy");

                        Date date = new Date();
                        String currdate = formatter.format(date);
                        Date date1, date2;
                        date1 = (Date) formatter.parse(dateString);
                        date2 = (Date) formatter.parse(currdate);

                        long l = date1.getTime() - date2.getTime();
                        // Both dates parsed from "dd MMM yy" are midnights, so truncating the
                        // milliseconds to whole days gives 0 for the appointment day itself and 1
                        // for tomorrow.
                        int daysBetween = (int) (l / (24 * 60 * 60 * 1000));
                        Log.d("Day Difference", "" + daysBetween);

                        if (daysBetween == 0) {

                            String timeString = time.getText().toString();
                            SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");

                            String currTime = formatter1.format(date);
                            Date date4, date5;
                            date4 = formatter1.parse(timeString);
                            date5 = (Date) formatter1.parse(currTime);

                            // Both times parse onto the same base day, so the difference is in
                            // minutes of the day. A start of "10:30" at current "10:20" gives 10
                            // and is blocked; at "10:30" or later it gives 0 or less and is
                            // allowed.
                            long longDiff = date4.getTime() - date5.getTime();
                            long diff = TimeUnit.MILLISECONDS.toMinutes(longDiff);
                            Log.d("Time Difference", "" + diff);

                            if (diff > 0) {
                                Toast.makeText(activity.getApplicationContext(), "You can not join video before consultation time.", Toast.LENGTH_LONG).show();
                            } else {
                                // The URL is opened with ACTION_VIEW. If no app handles it, the
                                // ActivityNotFoundException is caught below and only printed.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JoinVideoUrl));
                                activity.startActivity(intent);
                            }
                        } else {
                            // Any day other than the appointment day shows this message.
                            Toast.makeText(activity.getApplicationContext(), "You can not join video before consultation time.", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        // Parse failures end here and nothing is opened.
                        e.printStackTrace();
                    }
                } else {

                    TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    // The listener of an earlier tap is dropped, so one listener at most starts the
                    // video screen. Per TelephonyManager, state 1 is CALL_STATE_RINGING and 2 is
                    // CALL_STATE_OFFHOOK.
                    if (callStateListener != null) {
                        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                    telephonyManager.listen(callStateListener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String phoneNumber) {

                            // Ringing (1) or off-hook (2) records the state and shows a warning
                            // instead of starting video.
                            if (state == 1) {
                                callCurrentState = 1;
                                Toast.makeText(activity.getApplicationContext(), "You can't place a video call if you're already on a phone call.", Toast.LENGTH_LONG).show();
                            } else if (state == 2) {
                                callCurrentState = 2;
                                Toast.makeText(activity.getApplicationContext(), "You can't place a video call if you're already on a phone call.", Toast.LENGTH_LONG).show();
                            } else {
                                // The idle event that follows a recorded call only clears the
                                // state. The video screen starts on an idle event only when no
                                // call state is recorded.
                                if (callCurrentState == 1 || callCurrentState == 2) {
                                    callCurrentState = 0;
                                } else {
                                    // Passes this row's appointment id and doctor name as extras.
                                    Intent i = new Intent(activity, VideoActivity.class);
                                    i.putExtra("AppointmentId", appointId.getText().toString());
                                    i.putExtra("DocName", docName.getText().toString());
                                    activity.startActivity(i);
                                }
                            }
                        }
                    }, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        });

        // Opens the records screen with no extras, the same for every row.
        shareReco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent smartRecordActivity = new Intent(activity, RecordsActivity.class);
                activity.startActivity(smartRecordActivity);
            }
        });

        // Passes all row values, including the per-row video settings and pastActive, to the
        // activity's detail view.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppointmentActivity) activity).showAppointDetail(docName.getText().toString(),
                        date.getText().toString(),
                        time.getText().toString(),
                        type.getText().toString(),
                        appointId.getText().toString(),
                        saasid.getText().toString(),
                        productId.getText().toString(),
                        docId.getText().toString(),
                        appointVideoToolValue.getText().toString().trim(),
                        appointJoinVideoUrl.getText().toString().trim(),
                        appointJoinVideoClick.getText().toString().trim(),
                        pastActive
                );
            }
        });

        return vi;
    }

    String videoToolValue = "";

    /**
     * Returns true when the appointment can still be cancelled or rescheduled. That means any
     * later day, or the same day with the start at least one minute ahead and a type containing
     * "Clinic" or "Video". Earlier days, started appointments and unparsable input give false.
     */
    public boolean canModifyAppt(String apptDate, String apptTime, String type) {

        boolean cantoCancelFlag = false;
        try {

            // This constructor uses the default locale, so the month text in apptDate must be in
            // the device's language to parse.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy");
            Date date = new Date();
            // Formatting and then parsing today drops the time of day, so both values are
            // midnights and their difference is whole days.
            String currDate = formatter.format(date);
            Date date1, date2;
            date1 = (Date) formatter.parse(apptDate);
            date2 = (Date) formatter.parse(currDate);

            long l = date1.getTime() - date2.getTime();
            // For example, an appointment two days after today gives 172800000 / 86400000 = 2, so
            // the method returns true.
            int daysBetween = (int) (l / (24 * 60 * 60 * 1000));
            Log.d("Day Difference", "" + daysBetween);

            if (daysBetween == 0) {

                String timeString = apptTime;
                SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");

                String currTime = formatter1.format(date);
                Date date4, date5;
                date4 = formatter1.parse(timeString);
                date5 = (Date) formatter1.parse(currTime);

                long longDiff = date4.getTime() - date5.getTime();
                // Both times have minute resolution, so diff is whole minutes. An appointment at
                // "09:15" checked at "09:14" gives 1 and true; at "09:15" it gives 0 and false.
                long diff = TimeUnit.MILLISECONDS.toMinutes(longDiff);
                Log.d("Time Difference", "" + diff);

                // A same-day type containing neither "Clinic" nor "Video" stays false even when
                // the start is still ahead.
                if (diff > 0 && type.contains("Clinic"))
                    cantoCancelFlag = true;

                if (diff > 0 && type.contains("Video")) {
                    cantoCancelFlag = true;
                }
            } else if (daysBetween > 0) {
                cantoCancelFlag = true;
            }

        } catch (Exception e) {
            // A parse error leaves the flag false.
            e.printStackTrace();
        }
        return cantoCancelFlag;
    }

}
