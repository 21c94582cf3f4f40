/*
 * Builds the home tab: a menu list, a horizontal strip of shortcut categories and an
 * auto-advancing carousel. onCreateView wires the views, loads the menu (from the server, or from
 * the name list stored in the database when offline) and chains two carousel requests, doctor list
 * then image slider, whose results add up to CAROUSEL_NUM_PAGES. A Timer posts to the UI thread
 * every three seconds to step the ViewPager. onResume replaces that timer, clears the shortcut
 * strip and fetches it again. All requests share one lazily created Volley queue, which onDestroy
 * stops.
 */
package com.valvavio.patientfacingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab
 */
public class HomeTabActivity extends Fragment {

    public static final String TAG = HomeTabActivity.class.getSimpleName();

    /**
     * Static backing list of the shortcut adapter: recreated in onCreateView, cleared in onResume
     * and filled by getShortcutPref's response.
     */
    public static List<HomeTabShortcutModel> shortcutModels;
    /**
     * Doctors array from the first carousel response; the slider response and the pager adapter's
     * getItem both read it.
     */
    public static JSONArray docArr;
    /**
     * Set to true when getItem builds the doctor-about page; nothing in this class resets it.
     */
    public static boolean isDoctorAbout = false;
    /**
     * Set to true when the shortcut response holds at least one category.
     */
    public static boolean isShortCut = false;
    /**
     * Ids of the shown shortcut categories, handed to the edit screen as a JSON string and saved
     * under "ShortcutPref".
     */
    public static JSONArray shortcutCatArr;
    private ListView list;
    private RecyclerView shortcutList;
    private HomeListAdapter homeListAdapter;
    private HomeTabShortcutAdapter homeTabShortcutAdapter;
    /**
     * Stored menu rows for appOrigin; the offline path rebuilds the list from the first row.
     */
    private List<AppDocServiceManager> menuData;
    private List<AppUserManager> appUserManagers;
    private AppDatabaseManager appDatabaseManager;
    private AppDocServiceManager docServiceManager;
    private AppConfigClass appConfigClass;
    private TextView emptyText, shortcutEmptyText, carouselEmptyText;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    LanguagePreGlobalValue globalVariable;
    private RelativeLayout shortcutLayout;
    private TextView editShortcut;
    /**
     * Slider image URLs from the second carousel response, indexed by getItem after the optional
     * doctor page.
     */
    private ArrayList<String> imageSliderUrl;

