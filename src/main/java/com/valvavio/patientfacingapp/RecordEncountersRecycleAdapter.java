/*
 * Renders a list of string maps as encounter record rows in a RecyclerView, drawing every row from
 * one layout that holds six sections: PDF, notes, symptom, investigation, diagnosis and
 * observation. At each bind, the host activity's type string picks one section; that section is
 * shown, the other five are hidden, and its views are filled from the map at that position. Date
 * strings are reparsed from "yyyy-MM-dd HH:mm:ss" into "dd, MMM yy HH:mm". The raw text stays in
 * place when parsing fails. Click handlers read URLs or ids stored on the holder and either hand
 * them to the activity's getFileUrl or open RecordViewActivity.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapter whose rows all share one holder class; the row's content depends on
 * recordEncountersActivity.type at bind time, not on the view type.
 */
public class RecordEncountersRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 2;

    /**
     * One map per row, keyed by field name; which keys are read depends on the active type, e.g.
     * "PdfAttach" and "PdfCreated" for pdf rows.
     */
    private ArrayList<HashMap<String, String>> data;
    private SharedPreferences sharedPreferences;

    /**
     * Supplies the type selector, resources, getFileUrl for attachments, and the context used to
     * start RecordViewActivity and show toasts.
     */
    private RecordEncountersActivity recordEncountersActivity;

    /**
     * Assigned in onCreateViewHolder, so it stays null until the first row has been created.
     */
    private Context context;

    /**
     * Keeps the caller's list itself, so getItemCount and binding always see that same list's
     * current contents and size.
     */
    public RecordEncountersRecycleAdapter(ArrayList<HashMap<String, String>> data, RecordEncountersActivity recordEncountersActivity) {
        this.data = data;
        this.recordEncountersActivity = recordEncountersActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_record_encounter,parent,false);
        this.context = parent.getContext();
        // The viewType argument is not consulted; every row gets the full six-section holder.
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Always true here, since onCreateViewHolder only ever returns ItemViewHolder instances.
        if (holder instanceof ItemViewHolder)
        {
            // Type is matched case-insensitively against "pdf", "notes", "symptom", "invest",
            // "diagnos" and "observe". Any other value leaves the row's visibility untouched, and
            // a null type throws a NullPointerException. Each branch sets all six section
            // visibilities, so a recycled holder never keeps a section from an earlier bind.
            if (recordEncountersActivity.type.equalsIgnoreCase("pdf"))
            {
                ((ItemViewHolder) holder).pdfLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).notesLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).symptomLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).investLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).diagnosLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).obsLayout.setVisibility(View.GONE);

                // pdfUrl is stored on the holder so the click handler below reads the value from
                // this holder's latest bind.
                HashMap<String,String> hashMap = data.get(position);
                ((ItemViewHolder) holder).pdfUrl = hashMap.get("PdfAttach");

                ((ItemViewHolder) holder).createdOn.setText(recordEncountersActivity.getResources().getString(R.string.created_on)+hashMap.get("PdfCreated"));


                // The label was first set with the raw string, so a parse failure, including a
                // missing "PdfCreated" that makes parse throw NullPointerException, leaves that
                // raw text (or "null") shown. On success, seconds are dropped and the date becomes
                // day, abbreviated month, two-digit year, then hour and minute.
                try
                {
                    String dateStr = hashMap.get("PdfCreated");
                    Date date =((ItemViewHolder) holder).srcDf.parse(dateStr);
                    ((ItemViewHolder) holder).createdOn.setText(recordEncountersActivity.getResources().getString(R.string.created_on)+((ItemViewHolder) holder).destDf.format(date));
                }catch (Exception e)
                {
                    // Failures are only printed; binding continues with the unformatted label.
                    e.printStackTrace();
                }

                ((ItemViewHolder) holder).viewPdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the PDF is delegated to the activity, which receives the URL
                        // saved during binding.
                        recordEncountersActivity.getFileUrl(((ItemViewHolder) holder).pdfUrl);
                    }
                });
            }
            else if (recordEncountersActivity.type.equalsIgnoreCase("notes"))
            {
                ((ItemViewHolder) holder).notesLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).pdfLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).symptomLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).investLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).diagnosLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).obsLayout.setVisibility(View.GONE);

                // Notes rows read "NoteAttach", "Description", "MedPres", "PresDate" and
                // "TestPres"; a missing "MedPres" or "TestPres" key makes equalsIgnoreCase throw
                // on null.
                HashMap<String,String> hashMap = data.get(position);

                ((ItemViewHolder) holder).noteUrl = hashMap.get("NoteAttach");

                ((ItemViewHolder) holder).description.setText(recordEncountersActivity.getResources().getString(R.string.common_description)+hashMap.get("Description"));

                // Only the flag "1" counts as a medicine prescription: a green tick plus a
                // validity date parsed from "PresDate". Any other value gives a red cross and the
                // not-available validity text, and the date is not read at all.
                if (hashMap.get("MedPres").equalsIgnoreCase("1"))
                {
                    ((ItemViewHolder) holder).medPresIcon.setImageDrawable(recordEncountersActivity.getResources().getDrawable(R.drawable.ic_tick));
                    ((ItemViewHolder) holder).medPresIcon.setColorFilter(new PorterDuffColorFilter(recordEncountersActivity.getResources().getColor(R.color.colorSuccess), PorterDuff.Mode.SRC_IN));
                    ((ItemViewHolder) holder).presDate.setText(recordEncountersActivity.getResources().getString(R.string.prescription_valid_till)+hashMap.get("PresDate"));

                    // As with the PDF date, the prefixed raw "PresDate" text stays visible if
                    // parsing fails.
                    try
                    {
                        String dateStr = hashMap.get("PresDate");
                        Date date =((ItemViewHolder) holder).srcDf.parse(dateStr);
                        ((ItemViewHolder) holder).presDate.setText(recordEncountersActivity.getResources().getString(R.string.prescription_valid_till)+((ItemViewHolder) holder).destDf.format(date));
                    }catch (Exception e)
                    {
                        // Printed only; the raw validity text remains on screen.
                        e.printStackTrace();
                    }
                }
                else
                {
                    ((ItemViewHolder) holder).presDate.setText(recordEncountersActivity.getResources().getString(R.string.prescription_valid_till_NA));
                    ((ItemViewHolder) holder).medPresIcon.setImageDrawable(recordEncountersActivity.getResources().getDrawable(R.drawable.ic_close));
                    ((ItemViewHolder) holder).medPresIcon.setColorFilter(new PorterDuffColorFilter(recordEncountersActivity.getResources().getColor(R.color.colorDanger), PorterDuff.Mode.SRC_IN));
                }

                // Same flag rule as MedPres, but the test icon has no accompanying date text.
                if (hashMap.get("TestPres").equalsIgnoreCase("1"))
                {
                    ((ItemViewHolder) holder).testPresIcon.setImageDrawable(recordEncountersActivity.getResources().getDrawable(R.drawable.ic_tick));
                    ((ItemViewHolder) holder).testPresIcon.setColorFilter(new PorterDuffColorFilter(recordEncountersActivity.getResources().getColor(R.color.colorSuccess), PorterDuff.Mode.SRC_IN));

                }
                else
                {
                    ((ItemViewHolder) holder).testPresIcon.setImageDrawable(recordEncountersActivity.getResources().getDrawable(R.drawable.ic_close));
                    ((ItemViewHolder) holder).testPresIcon.setColorFilter(new PorterDuffColorFilter(recordEncountersActivity.getResources().getColor(R.color.colorDanger), PorterDuff.Mode.SRC_IN));
                }


                ((ItemViewHolder) holder).viewNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the note attachment URL saved during binding to the activity.
                        recordEncountersActivity.getFileUrl(((ItemViewHolder) holder).noteUrl);
                    }
                });
            }
            else if (recordEncountersActivity.type.equalsIgnoreCase("symptom"))
            {
                ((ItemViewHolder) holder).symptomLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).pdfLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).notesLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).investLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).diagnosLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).obsLayout.setVisibility(View.GONE);

                // Symptom rows read "Name", "FirstRecord" and "Status".
                HashMap<String,String> hashMap = data.get(position);

                ((ItemViewHolder) holder).sympName.setText(hashMap.get("Name"));
                ((ItemViewHolder) holder).sympFirstRec.setText(recordEncountersActivity.getResources().getString(R.string.first_record_on)+hashMap.get("FirstRecord"));


                // Reformats "FirstRecord"; when parsing fails, the prefixed raw string set just
                // above is what the user sees.
                try
                {
                    String dateStr = hashMap.get("FirstRecord");
                    Date date =((ItemViewHolder) holder).srcDf.parse(dateStr);
                    ((ItemViewHolder) holder).sympFirstRec.setText(recordEncountersActivity.getResources().getString(R.string.first_record_on)+((ItemViewHolder) holder).destDf.format(date));
                }catch (Exception e)
                {
                    // Printed only; binding continues.
                    e.printStackTrace();
                }


                ((ItemViewHolder) holder).sympStatus.setText(hashMap.get("Status"));

                // The check is case-sensitive: a status containing "Completely" is shown in the
                // success color, and every other status, including "completely" in lower case, in
                // the danger color. A missing status throws here.
                if (hashMap.get("Status").contains("Completely"))
                    ((ItemViewHolder) holder).sympStatus.setTextColor(recordEncountersActivity.getResources().getColor(R.color.colorSuccess));
                else
                    ((ItemViewHolder) holder).sympStatus.setTextColor(recordEncountersActivity.getResources().getColor(R.color.colorDanger));
            }
            else if (recordEncountersActivity.type.equalsIgnoreCase("invest"))
            {
                ((ItemViewHolder) holder).investLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).pdfLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).notesLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).diagnosLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).symptomLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).obsLayout.setVisibility(View.GONE);

                // Investigation rows read "Name", "Param", "Values", "Notes" and "FileUrl"; the
                // last two must be present, because they are compared with equalsIgnoreCase.
                HashMap<String,String> hashMap = data.get(position);

                ((ItemViewHolder) holder).investName.setText(hashMap.get("Name"));
                ((ItemViewHolder) holder).investParam.setText(recordEncountersActivity.getResources().getString(R.string.parameter_name)+hashMap.get("Param"));
                ((ItemViewHolder) holder).investValue.setText(recordEncountersActivity.getResources().getString(R.string.values)+hashMap.get("Values"));

                ((ItemViewHolder) holder).investNotes.setText(recordEncountersActivity.getResources().getString(R.string.notes)+hashMap.get("Notes"));

                // An empty note replaces the prefixed text set just above with the not-available
                // string, so the label never reads as a bare prefix.
                if (hashMap.get("Notes").equalsIgnoreCase(""))
                    ((ItemViewHolder) holder).investNotes.setText(recordEncountersActivity.getResources().getString(R.string.notes_NA));

                ((ItemViewHolder) holder).investUrl = hashMap.get("FileUrl");

                // An empty URL turns the view control into a grey "no attachment" label; the click
                // handler below tests the same emptiness so that label does nothing.
                if (hashMap.get("FileUrl").equalsIgnoreCase(""))
                {
                    ((ItemViewHolder) holder).investView.setText(recordEncountersActivity.getResources().getString(R.string.no_attachment));
                    ((ItemViewHolder) holder).investView.setTextColor(recordEncountersActivity.getResources().getColor(R.color.colorIconDefault));
                }
                else
                {
                    ((ItemViewHolder) holder).investView.setText(recordEncountersActivity.getResources().getString(R.string.common_view));
                    ((ItemViewHolder) holder).investView.setTextColor(recordEncountersActivity.getResources().getColor(R.color.colorAccent));
                }

                ((ItemViewHolder) holder).investView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads investUrl at click time and ignores the click when it is empty, so
                        // no blank URL reaches getFileUrl.
                        if (!((ItemViewHolder) holder).investUrl.equalsIgnoreCase(""))
                            recordEncountersActivity.getFileUrl(((ItemViewHolder) holder).investUrl);
                    }
                });
            }
            else if (recordEncountersActivity.type.equalsIgnoreCase("diagnos"))
            {
                ((ItemViewHolder) holder).diagnosLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).pdfLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).notesLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).investLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).symptomLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).obsLayout.setVisibility(View.GONE);

                // Diagnosis rows read "Name", "Posited", "Status" and, for non-tentative statuses,
                // "ConfirmOn".
                HashMap<String,String> hashMap = data.get(position);

                ((ItemViewHolder) holder).diagName.setText(hashMap.get("Name"));
                ((ItemViewHolder) holder).diagPositedOn.setText(recordEncountersActivity.getResources().getString(R.string.position_on)+hashMap.get("Posited"));

                // Reformats "Posited"; the prefixed raw value stays if the string does not match
                // the source pattern.
                try
                {
                    String dateStr = hashMap.get("Posited");
                    Date date =((ItemViewHolder) holder).srcDf.parse(dateStr);
                    ((ItemViewHolder) holder).diagPositedOn.setText(recordEncountersActivity.getResources().getString(R.string.position_on)+((ItemViewHolder) holder).destDf.format(date));
                }catch (Exception e)
                {
                    // Printed only; the raw posited text remains.
                    e.printStackTrace();
                }

                ((ItemViewHolder) holder).diagStatus.setText(hashMap.get("Status"));

                // Writes the raw status to the debug log under the tag "Status" on every diagnosis
                // bind.
                Log.d("Status",hashMap.get("Status"));

                // Any status not containing the case-sensitive word "Tentative" is treated as
                // settled: it shows the "ConfirmOn" date after the ruled-out prefix and colors the
                // status green. A tentative status shows the not-available text in red instead.
                if (!hashMap.get("Status").contains("Tentative"))
                {
                    ((ItemViewHolder) holder).diagCR.setText(recordEncountersActivity.getResources().getString(R.string.ruled_out)+hashMap.get("ConfirmOn"));


                    // Reformats "ConfirmOn" the same way as the other dates, falling back to the
                    // raw text on failure.
                    try
                    {
                        String dateStr = hashMap.get("ConfirmOn");
                        Date date =((ItemViewHolder) holder).srcDf.parse(dateStr);
                        ((ItemViewHolder) holder).diagCR.setText(recordEncountersActivity.getResources().getString(R.string.ruled_out)+((ItemViewHolder) holder).destDf.format(date));
                    }catch (Exception e)
                    {
                        // Printed only; the unformatted confirmation text stays.
                        e.printStackTrace();
                    }

                    ((ItemViewHolder) holder).diagStatus.setTextColor(recordEncountersActivity.getResources().getColor(R.color.colorSuccess));
                }
                else
                {
                    ((ItemViewHolder) holder).diagCR.setText(recordEncountersActivity.getResources().getString(R.string.ruled_out_NA));
                    ((ItemViewHolder) holder).diagStatus.setTextColor(recordEncountersActivity.getResources().getColor(R.color.colorDanger));
                }
            }
            else if (recordEncountersActivity.type.equalsIgnoreCase("observe"))
            {
                ((ItemViewHolder) holder).obsLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).pdfLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).notesLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).symptomLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).investLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).diagnosLayout.setVisibility(View.GONE);

                // Observation rows read "CatName", "CatCount" and "CatId"; the id is kept on the
                // holder for the click handler, since no view displays it.
                HashMap<String,String> hashMap = data.get(position);
                ((ItemViewHolder) holder).obsCatName.setText(hashMap.get("CatName"));
                ((ItemViewHolder) holder).obsCatCount.setText(hashMap.get("CatCount"));
                ((ItemViewHolder) holder).obsCatId = hashMap.get("CatId");

                // The circle background is loaded and tinted with the accent color on each bind,
                // then set as the count badge's background.
                Drawable drawable = recordEncountersActivity.getResources().getDrawable(R.drawable.circle_view);
                drawable.setColorFilter(new PorterDuffColorFilter(recordEncountersActivity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN));
                ((ItemViewHolder) holder).obsCountLayout.setBackground(drawable);

                ((ItemViewHolder) holder).obsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The count is read back from the TextView, so it is the text bound from
                        // "CatCount". Only the exact text "0" blocks navigation; an empty or
                        // non-numeric count still opens the detail screen.
                        if (!((ItemViewHolder) holder).obsCatCount.getText().toString().equalsIgnoreCase("0"))
                        {
                            // Opens the record list for this category, passing its displayed name,
                            // its stored id and a fixed record type of "0".
                            Intent intent = new Intent(recordEncountersActivity, RecordViewActivity.class);

                            intent.putExtra("RecordCatName", ((ItemViewHolder) holder).obsCatName.getText().toString());
                            intent.putExtra("RecordCatId", ((ItemViewHolder) holder).obsCatId);
                            intent.putExtra("RecordType", "0");
                            recordEncountersActivity.startActivity(intent);
                        }
                        else
                        {
                            // A zero-count category shows a short toast instead of opening an
                            // empty screen.
                            Toast.makeText(recordEncountersActivity, "No Data Available", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so the row count tracks whatever the list
        // holds when RecyclerView asks.
        return data.size();
    }

    /**
     * Looks up the views of all six sections once per created row, so binding any type only
     * toggles visibility and sets values.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        /**
         * Refers to the same view as the base class's itemView; it is assigned in the constructor.
         */
        public View itemView;
        public RelativeLayout pdfLayout, notesLayout, symptomLayout, investLayout, diagnosLayout, obsLayout;
        public TextView viewPdf, createdOn, viewNote, presDate, description, sympName, sympFirstRec, sympStatus;
        public TextView investName, investParam, investView, investNotes, investValue;
        public TextView diagName, diagPositedOn, diagStatus, diagCR;
        public TextView obsCatName, obsCatCount;
        public LinearLayout obsCountLayout;
        public ImageView medPresIcon, testPresIcon;
        /**
         * Start empty and are overwritten only by the branch that owns them, so each one holds the
         * value from the most recent bind of its type.
         */
        public String pdfUrl = "", noteUrl = "", investUrl = "", obsCatId = "";
        /**
         * Both formatters use the device's default locale and time zone, so the clock time passes
         * through unchanged and the month abbreviation follows the locale.
         */
        public DateFormat srcDf, destDf;

        /**
         * Expects the list_row_record_encounter layout; any id absent from the inflated view
         * yields null, and the first bind that touches that field fails.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            pdfLayout = itemView.findViewById(R.id.recordEcntPdfLayout);
            notesLayout = this.itemView.findViewById(R.id.recordEcntNotesLayout);
            symptomLayout = this.itemView.findViewById(R.id.recordEcntEvalSymptomLayout);
            investLayout = this.itemView.findViewById(R.id.recordEcntEvalInvestLayout);
            diagnosLayout = this.itemView.findViewById(R.id.recordEcntEvalDiagnosLayout);
            obsLayout = this.itemView.findViewById(R.id.recordEvalObsLayout);
            // Matches the server-style timestamps in the maps; a string in any other shape makes
            // parse throw, and the raw text is kept.
            srcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Display pattern: day, comma, abbreviated month, two-digit year, then hours and
            // minutes on a 24-hour clock.
            destDf = new SimpleDateFormat("dd, MMM yy HH:mm");

            //pdf layout
            viewPdf = this.itemView.findViewById(R.id.recordPdfView);
            createdOn = this.itemView.findViewById(R.id.recordPdfCreatedOn);

            //notes layout
            viewNote = this.itemView.findViewById(R.id.recordNotesView);
            presDate = this.itemView.findViewById(R.id.recordNotesPresValid);
            medPresIcon = this.itemView.findViewById(R.id.recordNotesMedPresIcon);
            testPresIcon = this.itemView.findViewById(R.id.recordNotesTestPresIcon);
            description = this.itemView.findViewById(R.id.recordNotesDescription);

            //symptom layout
            sympName = this.itemView.findViewById(R.id.recordEvalSymptomName);
            sympFirstRec = this.itemView.findViewById(R.id.recordEvalSymptomFirstRecord);
            sympStatus = this.itemView.findViewById(R.id.recordEvalSymptomStatus);

            //investigation layout
            investName = this.itemView.findViewById(R.id.recordEvalInvestName);
            investParam = this.itemView.findViewById(R.id.recordEvalInvestParamName);
            investView = this.itemView.findViewById(R.id.recordEvalInvestView);
            investNotes = this.itemView.findViewById(R.id.recordEvalInvestNote);
            investValue = this.itemView.findViewById(R.id.recordEvalInvestValue);

            //diagnosis layout
            diagName = this.itemView.findViewById(R.id.recordEvalDiagnosName);
            diagPositedOn = this.itemView.findViewById(R.id.recordEvalDiagnosPosited);
            diagStatus = this.itemView.findViewById(R.id.recordEvalDiagnosStatus);
            diagCR= this.itemView.findViewById(R.id.recordEvalDiagnosConfirm);

            //observation layout
            obsCatName = this.itemView.findViewById(R.id.recordEvalObsCatName);
            obsCatCount = this.itemView.findViewById(R.id.recordEvalObsCatCount);
            obsCountLayout = this.itemView.findViewById(R.id.recordEvalObsCountLayout);
        }
    }
}
