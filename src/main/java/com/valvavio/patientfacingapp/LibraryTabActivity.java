/*
 * Shows a patient's article library as a searchable, pull-to-refresh list, and opens an article's
 * content when an item is tapped. On every resume the list is reset and a patient-detail request
 * supplies the user id for the first library request. Refresh, search, clear-search and the
 * load-more footer call the same library request directly with AppConfigClass.patientId. Paging
 * grows the per_page count instead of a page index, and every caller clears libData first, so each
 * response refills the list from the start. All network calls share one lazily built Volley queue.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryTabActivity extends Fragment
{
    private ListView libList;
    private TextView emptyText;
    /**
     * Rows for the adapter, one map of display strings per article. Every path into getArticleLib
     * clears it first, so it holds only the latest response.
     */
    private ArrayList<HashMap<String, String>> libData;
    private AppConfigClass appConfigClass;
    private LibraryListAdapter libraryListAdapter;
    private Context context;
    private SwipeRefreshLayout swipeContainer;
    private ProgressBar loader;
    /**
     * Used as the per_page count, not as a page index. It starts at 11 and grows by 10 per
     * load-more tap, so the second tap asks for 31 items in one request. Refresh, search, clear
     * and resume reset it to 11.
     */
    public int pageNumber = 11;
    private Button loadMore;
    private RelativeLayout searchLayout;
    private EditText searchEditText;
    private ImageView searchClear, searchGo;
    /**
     * Last submitted query, sent URL-encoded with each library request. It changes only when a
     * search is submitted or cleared, so text typed but not submitted does not filter.
     */
    private String searchText = "";
    /**
     * Created on first use by getRequestQueue and shared by every request in this fragment;
     * onDestroy stops it.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue from the application context the first time a request needs it and returns
     * the same instance afterwards.
     */
    private RequestQueue getRequestQueue()
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Stops the shared queue's dispatchers when the fragment is destroyed. If no request was ever
     * made, the queue was never built and there is nothing to stop.
     */
    @Override
    public void onDestroy()
    {
        if (requestQueue != null)
        {
            requestQueue.stop();
        }
        super.onDestroy();
    }


    /**
     * Inflates the layout, looks up the views and wires the footer, refresh, search and clear
     * listeners. No data is requested here, because onResume starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_library_tab, container, false);
        libList = rootView.findViewById(R.id.libraryTabList);
        emptyText = rootView.findViewById(R.id.libraryEmptyText);
        libData = new ArrayList<>();
        appConfigClass = new AppConfigClass();
        // Kept for later callbacks: getArticleLib reaches the application object through it, and
        // error texts are resolved through it.
        context = getContext();

        swipeContainer = rootView.findViewById(R.id.librarySwipeContainer);
        loader = rootView.findViewById(R.id.libraryLoader);
        searchLayout = rootView.findViewById(R.id.librarySearchLayout);
        searchClear = rootView.findViewById(R.id.libraryClearSearch);
        searchEditText = rootView.findViewById(R.id.librarySearchText);
        searchGo = rootView.findViewById(R.id.librarySearchGo);
        // Tints the search button black.
        searchGo.setColorFilter(rootView.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);

        // The footer is created once and reused. getArticleLib removes it before each request and
        // adds it back only when a response holds as many items as it asked for.
        loadMore = new Button(getContext());
        loadMore.setText(getResources().getString(R.string.common_load_more));
        libList.addFooterView(loadMore);

        // Asks for ten more rows by raising per_page and fetching the whole list again, which is
        // why libData is cleared first. For example, 11 becomes 21, and the response then holds up
        // to 21 items.
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNumber = pageNumber+10;
                libData.clear();
                getArticleLib(pageNumber, AppConfigClass.patientId);
            }
        });

        // Pull-to-refresh goes back to the first 11 items. Notifying the adapter after the clear
        // empties the list on screen before the response arrives. The spinner is stopped in
        // getArticleLib's callbacks.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                libData.clear();
                pageNumber = 11;
                if(libraryListAdapter != null)
                    libraryListAdapter.notifyDataSetChanged();
                getArticleLib(pageNumber, AppConfigClass.patientId);
            }
        });

        // Clearing drops both the stored query and the field text, then reloads 11 items without a
        // query.
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                libData.clear();
                pageNumber = 11;
                if(libraryListAdapter != null)
                    libraryListAdapter.notifyDataSetChanged();
                searchText = "";
                searchEditText.setText("");
                getArticleLib(pageNumber, AppConfigClass.patientId);
            }
        });

        // Hides the keyboard, then submits the field text as the new query, starting again from 11
        // items. A failure to hide the keyboard is only logged and does not stop the search.
        searchGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                libData.clear();
                pageNumber = 11;
                if(libraryListAdapter != null)
                    libraryListAdapter.notifyDataSetChanged();
                searchText = searchEditText.getText().toString();
                getArticleLib(pageNumber, AppConfigClass.patientId);
            }
        });


        // Runs the same steps as the search button for the keyboard's search action. It returns
        // true for every action, so other editor actions are also reported as handled without
        // doing anything.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_SEARCH)
                {
                    try
                    {
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    libData.clear();
                    pageNumber = 11;
                    if(libraryListAdapter != null)
                        libraryListAdapter.notifyDataSetChanged();
                    searchText = searchEditText.getText().toString();
                    getArticleLib(pageNumber, AppConfigClass.patientId);
                }
                return true;
            }
        });
        return rootView;
    }


    /**
     * Each time the tab becomes visible, the list is emptied, paging is reset and the footer is
     * removed; then the patient-detail request starts the load. No rows appear until both that
     * request and the library request have returned.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        libData.clear();
        pageNumber = 11;
        libList.removeFooterView(loadMore);
        if(libraryListAdapter != null)
            libraryListAdapter.notifyDataSetChanged();
        getPatientDetail();
    }


    /**
     * Fetches the signed-in user's record with the bearer token and passes response.user.id to
     * getArticleLib with 11 items. A response without user or id is only logged, so the list stays
     * empty.
     */
    private void getPatientDetail()
    {
        RequestQueue patientDetailQueue = getRequestQueue();
        String patientDetailUrl = appConfigClass.getPatientDetail;
        JsonObjectRequest patientDetailRequest = new JsonObjectRequest(Request.Method.GET,
                patientDetailUrl, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Log.d("Patient Detail Response", response.toString());
                        try
                        {
                            JSONObject userJSonObject = response.getJSONObject("user");
                            int userId = userJSonObject.getInt("id");
                            getArticleLib(11, userId);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.d("Library Error.Response", error.toString());
                try
                {
                    // Throwable.toString gives the class name, followed by ": " and the message
                    // when there is one. So the exact match catches only an AuthFailureError with
                    // no message, while contains catches a NoConnectionError either way. Any other
                    // error shows no text.
                    if(error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError"))
                    {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.you_first_need_to_sign_in));
                    }
                    else if(error.toString().contains("com.android.volley.NoConnectionError"))
                    {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(getResources().getString(R.string.no_internet_connection_message));
                    }
                }
                catch (Exception e) {}
            }
        })
        {
            // Sends the JSON content type, the app origin and the stored login token. The token is
            // read whenever Volley asks for headers, so a sign-in made after this request was
            // built is still picked up.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " +
                        AppConfigClass.loginToken);
                return headers;
            }
        };
        patientDetailQueue.add(patientDetailRequest);
    }


    /**
     * Requests up to getPageNo articles for userId with the current query and language, appends
     * each one to libData as a map and rebuilds the adapter over it. Callers must clear libData
     * first, since rows are only appended here.
     */
    private void getArticleLib(int getPageNo, int userId)
    {
        RequestQueue doctorQueue = getRequestQueue();
        // The application object must be a LanguagePreGlobalValue, otherwise this cast throws; its
        // language code selects the article language.
        LanguagePreGlobalValue languagePreGlobalValue = (LanguagePreGlobalValue) context.getApplicationContext();
        // For example, with pageNumber 21 and the query "heart valve", per_page is 21 and search
        // is "heart%20valve", because Uri.encode escapes spaces and symbols.
        String articleLibUrl = appConfigClass.getArticleLibrary +
                "?patientId=" + userId +
                "&per_page=" + getPageNo +
                "&search=" + Uri.encode(searchText) +
                "&lang=" + languagePreGlobalValue.getLangPreCode();
        // Hides any earlier message and shows the loader while the request is in flight.
        emptyText.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        libList.removeFooterView(loadMore);
        JsonObjectRequest patientDetailRequest = new JsonObjectRequest(Request.Method.GET,
                articleLibUrl, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.setVisibility(View.GONE);
                        // The spinner is running only when the load came from a pull, so it is
                        // stopped just in that case.
                        if(swipeContainer.isRefreshing())
                            swipeContainer.setRefreshing(false);
                        try
                        {
                            // Articles are read from response.getArticle.data. A missing level
                            // throws and falls into the catch below, which shows the generic
                            // failure text.
                            JSONObject responseJSonObject = response.getJSONObject("response");
                            JSONObject getArticleObject = responseJSonObject.getJSONObject("getArticle");
                            JSONArray docPatientRecordArray = getArticleObject.getJSONArray("data");
                            if (docPatientRecordArray.length() > 0)
                            {
                                Log.d("Article Length", "" + docPatientRecordArray.length());
                                for (int i = 0; i < docPatientRecordArray.length(); i++)
                                {
                                    JSONObject docPatientRecordObject = docPatientRecordArray.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("LibId", docPatientRecordObject.getString("id"));
                                    map.put("LibTitle", docPatientRecordObject.getString("content_title"));
                                    map.put("LibDocName", docPatientRecordObject.getString("user"));
                                    // updated_at is expected as a date, a space and then a time.
                                    // Only the yyyy-MM-dd part is parsed, then reformatted as
                                    // dd-MM-yyyy, and the dashes become slashes, giving
                                    // dd/MM/yyyy. A value that does not parse aborts the whole
                                    // batch into the catch.
                                    String getDate = docPatientRecordObject.getString("updated_at");
                                    String getDateArray[] = getDate.split(" ");
                                    Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(getDateArray[0]);
                                    getDate = new SimpleDateFormat("dd-MM-yyyy").format(date1);
                                    getDate = getDate.replace("-", "/");
                                    map.put("LibDate", getDate);
                                    // Keys are renamed to the Lib* names the adapter reads;
                                    // getString throws if any field is absent, which also aborts
                                    // the batch.
                                    map.put("LibTime", docPatientRecordObject.getString("duration"));
                                    map.put("LibDesc", docPatientRecordObject.getString("content_desc"));
                                    map.put("LibType", docPatientRecordObject.getString("content_type"));
                                    map.put("LibImage", docPatientRecordObject.getString("header_img"));
                                    map.put("LibContent", docPatientRecordObject.getString("content_value"));
                                    map.put("LibVideoPath", docPatientRecordObject.getString("content_path"));
                                    libData.add(map);
                                }

                                // Fewer items than asked for means the list is exhausted.
                                if(docPatientRecordArray.length() < getPageNo)
                                    libList.removeFooterView(loadMore);
                                else
                                    libList.addFooterView(loadMore);

                                // A new adapter is built on every successful response, over the
                                // same libData list, and replaces the previous one.
                                libraryListAdapter = new LibraryListAdapter(getActivity(),
                                        libData, new LibraryListClickeListner()
                                {
                                    @Override
                                    public void onItemClick(View v, int position)
                                    {
                                        HashMap<String, String> resultp = new HashMap<String, String>();
                                        // The position indexes libData directly, matching the list
                                        // the adapter was built over.
                                        resultp = libData.get(position);
                                        String getImg = resultp.get("LibContent");
                                        // Opens the item's content value through getPdfImage.
                                        getPdfImage(getImg);
                                    }
                                });
                                libList.setAdapter(libraryListAdapter);
                            }
                            else
                            {
                                // An empty data array shows the no-articles text, or the no-match
                                // text when a query is active, and keeps the footer off.
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.no_articles_message));
                                if(!searchText.equalsIgnoreCase(""))
                                {
                                    emptyText.setText(getResources().getString(R.string.no_articles_matching_your_search));
                                }
                                libList.removeFooterView(loadMore);
                            }
                        }
                        catch (Exception e)
                        {
                            // Any parse failure hides the loader, shows the generic failure text
                            // and drops the footer, so the user cannot page further.
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(context.getResources().getString(R.string.something_wrong_try_later));
                            libList.removeFooterView(loadMore);
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Handles errors like the patient-detail request, but also hides the loader and
                // stops the refresh spinner first, so they do not keep spinning after a failure.
                Log.d("Library 2 Error", error.toString());
                loader.setVisibility(View.GONE);
                if(swipeContainer.isRefreshing())
                    swipeContainer.setRefreshing(false);
                if(error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError"))
                {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(context.getResources().getString(R.string.you_first_need_to_sign_in));
                }
                else if(error.toString().contains("com.android.volley.NoConnectionError"))
                {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(context.getResources().getString(R.string.no_internet_connection_message));
                }
            }
        })
        {
            // Same headers as the patient-detail request, including the bearer token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                headers.put("Authorization", "Bearer " +
                        AppConfigClass.loginToken);
                return headers;
            }
        };
        doctorQueue.add(patientDetailRequest);
    }


    /**
     * Posts an image URL to the article-image endpoint without an Authorization header. The URL
     * returned in the response field is passed, together with imageName, to GetArticleImage, which
     * loads the image and saves it under that name. Errors are only logged.
     */
    private void getArticleImage(String imageUrl, String imageName)
    {
        RequestQueue patientDetailQueue = getRequestQueue();
        String patientDetailUrl = appConfigClass.getArticleImage;
        JSONObject postParam = new JSONObject();
        try
        {
            postParam.put("url", imageUrl);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Image Parametrer", postParam.toString());
        JsonObjectRequest patientDetailRequest = new JsonObjectRequest(Request.Method.POST,
                patientDetailUrl, postParam,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            Log.d("Article Detail Response", response.getString("response"));
                            new GetArticleImage().execute(response.getString("response"), imageName);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.d("Doc Error.Response", error.toString());
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };
        patientDetailQueue.add(patientDetailRequest);
    }


    /**
     * params[0] is the image URL and params[1] the file name. The bitmap is fetched off the main
     * thread; onPostExecute saves it and refreshes the adapter on the main thread, so
     * libraryListAdapter must already exist by then.
     */
    public class GetArticleImage extends AsyncTask<String, Void, String>
    {
        AppImageLoader appImageLoader= new AppImageLoader(getActivity());
        Bitmap bitmap = null;
        String fileName = "";

        @Override
        protected String doInBackground(String... params)
        {
            // Both fields are set in the background step and read in onPostExecute; AsyncTask
            // makes these writes visible to the main thread.
            bitmap = appImageLoader.getBitmap(params[0]);
            fileName = params[1];
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Writes the image into the app-private images directory before the list is asked to
            // redraw.
            saveToInternalStorage(bitmap, fileName);
            Log.d("Image Saved", "*****************");
            libraryListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Writes the bitmap as a PNG into the app-private images directory, replacing any file with
     * the same name, and returns the directory path, not the file path. PNG is lossless, so the
     * quality value 100 does not change the output.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, String fileName)
    {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the directory on first use, and MODE_PRIVATE keeps it inside the app's
        // own storage.
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        File mypath=new File(directory,fileName);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }


    /**
     * Posts the tapped item's content URL to the article-image endpoint without a bearer token,
     * then opens the URL returned in the response field with ACTION_VIEW, letting the system pick
     * the viewer.
     */
    private void getPdfImage(String imageUrl)
    {
        RequestQueue pdfQueue = getRequestQueue();
        String imageLoaderUrl = appConfigClass.getArticleImage;
        JSONObject postParam = new JSONObject();
        try
        {
            postParam.put("url", imageUrl);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d("Image Parametrer", postParam.toString());
        JsonObjectRequest pdfRequest = new JsonObjectRequest(Request.Method.POST,
                imageLoaderUrl, postParam,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            Log.d("Article Detail Response", response.getString("response"));
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(response.getString("response")));
                            // If no installed app can handle the URL, startActivity throws, and
                            // the catch only logs it, so the tap appears to do nothing.
                            startActivity(intent);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.d("Doc Error.Response", error.toString());
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("App-Origin", appConfigClass.appOrigin);
                return headers;
            }
        };
        pdfQueue.add(pdfRequest);
    }
}
