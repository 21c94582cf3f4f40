/*
 * Fills each row of the home category list from a list of string maps, one map per row, read by
 * the keys CatName, CatActivityName, CatIcon, CatActionIcon and CatAction. getView binds the text,
 * picks an action label from CatActivityName and resolves icon names to drawable IDs through
 * getId. Two click listeners are attached on every bind: tapping the card opens the activity whose
 * simple class name is stored in CatActivityName, and tapping the action button dispatches on
 * CatAction. Both listeners first check connectivity, and several paths also require a non-empty
 * AppConfigClass.loginToken, sending the user to LoginActivity otherwise.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so it is shared by every instance; each constructor call replaces it with the
     * inflater of the newest activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    private AppDatabaseManager appDatabaseManager;

    LanguagePreGlobalValue globalClass;

    public HomeListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appConfigClass = new AppConfigClass();
        sharedPreferences = a.getSharedPreferences(
                AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        appDatabaseManager = new AppDatabaseManager(a);
        // The application context must be a LanguagePreGlobalValue, otherwise this cast throws
        // ClassCastException while the adapter is built; its noInternetConnection dialog is used
        // by both click listeners in getView.
        globalClass = (LanguagePreGlobalValue) a.getApplicationContext();
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map, so anything needing the row's data must
     * index data directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row keeps its old views and state, so every value below is rewritten on each
        // bind, including the colour filters and both click listeners.
        if (convertView == null)
            vi = inflater.inflate(R.layout.home_list_row, null);

        final TextView catNameTv = vi.findViewById(R.id.categoryNameTv);
        final TextView catActionTv = vi.findViewById(R.id.categoryActionTv);
        final ImageView catIcon = vi.findViewById(R.id.categoryIcon);
        final ImageView catActionIcon = vi.findViewById(R.id.categoryActionIcon);
        final RelativeLayout categoryCard = vi.findViewById(R.id.categoryCard);
        final LinearLayout categoryActionBtn = vi.findViewById(R.id.categoryActionBtn);

        //Set Default color for image
        catIcon.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        catActionIcon.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);


        HashMap<String, String> globalCharges = new HashMap<String, String>();
        globalCharges = data.get(position);
        catNameTv.setText(globalCharges.get("CatName"));

        // CatActivityName must be present: equalsIgnoreCase on a missing key throws
        // NullPointerException. Names matching no branch clear the action text.
        if(globalCharges.get("CatActivityName").equalsIgnoreCase("AppointmentActivity")){
            catActionTv.setText(activity.getResources().getString(R.string.menu_appointments_book));
        }
        else if(globalCharges.get("CatActivityName").equalsIgnoreCase("ChatListActivity")){
            catActionTv.setText(activity.getResources().getString(R.string.menu_chats_subscribe));
        }
        else if(globalCharges.get("CatActivityName").equalsIgnoreCase("RecordsActivity")){
            catActionTv.setText(activity.getResources().getString(R.string.menu_records_add));
        }
        else if(globalCharges.get("CatActivityName").equalsIgnoreCase("MedicineOrderActivity")){
            catActionTv.setText(activity.getResources().getString(R.string.menu_medicine_orders_order));
        }
        else if(globalCharges.get("CatActivityName").equalsIgnoreCase("ActionListActivity")){
            catActionTv.setText(activity.getResources().getString(R.string.menu_action_list_add));
        }
        else if(globalCharges.get("CatActivityName").equalsIgnoreCase("PathologyOrderViewActivity")){
            catActionTv.setText(activity.getResources().getString(R.string.menu_lab_orders_order));
        }
        else if(globalCharges.get("CatActivityName").equalsIgnoreCase("LibraryTabActivity")){
            catActionTv.setText(activity.getResources().getString(R.string.menu_library_add));
        }
        else if(globalCharges.get("CatActivityName").equalsIgnoreCase("HealthMatrixActivity")){
            catActionTv.setText(activity.getResources().getString(R.string.menu_health_calculate));
        }
        else {
            catActionTv.setText("");
        }

        // getId throws RuntimeException when the name is null or matches no drawable field, so
        // every row needs valid CatIcon and CatActionIcon names or getView fails.
        catIcon.setImageResource(getId(globalCharges.get("CatIcon"), R.drawable.class));
        catActionIcon.setImageResource(getId(globalCharges.get("CatActionIcon"), R.drawable.class));

        // Captured at bind time for the listeners; the action listener instead re-reads CatAction
        // from data at the moment of each click.
        final String catActivityName = globalCharges.get("CatActivityName");
        categoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    String loginToken = AppConfigClass.loginToken;

                    if(HelperActivity.isConnectingToInternet(activity)) {
                        if (loginToken != null && !loginToken.equals("")) {
                            // Builds the target class from the package prefix plus the stored
                            // name, e.g. RecordsActivity becomes
                            // com.valvavio.patientfacingapp.RecordsActivity; a name with no such
                            // class makes Class.forName throw, which the catch below only logs, so
                            // nothing opens.
                            Intent nextIntent = new Intent(activity, Class.forName("com.valvavio.patientfacingapp."+catActivityName));
                            activity.startActivity(nextIntent);
                        } else {
                            // With no token the user is sent to login instead, tagged as coming
                            // from MainActivity.
                            Intent nextIntent = new Intent(activity, LoginActivity.class);
                            nextIntent.putExtra("CallingActivity", "MainActivity");
                            activity.startActivity(nextIntent);
                        }
                    }else{
                        globalClass.noInternetConnection.showDialog(activity);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        categoryActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView actionTv = view.findViewById(R.id.categoryActionTv);
                // CatAction must be present: a null here makes equalsIgnoreCase throw
                // NullPointerException, which this listener does not catch. A value matching none
                // of the branches below does nothing.
                String actionMode = data.get(position).get("CatAction");
                String rowActivityName = data.get(position).get("CatActivityName");

                // Connectivity is checked before any action; without it only the no-internet
                // dialog is shown.
                if(HelperActivity.isConnectingToInternet(activity)) {

                    if (actionMode.equalsIgnoreCase("Book")) {

                        // Book needs no login token. Both counts default to 0 when unset, which
                        // passes the test below. Example: specList 2 and docList 1 opens the
                        // doctor detail screen directly, while specList 3 or docList 2 opens the
                        // doctor list.
                        int specList = sharedPreferences.getInt(appConfigClass.isSpecList, 0);
                        int docList = sharedPreferences.getInt(appConfigClass.isDocList,0);

                        if ((specList <=2) && (docList <=1)) {
                            Log.d("Home", "Going to direct Doc Detail");

                            Intent nextIntent = new Intent(activity, DoctorDetailActivity.class);
                            nextIntent.putExtra("CallingAction", "book");
                            activity.startActivity(nextIntent);

                        } else {
                            Log.d("Home", "Going to direct Doc list");

                            Intent nextIntent = new Intent(activity, DocListActivity.class);
                            nextIntent.putExtra("CallingAction", "book");
                            activity.startActivity(nextIntent);
                        }
                    } else if (actionMode.equalsIgnoreCase("Add")) {
                        // Add, Order and View all require the login token; without it they send
                        // the user to LoginActivity just as the card click does.
                        String loginToken = AppConfigClass.loginToken;
                        if (loginToken != null && !loginToken.equals("")) {
                            // Only RecordsActivity and ActionListActivity rows have an Add target;
                            // for any other name a logged-in tap does nothing.
                            if ((catActivityName.equalsIgnoreCase("RecordsActivity"))) {
                                Intent nextIntent = new Intent(activity, RecordsActivity.class);
                                nextIntent.putExtra("RecordAdd", 1);
                                activity.startActivity(nextIntent);
                            } else if ((catActivityName.equalsIgnoreCase("ActionListActivity"))) {
                                Intent nextIntent = new Intent(activity, ActionListActivity.class);
                                nextIntent.putExtra("GoToCreate", "yes");
                                activity.startActivity(nextIntent);
                            }
                        } else {
                            Intent nextIntent = new Intent(activity, LoginActivity.class);
                            nextIntent.putExtra("CallingActivity", "MainActivity");
                            activity.startActivity(nextIntent);
                        }

                    } else if (actionMode.equalsIgnoreCase("Subscribe")) {

                        // Same routing rule as Book, but passes CallingAction chat instead of
                        // book.
                        int specList = sharedPreferences.getInt(appConfigClass.isSpecList, 0);
                        int docList = sharedPreferences.getInt(appConfigClass.isDocList,0);

                        if ((specList <=2) && (docList <= 1)) {
                            Log.d("Home", "Going to direct Doc Detail");

                            Intent nextIntent = new Intent(activity, DoctorDetailActivity.class);
                            nextIntent.putExtra("CallingAction", "chat");
                            activity.startActivity(nextIntent);
                        } else {
                            Log.d("Home", "Going to direct Doc list");

                            Intent nextIntent = new Intent(activity, DocListActivity.class);
                            nextIntent.putExtra("CallingAction", "chat");
                            activity.startActivity(nextIntent);
                        }
                    } else if (actionMode.equalsIgnoreCase("Order")) {
                        String loginToken = AppConfigClass.loginToken;

                        if (loginToken != null && !loginToken.equals("")) {
                            // Pathology rows go to PathologyOrderModeActivity; every other Order
                            // row goes to MedicineOrderWaysActivity.
                            if ((catActivityName.equalsIgnoreCase("PathologyOrderViewActivity"))) {
                                Intent nextIntent = new Intent(activity, PathologyOrderModeActivity.class);
                                activity.startActivity(nextIntent);
                            } else {
                                Intent nextIntent = new Intent(activity, MedicineOrderWaysActivity.class);
                                activity.startActivity(nextIntent);
                            }
                        } else {
                            Intent nextIntent = new Intent(activity, LoginActivity.class);
                            nextIntent.putExtra("CallingActivity", "MainActivity");
                            activity.startActivity(nextIntent);
                        }

                    } else if (actionMode.equalsIgnoreCase("View")) {

                        String loginToken = AppConfigClass.loginToken;

                        if (loginToken != null && !loginToken.equals("")) {
                            // View opens the same screen as Order does on a pathology row.
                            Intent nextIntent = new Intent(activity, PathologyOrderModeActivity.class);
                            activity.startActivity(nextIntent);
                        } else {
                            Intent nextIntent = new Intent(activity, LoginActivity.class);
                            nextIntent.putExtra("CallingActivity", "MainActivity");
                            activity.startActivity(nextIntent);
                        }

                    } else if (actionMode.equalsIgnoreCase("Calculate")) {

                        // Like Book and Subscribe, Calculate skips the login check.
                        Intent nextIntent = new Intent(activity, HealthCalculatorActivity.class);
                        activity.startActivity(nextIntent);
                    }
                }else{
                    globalClass.noInternetConnection.showDialog(activity);
                }
            }
        });

        return vi;
    }

    /**
     * Looks up a static int field by name on a generated resource class such as R.drawable. The
     * object argument to getInt is ignored for static fields, so passing the Field itself works.
     * Any failure, including a null or unknown name, is rethrown as RuntimeException naming the
     * resource and the class.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

}
