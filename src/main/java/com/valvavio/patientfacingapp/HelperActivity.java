/*
 * An abstract base activity that adds network checks and one app-wide red banner for "no
 * internet", shown at the top of the screen. The banner is kept in a static field and built on
 * whichever activity `App_Application` reports as current, so showing and hiding act on the latest
 * banner across screens. `checkNetworkConnectivity` ties the two together: it hides the banner
 * when connected and shows it otherwise. Subclasses implement `setCurrentActivity` and must set
 * `mContext` before the instance connectivity check runs.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public abstract class HelperActivity extends AppCompatActivity {

    /**
     * Only the most recently created banner is referenced. Calling display again replaces this
     * reference without dismissing the earlier banner.
     */
    private static Snackbar snackbar;
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state. It returns false
     * when the service or the network list is null, or when the list is empty.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected abstract void setCurrentActivity();


    /**
     * Works the same way as the static version but uses mContext, so mContext must be assigned
     * first.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void checkNetworkConnectivity() {
        if (isConnectingToInternet()) {
            hideSnackBar();
        } else {
            displaySnackBar(getString(R.string.no_internet_connection));
        }
    }


    public static void displaySnackBar(String message) {
        // With no current activity the call does nothing and the static reference keeps its old
        // value.
        if (App_Application.getCurrentActivity() != null) {
            View view1;
            snackbar = Snackbar.make(App_Application.getCurrentActivity().findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            TextView textView = layout.findViewById(R.id.snackbar_text);

            // Hides the built-in text and inserts the custom layout at index 0, so the message
            // comes from snackbar_layout.
            textView.setVisibility(View.INVISIBLE);
            View customView = LayoutInflater.from(App_Application.getCurrentActivity()).inflate(R.layout.snackbar_layout, null);
            TextView textView1 = customView.findViewById(R.id.snack_bar_text);
            textView1.setText(message);
            textView1.setTextColor(Color.WHITE);
            // Removes the banner's own padding so the custom view fills it.
            layout.setPadding(0, 0, 0, 0);

            layout.addView(customView, 0);

            view1 = snackbar.getView();
            view1.setBackgroundColor(ContextCompat.getColor(App_Application.getCurrentActivity(), R.color.red));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view1.getLayoutParams();
            // On activities that implement the marker interface, the banner is pushed down by the
            // toolbar's height, read before the toolbar is hidden. hideSnackBar makes the toolbar
            // visible again.
            if (App_Application.getCurrentActivity() instanceof homeTabActivityListener) {
                Toolbar toolbar = App_Application.getCurrentActivity().findViewById(R.id.toolbar_dashboard);
                params.setMargins(0, toolbar.getHeight(), 0, 0);
                toolbar.setVisibility(View.GONE);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            // The gravity moves the banner from its usual bottom position to the top.
            params.gravity = Gravity.TOP;
            view1.setLayoutParams(params);
            snackbar.show();

        }
    }
    public static void hideSnackBar() {
        // The banner is dismissed, and the toolbar restored, only when it is currently on screen.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            if (App_Application.getCurrentActivity() instanceof homeTabActivityListener) {
                App_Application.getCurrentActivity().findViewById(R.id.toolbar_dashboard).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * This interface is checked only with instanceof here, as a marker for activities that have a
     * dashboard toolbar.
     */
    public interface homeTabActivityListener {
        public void homeTabActivityListener();
    }
}
