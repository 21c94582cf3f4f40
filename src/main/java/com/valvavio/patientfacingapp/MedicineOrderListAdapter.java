/*
 * Fills one list row per medicine order from a HashMap of string fields read by key. getView
 * formats the order date, turns the numeric status into a label, and shows a cancel action for
 * current orders or a repeat action for past ones. Text views in each row hold the order, record
 * and address ids, and the click listeners read the ids from those views. The cancel and details
 * buttons call back into the hosting activity, while repeat starts UserAddressActivity.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MedicineOrderListAdapter extends BaseAdapter {

    //create Activity obj
    private Activity activity;

    //create ArrayList obj
    private ArrayList<HashMap<String, String>> data;

    //create layout Inflater obj
    private static LayoutInflater inflater = null;

    //create ImageLoader instance
    public ImageLoader imageLoader;

    //create SharedPreferences obj
    private SharedPreferences sharedPreferences;

    //create AppConfigClass obj
    private AppConfigClass appConfigClass;

    //create DbManager obj
    private AppDatabaseManager appDatabaseManager;

    /**
     * The list is kept by reference, so getCount reads its current size on each call.
     */
    public MedicineOrderListAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;

        //layout inflater instance for xml files
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //application config class
        appConfigClass = new AppConfigClass();

        //Fetch saved data
        sharedPreferences = activity.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);

        //appDatabaseManager object
        appDatabaseManager = new AppDatabaseManager(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than the row's map. getItemId
        // likewise returns the position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;

        // A recycled row is reused only for its views. Every text, visibility and listener is set
        // again below for position i.
        if (convertView == null)
            view = inflater.inflate(R.layout.medicine_order_list_row, null);


        //finding all views by id
        TextView orderNo = view.findViewById(R.id.medOrderListOrderNo);
        TextView date = view.findViewById(R.id.medOrderListDate);
        TextView status = view.findViewById(R.id.medOrderListStatus);
        final TextView cancelOrder = view.findViewById(R.id.medOrderListCancelBtn);
        final TextView track = view.findViewById(R.id.medOrderListTrackBtn);
        final TextView orderAddressId = view.findViewById(R.id.medOrderListAddressId);
        final TextView orderId = view.findViewById(R.id.medOrderListOrderId);
        final TextView recordId = view.findViewById(R.id.medOrderListRecordId);
        Button consultDetail = view.findViewById(R.id.medOrderListDetails);
        ImageView cancelIcon = view.findViewById(R.id.medOrderListCancelIcon);
        ImageView trackIcon = view.findViewById(R.id.medOrderListTrackIcon);

        cancelIcon.setColorFilter(view.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
        trackIcon.setColorFilter(view.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);

        HashMap<String, String> orderMap = new HashMap<>();
        orderMap = data.get(i);

        // An absent key makes get return null, and string concatenation then shows it after the
        // prefix.
        orderNo.setText(activity.getString(R.string.order_no_text) + orderMap.get("OrderNo"));
        orderAddressId.setText(orderMap.get("OrderAddressId"));
        orderId.setText(orderMap.get("OrderId"));
        recordId.setText(orderMap.get("OrderRecordId"));
        String dateStr = orderMap.get("OrderDate");
        // Accepts "yyyy-MM-dd hh:mm:ss" and shows "dd MMM yy". If parsing fails, or the value is
        // null, the date label is cleared.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date d = inputFormat.parse(dateStr);
            DateFormat outputFormat = new SimpleDateFormat("dd MMM yy");
            dateStr = outputFormat.format(d);
            date.setText(activity.getString(R.string.date_of_order) + dateStr);
        } catch (Exception e) {
            date.setText("");
            e.printStackTrace();
        }

        //for order status
        switch ((Integer.parseInt(orderMap.get("OrderStatus")))){
            case 0:
                status.setText(activity.getString(R.string.status_request_place));
                break;
            case 1:
                status.setText(activity.getString(R.string.status_order_seen));
                break;
            case 2:
                status.setText(activity.getString(R.string.status_order_accepted));
                break;
            case 3:
                status.setText(activity.getString(R.string.status_order_decline));
                break;
            case 4:
                status.setText(activity.getString(R.string.status_order_expired));
                break;
            case 5:
                status.setText(activity.getString(R.string.status_out_for_delivery));
                break;
            case 6:
                status.setText(activity.getString(R.string.status_order_reschedule));
                break;
            case 7:
                status.setText(activity.getString(R.string.status_order_cancelled));
                break;
            case 8:
                status.setText(activity.getString(R.string.status_order_delivered));
                break;
            case 9:
                status.setText(activity.getString(R.string.status_delivery_failed));
                break;
            case 10:
                status.setText(activity.getString(R.string.status_delivery_refused));
                break;
            case 11:
                status.setText(activity.getString(R.string.status_cancelled_by_you));
                break;
        }

        // OrderType must be present, because equalsIgnoreCase is called on it. "past" in any case
        // hides cancel and turns the track button into repeat. Any other value shows cancel and
        // removes track from the layout with GONE.
        if(orderMap.get("OrderType").equalsIgnoreCase("past")){
            cancelOrder.setVisibility(View.INVISIBLE);
            cancelIcon.setVisibility(View.INVISIBLE);
            track.setVisibility(View.VISIBLE);
            trackIcon.setVisibility(View.VISIBLE);
            track.setText(activity.getString(R.string.common_reapeat));
            trackIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_repeat));
        }else {
            cancelOrder.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.VISIBLE);
            track.setVisibility(View.GONE);
            trackIcon.setVisibility(View.GONE);
        }

        /**
         * For track and reapeat
         */
        track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (track.getText().toString().equalsIgnoreCase("Track")){

                }else {
                    // The label is compared with the same resource string set for past rows, so
                    // only those rows start UserAddressActivity. The row's record id and order id
                    // are passed along with an empty RecordImg.
                    if (track.getText().toString().equalsIgnoreCase(activity.getString(R.string.common_reapeat))){
                        //for going to address screen to repeat the order
                        Intent intent = new Intent(activity,UserAddressActivity.class);
                        intent.putExtra("RecordID",recordId.getText().toString());
                        intent.putExtra("RecordImg","");
                        intent.putExtra("OrderId",orderId.getText().toString());
                        activity.startActivity(intent);
                    }
                }


            }
        });

        /**
         * Cancel order
         */
        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MedicineOrderActivity)activity).cancelConfirm(orderId.getText().toString());
            }
        });

        consultDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details request is sent to whichever of the two known host types shows the
                // list. In any other host the tap does nothing.
                if (activity instanceof MedicineOrderActivity) {
                    ((MedicineOrderActivity) activity).getOrderDetail(orderId.getText().toString());
                }else if (activity instanceof MedicineOrderSelectedWayActivity) {
                    ((MedicineOrderSelectedWayActivity)activity).getOrderDetail(orderId.getText().toString());
                }
            }
        });

        return view;
    }
}