    private PagerAdapter carouselPagerAdapter;
    private ViewPager carouselViewPager;
    /**
     * Page count returned by getCount and used as the auto-advance bound; built up across the
     * doctor and slider responses.
     */
    private int CAROUSEL_NUM_PAGES = 0;
    /**
     * Index of the next page the timer shows; it wraps back to 0 after passing CAROUSEL_NUM_PAGES.
     */
    int count = 0;
    /**
     * True when more than one doctor came back, which suppresses the doctor-about page.
     */
    private boolean isMultiDoc = false;
    private String currentLang;
    /**
     * Rows for the home list, each a map with CatName, CatIcon, CatAction, CatActionIcon and
     * CatActivityName keys; getMenu appends to it and it is recreated only in onCreateView.
     */
    private ArrayList<HashMap<String, String>> menuItemList;
    private String currentLanguage = "en";
    private Locale myLocale;
    private Timer timer;
    protected ProgressDialog mProgressDialog;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    public HomeTabActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_home_tab,
                container, false);

        // Spinner dialog shown while the online menu request is in flight and hidden by either of
        // its callbacks.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("loading please wait");

        list = rootView.findViewById(R.id.homeTabList);
        progressBar = rootView.findViewById(R.id.homeTabListLoader);
        emptyText = rootView.findViewById(R.id.homeTabEmptyText);
        shortcutList = rootView.findViewById(R.id.homeTabShortcutRecycleView);
        editShortcut = rootView.findViewById(R.id.editShortcut);
        shortcutLayout = rootView.findViewById(R.id.homeTabShortcutLayout);

        appConfigClass = new AppConfigClass();
        menuItemList = new ArrayList<>();
        appDatabaseManager = new AppDatabaseManager(getActivity());
        imageSliderUrl = new ArrayList<>();
        sharedPreferences = getActivity().getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        shortcutEmptyText = rootView.findViewById(R.id.homeTabShortcutEmptyText);
        carouselEmptyText = rootView.findViewById(R.id.homeCarouselEmptyText);
        shortcutModels = new ArrayList<>();

        homeTabShortcutAdapter = new HomeTabShortcutAdapter(shortcutModels, getActivity());

        shortcutCatArr = new JSONArray();

        globalVariable = (LanguagePreGlobalValue) getActivity().getApplicationContext();

        final LinearLayoutManager shortcutLayoutManager
                = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        shortcutList.setLayoutManager(shortcutLayoutManager);
        shortcutList.setItemAnimator(new DefaultItemAnimator());
        shortcutList.setAdapter(homeTabShortcutAdapter);
        // getMenu needs list, emptyText, menuItemList and appDatabaseManager, so it runs only
        // after the lines above assign them.
        getMenu();

        // Volley delivers responses on the main thread only after this method returns, so
        // carouselViewPager, assigned just below, is set before any response handler uses it.
        getCarouselPageNum(appConfigClass.checkDoc, 0);
        carouselViewPager = rootView.findViewById(R.id.homeCarousel);
        // Keeps up to three pages on each side of the current one alive, so the carousel does not
        // rebuild fragments on every timer step.
        carouselViewPager.setOffscreenPageLimit(3);
        timer = new Timer();

        // The first tick fires after 500 ms and then every 3000 ms; each tick hops to the UI
        // thread because the ViewPager may only be changed there, and ticks are skipped while the
        // fragment has no activity.
        timer.schedule(new TimerTask() {

            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            // With CAROUSEL_NUM_PAGES = 3 the ticks request pages 0, 1, 2 and 3
                            // while count rises to 4; the next tick resets count to 0 and shows
                            // page 0; the tick after that shows page 0 again and sets count to 1.
                            if (count <= CAROUSEL_NUM_PAGES) {
                                carouselViewPager.setCurrentItem(count);
                                count++;
                            } else {
                                count = 0;
                                carouselViewPager.setCurrentItem(count);
                            }
                        }
                    });
                }
            }
        }, 500, 3000);

        editShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null, non-empty login token counts as signed in; otherwise the login
                // screen opens with CallingActivity set to "MainActivity".
                if (AppConfigClass.loginToken != null && !AppConfigClass.loginToken.equals("")) {
                    Intent shortEdit = new Intent(getActivity(), HomeShortcutEditActivity.class);
                    // Passes the current category ids, for example "[3,7]", so the edit screen
                    // starts from the present selection.
                    shortEdit.putExtra("ShortCutSelected", shortcutCatArr.toString());
                    startActivity(shortEdit);
                } else {
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    login.putExtra("CallingActivity", "MainActivity");
                    startActivity(login);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled java.util.Timer cannot be scheduled again, which is why onResume creates a
        // fresh one.
        timer.cancel();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue keeps pending requests from running callbacks that touch this
        // fragment's views after it is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Built with the application context, so the queue does not hold on to the activity; every
     * request method reuses this one instance.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Checking internet connection
     */
    protected void checkNetworkConnectivity() {
        // Hides or shows the shared no-internet snackbar through HelperActivity.
        if (isConnectingToInternet()) {
            HelperActivity.hideSnackBar();
        } else {
            HelperActivity.displaySnackBar(getString(R.string.no_internet_connection));
        }
    }

    /**
     * Method to verify internet connectivity
     */
    public boolean isConnectingToInternet() {
        // Returns true as soon as any network reports CONNECTED; a missing service or a null
        // network array gives false.
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreateView, whose timer is stopped here so that one
        // timer advances the carousel.
        timer.cancel();
        // A new Timer is required because the old one was just cancelled; it keeps the same 500 ms
        // delay and 3000 ms period.
        timer = new Timer();

        // Setting current activity for reference
        this.setCurrentActivity();
        // Checking internet connection
        this.checkNetworkConnectivity();

        timer.schedule(new TimerTask() {

            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        // The same wrap-around stepping as the timer started in onCreateView.
                        if (count <= CAROUSEL_NUM_PAGES) {
                            carouselViewPager.setCurrentItem(count);
                            count++;
                        } else {
                            count = 0;
                            carouselViewPager.setCurrentItem(count);
                        }
                    }
                });
            }
        }, 500, 3000);

        // Clearing the models and the id array before refetching keeps entries from doubling when
        // the user returns, for example from the shortcut edit screen.
        shortcutModels.clear();
        homeTabShortcutAdapter.notifyDataSetChanged();
        shortcutCatArr = new JSONArray();

        // The status query value is the inverse of the saved "EnableStatus" flag: false or missing
        // gives 1, true gives 0.
        boolean contactLbl = sharedPreferences.getBoolean("EnableStatus", false);
        int status;
        if (!contactLbl) {
            status = 1;
        } else {
            status = 0;
        }
        getShortcutPref(status);
    }

    /**
     * Function to get Menu
     */
    public void getMenu() {
        // Online, fetches the server menu and matches each item by id against the bundled dashlist
        // JSON; offline, rebuilds rows from the ":"-joined name list stored in the database.
        Log.i(TAG, "getMenu()");

        if (HelperActivity.isConnectingToInternet(getActivity())) {
            emptyText.setVisibility(View.GONE);
            LanguagePreGlobalValue langg = (LanguagePreGlobalValue) getContext().getApplicationContext();
            // The query asks for the patient menu in the language code held by the application
            // object.
            String url_Lang = appConfigClass.getMenuData + "?type=patient&lang=" + langg.getLangPreCode();
            Log.d("url_Lang:", "url_Lang:" + url_Lang);


            RequestQueue requestQueue = getRequestQueue();
            showProgress();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url_Lang, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgress();
                            try {
                                // Server items carry only an interface_menu id and label; the
                                // bundled dashlist supplies the icon, action and activity for each
                                // id.
                                JSONArray menuArray = response.getJSONArray("menuItem");
                                String dash = appConfigClass.menuItemJSON;
                                JSONObject menuJson = new JSONObject(dash);
                                JSONArray dashArray = menuJson.getJSONArray("dashlist");
                                String menuEntry = "";
                                for (int i = 0; i < menuArray.length(); i++) {
                                    JSONObject menuName = menuArray.getJSONObject(i);
                                    JSONObject interfaceMenu = menuName.optJSONObject("interface_menu");
                                    // An item without interface_menu matches no entry.
                                    for (int j = 0; interfaceMenu != null && j < dashArray.length(); j++) {
                                        JSONObject comparingMenu = dashArray.getJSONObject(j);
                                        if (comparingMenu.getInt("id") == interfaceMenu.getInt("id")) {
                                            Log.d("Menu ITem",comparingMenu.getString("name"));
                                            // Library is recorded in the stored name list but gets
                                            // no row in the home list.
                                            if(!comparingMenu.getString("name").equals("Library"))
                                            {
                                                HashMap<String, String> item = new HashMap<>();
                                                // Each space-separated word gets its first letter
                                                // upper-cased: "book appointment" becomes "Book
                                                // Appointment ", with a trailing space. Empty
                                                // words, from doubled spaces, are skipped.
                                                String menuStars[] = interfaceMenu.getString("menu").split("\\ ");
                                                // The builder is sized to the original label, since
                                                // the rebuilt label differs from it by at most one
                                                // trailing space.
                                                StringBuilder stringBuilder = new StringBuilder(interfaceMenu.getString("menu").length());
                                                for (int l = 0; l < menuStars.length; l++) {
                                                    if (!menuStars[l].isEmpty()) {
                                                        stringBuilder.append(Character.toUpperCase(menuStars[l].charAt(0))).append(menuStars[l].substring(1)).append(" ");
                                                    }
                                                }
                                                item.put("CatName", stringBuilder.toString());
                                                item.put("CatIcon", comparingMenu.getString("icon"));
                                                item.put("CatAction", comparingMenu.getString("actionButtonName"));
                                                item.put("CatActionIcon", comparingMenu.getString("actionIcon"));
                                                item.put("CatActivityName", comparingMenu.getString("activityName"));
                                                menuItemList.add(item);
                                                // Matched names are stored colon-terminated, so two
                                                // matches A and B give "A:B:".
                                                menuEntry = menuEntry + comparingMenu.getString("name") + ":";
                                            }
                                            else if(comparingMenu.getString("name").equals("Library"))
                                            {
                                                menuEntry = menuEntry + comparingMenu.getString("name") + ":";
                                            }
                                        }
                                    }
                                }
                                // The name list is written only when no row exists yet for
                                // appOrigin, so a later fetch never replaces a stored entry.
                                menuData = appDatabaseManager.getMenuItem(appConfigClass.appOrigin);

                                if (menuData.size() == 0) {
                                    docServiceManager = new AppDocServiceManager(appConfigClass.appOrigin, menuEntry);
                                    appDatabaseManager.addMenu(docServiceManager);
                                }
                                // A new adapter is set after the loop, so the list shows every row
                                // matched by this response.
                                homeListAdapter = new HomeListAdapter(getActivity(), menuItemList);
                                list.setAdapter(homeListAdapter);
                            } catch (Exception e) {
                                // A malformed response leaves the list as it was; the dialog has
                                // already been hidden above.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Menu Error.Response", error.toString());
                            hideProgress();
                            // Each listed error type shows the same slow-connection toast; other
                            // VolleyError types only get logged.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            } else if (error instanceof ParseError) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.slow_internet_connection), Toast.LENGTH_LONG).show();
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("App-Origin", appConfigClass.appOrigin);
                    appUserManagers = appDatabaseManager.getUserData();
                    if (appUserManagers.size() > 0) {
                        try {
                            headers.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                        } catch (Exception e) {
                        }
                    }
                    return headers;
                }
            };

            requestQueue.add(jsonObjectRequest);
        } else {
            // Offline the snackbar is shown first, then the list is rebuilt from the database.
            HelperActivity.displaySnackBar(getString(R.string.no_internet_connection));
            try {
                menuData = appDatabaseManager.getMenuItem(appConfigClass.appOrigin);
                // With no stored row, get(0) throws and the catch below shows the empty text
                // instead of a list.
                String menuName = menuData.get(0).getMenuItem();
                String dash = appConfigClass.menuItemJSON;
                JSONObject menuJson = new JSONObject(dash);
                JSONArray dashArray = menuJson.getJSONArray("dashlist");
                // String.split drops trailing empty strings, so "A:B:" yields exactly ["A", "B"].
                String menuStars[] = menuName.split(":");
                for (int i = 0; i < menuStars.length; i++) {
                    for (int j = 0; j < dashArray.length(); j++) {
                        JSONObject comparingMenu = dashArray.getJSONObject(j);
                        if(!comparingMenu.getString("name").equals("Library"))
                        {
                            // Names match case-insensitively, and the row label is the dashlist
                            // name, not the server's label used when online.
                            if (comparingMenu.getString("name").equalsIgnoreCase(menuStars[i])) {
                                HashMap<String, String> item = new HashMap<>();
                                item.put("CatName", comparingMenu.getString("name"));
                                item.put("CatIcon", comparingMenu.getString("icon"));
                                item.put("CatAction", comparingMenu.getString("actionButtonName"));
                                item.put("CatActionIcon", comparingMenu.getString("actionIcon"));
                                item.put("CatActivityName", comparingMenu.getString("activityName"));
                                menuItemList.add(item);
                            }
                        }


                    }
                }
                homeListAdapter = new HomeListAdapter(getActivity(), menuItemList);
                list.setAdapter(homeListAdapter);

            } catch (Exception e) {
                // Any failure here, including a missing stored row or bad bundled JSON, ends in a
                // toast and the visible "something went wrong" text.
                e.printStackTrace();
                Toast.makeText(getContext(), getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getResources().getString(R.string.somthing_went_wrong));
            }
        }
    }

    /**
     * Set current activity for reference
     */
    protected void setCurrentActivity() {
        // Registers the hosting activity with App_Application.
        App_Application.setCurrentActivity(getActivity());
    }

    /**
     * Function to get the number of carousel pages from the doctor list and the image slider
     */
    private void getCarouselPageNum(String url, final int type) {

        // Offline nothing is requested, CAROUSEL_NUM_PAGES stays 0 and no adapter is attached to
        // the carousel.
        if (isConnectingToInternet()) {
            RequestQueue requestQueue = getRequestQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("Doc Detail Response", response.toString());
                            try {
                                // Type 0 handles the doctor list and then requests the slider;
                                // type 1 handles the slider and attaches the adapter, so the page
                                // counts add up in that order.
                                if (type == 0) {
                                    docArr = response.optJSONObject("response").getJSONArray("doctors");
                                    Log.d("docArrLength:", String.valueOf(docArr.length()));
                                    // With more than one doctor the count restarts at 0, no doctor
                                    // page is shown, and the doctor count is saved under the
                                    // isDocList key; contact pages are added later, in the slider
                                    // handler.
                                    if (docArr.length() > 1) {
                                        ((LanguagePreGlobalValue) getContext().getApplicationContext()).getContactPref();

                                        CAROUSEL_NUM_PAGES = 0;
                                        isMultiDoc = true;

                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putInt(appConfigClass.isDocList, docArr.length());
                                        editor.commit();
                                    } else {
                                        int contact_pre = ((LanguagePreGlobalValue) getContext().getApplicationContext()).getContactPref();
                                        Log.d("contact_pre:", "contact_pre:" + contact_pre);
                                        // Exactly one doctor gives one page plus contact_pre
                                        // pages; no doctors gives contact_pre pages. One doctor
                                        // with contact preference 1 yields 2.
                                        if (docArr.length() != 0) {
                                            CAROUSEL_NUM_PAGES = 1;
                                            if (contact_pre != 0) {
                                                CAROUSEL_NUM_PAGES = CAROUSEL_NUM_PAGES + contact_pre;
                                            }
                                        } else {
                                            CAROUSEL_NUM_PAGES = 0;
                                            if (contact_pre != 0) {
                                                CAROUSEL_NUM_PAGES = contact_pre;
                                            }
                                        }

                                    }
                                    // The slider request runs after every successful doctor
                                    // response, whatever the doctor count.
                                    getCarouselPageNum(appConfigClass.imageSlider, 1);
                                } else if (type == 1) {
                                    JSONArray imgArray = response.getJSONArray("response");
                                    // Image pages are added to the count: one doctor, contact
                                    // preference 1 and three images give 2 + 3 = 5.
                                    CAROUSEL_NUM_PAGES = CAROUSEL_NUM_PAGES + imgArray.length();
                                    Log.d("NUm Of Pages", "" + CAROUSEL_NUM_PAGES);
                                    // When nothing counted so far, contact preference 1 still
                                    // gives a single phone-call page; otherwise the carousel is
                                    // hidden and the list takes the full height.
                                    if (CAROUSEL_NUM_PAGES == 0) {
                                        int contact_pre = ((LanguagePreGlobalValue) getContext().getApplicationContext()).getContactPref();
                                        Log.d("contact_pre:", "contact_pre:" + contact_pre);
                                        if (contact_pre == 1) {
                                            CAROUSEL_NUM_PAGES = 1;
                                        } else {
                                            carouselViewPager.setVisibility(View.GONE);
                                            ViewGroup.LayoutParams lp = list.getLayoutParams();
                                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                            list.setLayoutParams(lp);
                                        }
                                    } else {
                                        int contact_pre = ((LanguagePreGlobalValue) getContext().getApplicationContext()).getContactPref();
                                        Log.d("contact_pre:", "contact_pre:" + contact_pre);
                                        // Only the multi-doctor case adds contact pages here:
                                        // three doctors, two images and preference 1 give 0 + 2 +
                                        // 1 = 3.
                                        if (docArr.length() > 1) {
                                            if (contact_pre != 0) {
                                                CAROUSEL_NUM_PAGES = CAROUSEL_NUM_PAGES + contact_pre;
                                            }
                                        }
                                        for (int i = 0; i < imgArray.length(); i++) {
                                            JSONObject comparinfData = imgArray.getJSONObject(i);
                                            imageSliderUrl.add(comparinfData.getString("image_url"));
                                        }
                                    }
                                    // The adapter is attached only once the count is final,
                                    // because getCount reads CAROUSEL_NUM_PAGES directly.
                                    carouselPagerAdapter = new HomeTabActivity.HomeCarouselPagerAdapter(getChildFragmentManager());
                                    carouselViewPager.setAdapter(carouselPagerAdapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Doc Error.Response", error.toString());
                            // On error the carousel gets one page; if docArr is unset, getItem's
                            // catch supplies the default page.
                            CAROUSEL_NUM_PAGES = 1;
                            carouselPagerAdapter = new HomeTabActivity.HomeCarouselPagerAdapter(getChildFragmentManager());
                            carouselViewPager.setAdapter(carouselPagerAdapter);
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // These carousel requests carry no Authorization header, unlike the shortcut
                    // request.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("App-Origin", appConfigClass.appOrigin);
                    return headers;
                }
            };

            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Pager adapter for the home carousel pages
     */

    private class HomeCarouselPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages are built through the child fragment manager, so they belong to this fragment
         * rather than to the activity.
         */
        public HomeCarouselPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // The pages are the doctor-about page (only when exactly one doctor was returned;
                // it also flags isDoctorAbout for readers of this static field), then one page per
                // slider image, then the phone-call page for contact preference 1.
                int imagePosition = position;
                if (!isMultiDoc && docArr.length() == 1) {
                    if (position == 0) {
                        isDoctorAbout = true;
                        return DocAboutCarouselPageFragment.newInstance("FirstFragment, Instance 1");
                    }
                    imagePosition--;
                }
                globalVariable = (LanguagePreGlobalValue) getContext().getApplicationContext();
                if (imagePosition < imageSliderUrl.size()) {
                    return HomeCarouselPageFragment.newInstance(imageSliderUrl.get(imagePosition));
                } else if (globalVariable.getContactPref() == 1) {
                    return PhoneCallCarouselPageFragment.newInstance("FirstFragment, Instance 1");
                }
                Log.d("DEF", "DEF");
                // Positions past the images without contact preference 1 get a default page; the
                // catch returns the same page when docArr is null or another step throws.
                return HomeCarouselPageFragment.newInstance("ThirdFragment, Default");
            } catch (Exception e) {
                Log.d("DEF", "DEF");
                return HomeCarouselPageFragment.newInstance("ThirdFragment, Default");
            }
        }

        @Override
        public int getCount() {
            // Reads the shared field on every call, so the page count reflects the latest value
            // the carousel responses stored.
            return CAROUSEL_NUM_PAGES;
        }
    }

    /**
     * Function to set Locale Language
     */
    public void setLocale(String lang) {
        // The locale changes only when lang differs from the app's current language.
        currentLanguage = getResources().getConfiguration().locale.getLanguage();
        if (!lang.equals(currentLanguage)) {
            myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            // Changes the locale of the shared Resources object in place.
            res.updateConfiguration(conf, dm);
        } else {
            Toast.makeText(getActivity(), "Language already selected!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Function to get Shortcut Pref
     */

    private void getShortcutPref(final int status) {

        // Offline nothing is fetched, so the strip stays as onResume cleared it.
        if (isConnectingToInternet()) {
            RequestQueue requestQueue = getRequestQueue();
            // The URL carries the current language code and the status computed in onResume.
            String url = appConfigClass.getShortcutPref + "?lang=" + globalVariable.getLangPreCode() + "&status=" + status;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("shortcut Response", response.toString());
                            try {
                                JSONArray shortcutCatAr = response.getJSONArray("response");
                                // A non-empty response shows the strip, adds one model per
                                // category and collects each id.
                                if (shortcutCatAr.length() > 0) {
                                    isShortCut = true;
                                    shortcutLayout.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < shortcutCatAr.length(); i++) {
                                        JSONObject comparinfData = shortcutCatAr.getJSONObject(i);

                                        HomeTabShortcutModel shortcutModel = new HomeTabShortcutModel();
                                        shortcutModel.setName(comparinfData.getString("category"));
                                        shortcutModel.setId(Integer.toString(comparinfData.getInt("id")));
                                        // Ids are appended to the array reset in onResume;
                                        // categories 3 and 7 produce "[3,7]".
                                        shortcutCatArr.put(comparinfData.getInt("id"));
                                        shortcutModels.add(shortcutModel);
                                    }

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // The saved id list lets other screens read the current
                                    // shortcut selection.
                                    editor.putString("ShortcutPref", shortcutCatArr.toString());
                                    editor.commit();
                                    homeTabShortcutAdapter.notifyDataSetChanged();
                                    shortcutEmptyText.setVisibility(View.GONE);
                                } else {
                                    // An empty response hides the strip and saves the still-empty
                                    // array, which serializes as "[]".
                                    shortcutLayout.setVisibility(View.GONE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("ShortcutPref", shortcutCatArr.toString());
                                    editor.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only logged; the strip keeps its cleared state.
                            Log.e("Metric Detail.Response", error.toString());

                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    params.put("App-Origin", appConfigClass.appOrigin);
                    params.put("Authorization", "Bearer " + AppConfigClass.loginToken);
                    return params;
                }
            };

            requestQueue.add(jsonObjectRequest);
        }
    }


    /**
     * Dismiss progress dialog
     */
    public synchronized void hideProgress() {
        // Dismisses only a dialog that is showing; calls with no dialog or a hidden one do
        // nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Show progress dialog
     */
    public synchronized void showProgress() {
        try {
            // Shows the dialog only if it is not already up; any exception from show is printed
            // and ignored, so a failed show never stops the menu request.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
