/*
 * Backs the profile-switching RecyclerView: it binds a list of SwitchProfileListModel rows, each
 * with a name, a relation, an optional section label and two tappable areas, and turns taps into
 * onItemClick calls on the listener passed in. getItemViewType maps position 0 to the header type,
 * the extra row past the list to the footer type and every other row to the item type.
 * onCreateViewHolder builds a MyViewHolder for both header and item types and a FooterViewHolder
 * for the footer. Binding also writes SwitchProfileActivity.flagType and stores the bound footer
 * holder in the static footerHolder, so both reflect whichever rows were bound last. A private
 * showGuide method builds MaterialIntroView tips and records one step in shared preferences.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import java.util.List;

import org.json.JSONArray;

/**
 * Profile List Adapter for activity {@link SwitchProfileActivity}
 *
 */
public class SwitchProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in
     * getItemCount and binding once RecyclerView is told to refresh.
     */
    private List<SwitchProfileListModel> switchProfileModelList;
    private Activity activity;
    private Context context;
    /**
     * Receives every edit and switch tap; it must be non-null before any row is clicked.
     */
    private SwitchProfileListClickListner switchProfileListner;
    /**
     * Opened from the app-wide preference file in the constructor; read and written only by
     * showGuide for the PLBookAppt flag.
     */
    private SharedPreferences appPreference;
    private JSONArray categoryArray;
    /**
     * Static, so it is shared by all instances of this adapter; it stays null until a footer is
     * bound and then keeps the last FooterViewHolder bound.
     */
    public static FooterViewHolder footerHolder;

    /**
     * Returned only for position 0; it still gets the profile row layout, so the first profile is
     * shown as an ordinary row.
     */
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    /**
     * Returned for the extra row that getItemCount adds when the list holds 50 or more profiles.
     */
    private static final int TYPE_FOOTER = 2;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item

    /**
     * Constructor
     *
     * @param switchProfileModelList
     * @param activity
     * @param switchProfileListner
     */
    public SwitchProfileListAdapter(List<SwitchProfileListModel> switchProfileModelList, Activity activity, SwitchProfileListClickListner switchProfileListner) {
        this.switchProfileModelList = switchProfileModelList;
        this.activity = activity;
        this.context = context;
        this.switchProfileListner = switchProfileListner;
        /* Shared Preferences */
        appPreference = activity.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
    }

    /**
     * Create the view holder for the given view type
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and item branches are identical, which is why position 0 can be cast to
        // MyViewHolder in onBindViewHolder and read from switchProfileModelList like any other
        // row.
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_switch_profile_list, parent, false);
            // Keeps the parent's context for showGuide, which casts it to Activity; the footer
            // branch does not update it.
            context = parent.getContext();
            return new MyViewHolder(itemView);
        } else if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_switch_profile_list, parent, false);
            context = parent.getContext();
            return new MyViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            // The footer uses its own layout and holder; nothing is bound into it beyond recording
            // it in footerHolder.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_path_orderview_footer, parent, false);
            return new FooterViewHolder(itemView);
        } else {
            // getItemViewType returns only 0, 1 or 2, so this is reached only if a new type is
            // added there without a branch here.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
    }

    /**
     * Profile List Set data on view
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // This runs for every holder, the footer included. The footer is an extra row past the
        // list, so only positions inside the list get a model tag.
        if (position < switchProfileModelList.size())
            holder.itemView.setTag(switchProfileModelList.get(position));
        // Header and item rows both arrive here as MyViewHolder; the footer skips this branch,
        // which matters because its position equals the list size and get(position) would be out
        // of range.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;

            // Captured as final so the two click listeners below report this row's id and type;
            // rebinding the holder to another row installs new listeners.
            final SwitchProfileListModel switchProfileListModel = switchProfileModelList.get(position);
            // The label depends only on this row's position and the previous row. A userType of 0
            // shows "Guardian". The row right after it, or the first row, shows "Wards". Later
            // rows hide the label. flagType on SwitchProfileActivity is still updated here.
            if (switchProfileListModel.getUserType() == 0) {
                // Example: userTypes [0, 1, 1] give Guardian at position 0, Wards at 1 and no
                // label at 2; userTypes [1, 1] give Wards then nothing.
                myViewHolder.guardianTextView.setVisibility(View.VISIBLE);
                myViewHolder.guardianTextView.setText("Guardian");
                // flagType is a static field of SwitchProfileActivity; since rows bind in scroll
                // order, it holds the value from the labelled row bound most recently, not a
                // property of the whole list.
                SwitchProfileActivity.flagType = 1;
            } else if (position == 0) {
                myViewHolder.guardianTextView.setVisibility(View.VISIBLE);
                myViewHolder.guardianTextView.setText("Wards");
                SwitchProfileActivity.flagType = 2;
            } else if (switchProfileModelList.get(position - 1).getUserType() == 0) {
                myViewHolder.guardianTextView.setVisibility(View.VISIBLE);
                myViewHolder.guardianTextView.setText("Wards");
                SwitchProfileActivity.flagType = 2;
            } else {
                // GONE rather than INVISIBLE removes the label's space; hiding it is needed
                // because a recycled holder may still show a label from an earlier row.
                myViewHolder.guardianTextView.setVisibility(View.GONE);
            }
            myViewHolder.profilePatientName.setText(switchProfileListModel.getProfileUserName());
            myViewHolder.relation.setText(switchProfileListModel.getRelation());

            myViewHolder.editProfileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fileName is passed as an empty string in both listeners; the action string
                    // EDIT or SWITCH tells the listener which area was tapped.
                    switchProfileListner.onItemClick(v, "", "EDIT", switchProfileListModel.getUserId(), switchProfileListModel.getUserType());
                }
            });

            myViewHolder.switchProfileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchProfileListner.onItemClick(v, "", "SWITCH", switchProfileListModel.getUserId(), switchProfileListModel.getUserType());
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            // Overwritten on every footer bind, so it points at the most recently bound footer
            // holder.
            footerHolder = vh;
        }
    }

    /* Count of profile items */
    @Override
    public int getItemCount() {
        // The footer is added on top of the list size when there are 50 or more profiles.
        return switchProfileModelList.size() >= 50 ? switchProfileModelList.size() + 1 : switchProfileModelList.size();
    }

    /**
     * Include header and footer
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so position 0 is always TYPE_HEADER; with 60 profiles, 0 is
        // the header, 1 to 59 are items and 60 is the footer.
        if (isPositionHeader(position))
            return TYPE_HEADER;
        else if (isPositionFooter(position))
            return TYPE_FOOTER;

        return TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // A footer appears only with 50 or more profiles, after the last profile: with 50 profiles,
        // position 50 is the footer; with 49, no row is.
        return position >= switchProfileModelList.size() && switchProfileModelList.size() >= 50;
    }

    /**
     * Shows one MaterialIntroView tip chosen by seq from 1 to 5, and does nothing unless pos is 0
     * or when seq matches no case. Each builder casts context to Activity, so it relies on
     * onCreateViewHolder having stored a context that is an Activity. Tips dismiss on touch and
     * appear after a 50 ms delay.
     */
    private void showGuide(int seq, int pos, MyViewHolder myViewHolder) {
        if (pos == 0) {

            switch (seq) {
                case 1:
                    new MaterialIntroView.Builder((Activity) context)
                            .enableDotAnimation(true)
                            .enableIcon(false)
                            .dismissOnTouch(true)
                            .setFocusGravity(FocusGravity.CENTER)        //Optional Default : CENTER
                            .setFocusType(Focus.NORMAL)
                            .setDelayMillis(50)
                            .enableFadeAnimation(true)
                            .setInfoText("Find shortcuts to book appointments or create notes for your patients")
                            .setShape(ShapeType.CIRCLE)  //Optional Default CIRCLE
                            .setUsageId("intro_patient_more") //THIS SHOULD BE UNIQUE
                            .setListener(new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String materialIntroViewId) {

                                }
                            })
                            .show();
                    break;
                case 2:
                    new MaterialIntroView.Builder((Activity) context)
                            .enableDotAnimation(true)
                            .enableIcon(false)
                            .dismissOnTouch(true)
                            .setFocusGravity(FocusGravity.CENTER)        //Optional Default : CENTER
                            .setFocusType(Focus.NORMAL)
                            .setDelayMillis(50)
                            .enableFadeAnimation(true)
                            .setInfoText("To know about your patient like profile, family details, records")
                            .setShape(ShapeType.CIRCLE)  //Optional Default CIRCLE
                            .setUsageId("intro_patient_arrow") //THIS SHOULD BE UNIQUE
                            .setListener(new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String materialIntroViewId) {

                                }
                            })
                            .show();
                    break;
                case 3:
                    new MaterialIntroView.Builder((Activity) context)
                            .enableDotAnimation(true)
                            .enableIcon(false)
                            .dismissOnTouch(true)
                            .setFocusGravity(FocusGravity.CENTER)        //Optional Default : CENTER
                            .setFocusType(Focus.NORMAL)
                            .setDelayMillis(50)
                            .enableFadeAnimation(true)
                            .setInfoText("To directly contact any of your patients on the go")
                            .setShape(ShapeType.RECTANGLE)  //Optional Default CIRCLE
                            .setUsageId("intro_patient_phone") //THIS SHOULD BE UNIQUE
                            .setListener(new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String materialIntroViewId) {

                                }
                            })
                            .show();
                    break;
                case 4:
                    // Step 4 is shown only while PLBookAppt is false; the flag becomes true only
                    // inside this tip's onUserClicked callback.
                    boolean PLBookAppt = appPreference.getBoolean("PLBookAppt", false);
                    if (!PLBookAppt) {
                        new MaterialIntroView.Builder((Activity) context)
                                .enableDotAnimation(true)
                                .enableIcon(false)
                                .dismissOnTouch(true)
                                .setFocusGravity(FocusGravity.CENTER)        //Optional Default : CENTER
                                .setFocusType(Focus.NORMAL)
                                .setDelayMillis(50)
                                .enableFadeAnimation(true)
                                .setInfoText("Select what type of appointment you want to have with your patient")
                                .setShape(ShapeType.RECTANGLE)  //Optional Default CIRCLE
                                .setUsageId("intro_patient_appointment") //THIS SHOULD BE UNIQUE
                                .setListener(new MaterialIntroListener() {
                                    @Override
                                    public void onUserClicked(String materialIntroViewId) {
                                        // Tapping the step 4 tip chains straight to step 5 with
                                        // the same position and holder, then records that step 4
                                        // was seen.
                                        showGuide(5, pos, myViewHolder);
                                        SharedPreferences.Editor editor = appPreference.edit();
                                        editor.putBoolean("PLBookAppt", true);
                                        // commit writes synchronously and returns whether it
                                        // succeeded, so the flag is stored before this callback
                                        // returns.
                                        editor.commit();
                                    }
                                })
                                .show();
                    }
                    break;
                case 5:
                    new MaterialIntroView.Builder((Activity) context)
                            .enableDotAnimation(true)
                            .enableIcon(false)
                            .dismissOnTouch(true)
                            .setFocusGravity(FocusGravity.CENTER)        //Optional Default : CENTER
                            .setFocusType(Focus.NORMAL)
                            .setDelayMillis(50)
                            .enableFadeAnimation(true)
                            .setInfoText("Make a note for a patient to keep more information of your appointments")
                            .setShape(ShapeType.RECTANGLE)  //Optional Default CIRCLE
                            .setUsageId("intro_patient_appointment") //THIS SHOULD BE UNIQUE
                            .setListener(new MaterialIntroListener() {
                                @Override
                                public void onUserClicked(String materialIntroViewId) {

                                }
                            })
                            .show();
                    break;
            }
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * View holder for header
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View headerView;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            this.headerView = headerView;
        }

    }

    /**
     * View holder for footer
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView footerText;

        public View bottomSpace;

        /**
         * Looks up the footer's text and spacer once; both are public and, with the static
         * footerHolder, let code outside the adapter change the footer after it is bound.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer_text);
            bottomSpace = itemView.findViewById(R.id.bottomSpace);
        }
    }

    /**
     * View Holder for profile rows
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * guardianTextView is the section label that onBindViewHolder sets to Guardian or Wards,
         * or hides.
         */
        public TextView profilePatientName, relation, guardianTextView;
        public RelativeLayout editProfileLayout, switchProfileLayout;

        /**
         * Constructor
         *
         * @param itemView
         */
        public MyViewHolder(View itemView) {
            // Child views are looked up once per holder, so onBindViewHolder only sets text,
            // visibility and listeners on recycled rows.
            super(itemView);

            profilePatientName = itemView.findViewById(R.id.profilePatientName);

            relation = itemView.findViewById(R.id.relation);
            editProfileLayout = itemView.findViewById(R.id.editProfileLayout);
            switchProfileLayout = itemView.findViewById(R.id.switchProfileLayout);
            guardianTextView = itemView.findViewById(R.id.guardianTextView);
        }
    }
}
