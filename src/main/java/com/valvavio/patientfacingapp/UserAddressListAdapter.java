/*
 * Fills a ListView of saved addresses, one row per HashMap in the list passed in, keyed by
 * AddressName, AddressPhone, AddressText, AddressId, AddressDefault and AddressSelected. getView
 * reuses a recycled row when given one, writes the text fields, then styles two controls: a
 * default marker that reads as default unless AddressDefault is "0", and a select button that
 * reads as selected only when AddressSelected is "1". Taps on the select button and the default
 * icon go back to the hosting activity, which must be a UserAddressActivity for the casts in the
 * listeners to succeed.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter set data to the list
 *
 */
public class UserAddressListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every instance shares one inflater, and each new adapter replaces it with one
     * from its own activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    public String selectedAdd = "";
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    private AppDatabaseManager appDatabaseManager;

    /**
     * Constructor
     * @param a
     * @param d
     */
    public UserAddressListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {

        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        appConfigClass = new AppConfigClass();
        sharedPreferences = activity.getSharedPreferences(AppConfigClass.appSharedPref,
                Context.MODE_PRIVATE);

        appDatabaseManager = new AppDatabaseManager(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the address map; callers needing the row
        // data index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        View vi = convertView;

        // A recycled row keeps the colours, filters and text of the address it last showed, which
        // is why every style below is set on each call rather than only at inflation.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.address_list_row, null);
        }
        // Views are looked up on every call because no holder is cached on the row.
        final TextView name = (TextView) vi
                .findViewById(R.id.userAddressName); // title

        final TextView phone = (TextView) vi
                .findViewById(R.id.userAddressPhone);

        final TextView address = (TextView) vi
                .findViewById(R.id.userAddressAddressText);

        final TextView defaultText = vi.findViewById(R.id.userAddressDefault);
        final TextView selectText = vi.findViewById(R.id.userAddressSelectText);
        final ImageView defaultIcon = vi.findViewById(R.id.userAddressDefaultIcon);
        final ImageView selectIcon = vi.findViewById(R.id.userAddressSelectIcon);

        final LinearLayout layout = vi.findViewById(R.id.userAddressSelect);

        final TextView addressID = (TextView) vi
                .findViewById(R.id.userAddressId);

        // Baseline tints: the default icon gets the primary colour and the select icon white, and
        // the branches below override them per row.
        defaultIcon.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        selectIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        HashMap<String, String> addressList = new HashMap<String, String>();
        addressList = data.get(position);

        // Setting all values in listview
        name.setText(addressList.get("AddressName"));
        phone.setText(addressList.get("AddressPhone"));
        address.setText(addressList.get("AddressText"));
        // The id is kept in a TextView so the click listeners can read it back from the row.
        addressID.setText(addressList.get("AddressId"));

        // AddressDefault and AddressSelected must both be present, since equalsIgnoreCase is
        // called on them directly. The row first gets the bold primary default look; only "0"
        // switches it to the plain set-default label, so "1" or any other value reads as default.
        String isDefault = addressList.get("AddressDefault");
        defaultText.setTextColor(vi.getResources().getColor(R.color.colorPrimary));
        defaultText.setText(activity.getString(R.string.common_default));
        defaultText.setTypeface(null, Typeface.BOLD);

        if(isDefault.equalsIgnoreCase("0")){
            Drawable buttonDrawable = layout.getBackground();
            int colorWhite= Color.parseColor("#ECEFF1");
            buttonDrawable.setColorFilter(new PorterDuffColorFilter(colorWhite, PorterDuff.Mode.SRC_IN));
            layout.setBackground(buttonDrawable);

            selectText.setTextColor(Color.BLACK);
            selectIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

            defaultIcon.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
            defaultText.setTextColor(vi.getResources().getColor(R.color.colorIconDefault));
            defaultText.setText(activity.getString(R.string.set_default));
            defaultText.setTypeface(null, Typeface.NORMAL);
        }

        String isSelected = addressList.get("AddressSelected");
        // The select button is reset to the unselected grey look on every call, so a recycled row
        // that last showed a selected address does not keep its primary tint.
        Drawable buttonDrawable = layout.getBackground();
        int colorWhite= Color.parseColor("#ECEFF1");
        buttonDrawable.setColorFilter(new PorterDuffColorFilter(colorWhite, PorterDuff.Mode.SRC_IN));
        layout.setBackground(buttonDrawable);

        selectText.setText(activity.getString(R.string.common_select));
        selectText.setTextColor(Color.BLACK);
        selectIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        name.setTextColor(activity.getResources().getColor(R.color.colorIconDefault));
        phone.setTextColor(activity.getResources().getColor(R.color.colorIconDefault));

        name.setTypeface(null, Typeface.NORMAL);
        phone.setTypeface(null, Typeface.NORMAL);

        // Only "1" marks the row as selected: the button turns primary with white text and icon,
        // and the name and phone turn bold primary.
        if(isSelected.equalsIgnoreCase("1")){
            Drawable selectedDrawable = layout.getBackground();
            selectedDrawable.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));
            layout.setBackground(selectedDrawable);

            selectText.setText(activity.getString(R.string.common_selected));
            selectText.setTextColor(Color.WHITE);
            selectIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            name.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            phone.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            name.setTypeface(null, Typeface.BOLD);
            phone.setTypeface(null, Typeface.BOLD);
        }

        // Reads id, address, name and phone back from this row's text views at tap time; they hold
        // the values written for this position above.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select this address
                ((UserAddressActivity) activity).
                        selectedAddress(addressID.getText().toString(), address.getText().toString(),
                                name.getText().toString(), phone.getText().toString());
            }
        });

        // Passes only the id, and the icon stays clickable on the row that is already the default.
        defaultIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select the address to set as default
                ((UserAddressActivity) activity).
                        setDefault(addressID.getText().toString());
            }
        });

        return vi;
    }
}
