/*
 * Shows one content-library article, either as text with an optional header image or as a video
 * played from a direct URL or in the YouTube player. onCreate takes the article id from
 * preferences or the launching intent and calls getArticleContent, whose response decides which
 * layout is shown. The video branch stores an extracted YouTube id in youtubeId, then
 * getYouTubeInfo replaces the title and playYoutube starts the player, whose success callback
 * loads that same id. The text branch may call getArticleImage, which fills the image view and
 * records imageUrl for the tap handler. All requests go through one lazily created Volley queue
 * that onDestroy stops.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryViewActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private VideoView recordedVideo;
    private ProgressBar progressBar;
    /**
     * articleName and articleBy first point at the video layout's views and are repointed to the
     * text layout's views when a text article arrives, so later setText calls hit whichever layout
     * is visible.
     */
    private TextView articleName, articleBy, articleBody, videoArticleBody;
    private Button btnPlay;
    private Uri uri;
    private NetworkImageView articleImg;
    public ImageLoader imageLoader;
    private MediaController mediacontroller;

    private LinearLayout videoArticleLayout, textArticleLayout, youtubeLayout;
    private RelativeLayout recordedLayout, zoomImgLayout;
    private ProgressBar textLoader, textImgLoader, videoLoader;

    private int articleId;
    /**
     * Written by getArticleContent before playYoutube is called and read in
     * onInitializationSuccess, so it must be set before player initialization can finish.
     */
    private String youtubeId;

    /**
     * Stays null until getArticleImage succeeds; until then the image click handler does nothing.
     */
    private String imageUrl;

    private YouTubePlayerView youTubeView;
    private SharedPreferences sharedPreferences, appPreference;
    private TextView likes, views;

    /**
     * Passed to the YouTube recovery dialog so onActivityResult can recognise its result and retry
     * initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private AppConfigClass appConfigClass;

    /**
     * Created on first use by getRequestQueue and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_view);

        videoArticleLayout = findViewById(R.id.libViewVideoArticleLayout);
        textArticleLayout = findViewById(R.id.libViewTextArticleLayout);
        recordedLayout = findViewById(R.id.libViewRecodedVideoLayout);
        youtubeLayout = findViewById(R.id.libViewYoutubeLayout);

        recordedVideo = findViewById(R.id.libViewRecordedVideo);

        progressBar = findViewById(R.id.libViewLoader);
        youTubeView = findViewById(R.id.libViewYoutubeView);

        articleName = findViewById(R.id.libViewArticleNameTv);
        articleBy = findViewById(R.id.libViewArticleByTv);
        articleBody = findViewById(R.id.libViewTextBodyTv);
        videoArticleBody = findViewById(R.id.libViewVideoBodyTv);

        articleImg = findViewById(R.id.libViewArticleImage);

        textLoader = findViewById(R.id.libViewTextLoader);
        textImgLoader = findViewById(R.id.libViewTextImgLoader);
        videoLoader = findViewById(R.id.libViewVideoLoader);

        zoomImgLayout = findViewById(R.id.libViewZoomImgLayout);

        mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(recordedVideo);

        appConfigClass = new AppConfigClass();

        // Both preference handles open the same file name; the marker is read through one and
        // removed through the other.
        sharedPreferences = getSharedPreferences(appConfigClass.appSharedPref,Context.MODE_PRIVATE);
        appPreference = getApplicationContext().getSharedPreferences(appConfigClass.appSharedPref, Context.MODE_PRIVATE);


        // A pending "LibraryViewActivity" marker means the article id was stored in preferences
        if(!sharedPreferences.getString("LibraryViewActivity","").equalsIgnoreCase("")){
            // Falls back to 0 when the marker is present but no id was stored.
            articleId = sharedPreferences.getInt("article_id",0);
        }else{
            articleId = getIntent().getIntExtra("article_id",0);
        }

        // The request is asynchronous, so the views are filled in later by its callbacks, not
        // before onCreate returns.
        getArticleContent(articleId);

        // Removing the marker after reading it means a later launch without a fresh marker uses
        // the intent extra instead.
        SharedPreferences.Editor editor = appPreference.edit();
        editor.remove("LibraryViewActivity");
        editor.apply();

        recordedVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loader stays visible until the recorded video has buffered enough to be
                // prepared.
                progressBar.setVisibility(View.GONE);
            }
        });

        articleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A tap before the header image has loaded is ignored.
                if (imageUrl == null) {
                    return;
                }
                String articleLink = imageUrl;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(articleLink));
                startActivity(Intent.createChooser(browserIntent,"Browse with"));
            }
        });

        zoomImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the overlay also resets the image to full width and the fixed libTextImg
                // height.
                zoomImgLayout.setVisibility(View.GONE);
                articleImg.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.libTextImg)));

                articleImg.setAdjustViewBounds(true);
            }
        });
    }

    /**
     * Attaches the shared media controller and starts streaming; the onPrepared listener set in
     * onCreate hides the loader once playback can begin.
     */
    private void playRecordedVideo(String contentUrl){
        uri = Uri.parse(contentUrl);

        recordedVideo.setMediaController(mediacontroller);
        recordedVideo.setVideoURI(uri);
        recordedVideo.start();
    }

    private void playYoutube(){
        // Initialization is asynchronous and reports back to this activity through
        // onInitializationSuccess or onInitializationFailure.
        youTubeView.initialize("null",this);
    }

    private void getArticleContent(int article_id){
        RequestQueue requestQueue = getRequestQueue();

        // The cast requires the application object to be a LanguagePreGlobalValue; otherwise it
        // throws ClassCastException.
        LanguagePreGlobalValue languagePreCodeVal = ((LanguagePreGlobalValue)getApplicationContext());

        // For id 42 the query becomes "?conId=42&lang=" followed by the current language code.
        String extendUrl = appConfigClass.getArticleContent+"?conId="+article_id+"&lang="+languagePreCodeVal.getLangPreCode();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, extendUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Article Detail Response" , response.toString());
                        try{
                            JSONObject article_detail = response.getJSONObject("response");

                            // The type is compared case-insensitively; any value other than
                            // "Video" is rendered as a text article.
                            if(article_detail.getString("content_type").equalsIgnoreCase("Video")){

                                videoArticleLayout.setVisibility(View.VISIBLE);
                                textArticleLayout.setVisibility(View.GONE);
                                videoLoader.setVisibility(View.GONE);

                                // "ugc" plays the URL in the VideoView; the two external spellings
                                // use the YouTube player; any other source changes neither
                                // sub-layout and nothing plays.
                                if(article_detail.getString("source").equalsIgnoreCase("ugc")){
                                    youtubeLayout.setVisibility(View.GONE);
                                    recordedLayout.setVisibility(View.VISIBLE);
                                    playRecordedVideo(article_detail.getString("url"));
                                }else if(article_detail.getString("source").equalsIgnoreCase("Exteral") || article_detail.getString("source").equalsIgnoreCase("External")){
                                    youtubeLayout.setVisibility(View.VISIBLE);
                                    recordedLayout.setVisibility(View.GONE);

                                    youtubeId = article_detail.getString("content_path");

                                    // Extract the video id from either a "?v=" link or a short path link
                                    if(youtubeId.matches("(.*[?&])?v=.*")) {
                                        String[] splitArr = youtubeId.split("(^|[?&])v=");
                                        youtubeId = splitArr[1].split("[&#]")[0];
                                    } else {
                                        String[] splitArr = youtubeId.split("[?#]")[0].split("/");
                                        youtubeId = splitArr[splitArr.length-1];
                                    }

                                    // Both calls read youtubeId, so they must follow the
                                    // extraction; the title fetched by getYouTubeInfo arrives
                                    // later and overwrites content_title set below.
                                    getYouTubeInfo();
                                    playYoutube();
                                }

                                articleBy.setText(article_detail.getString("user"));
                                articleName.setText(article_detail.getString("content_title"));
                                videoArticleBody.setText(article_detail.getString("content_desc"));

                            }else{

                                videoArticleLayout.setVisibility(View.GONE);
                                textArticleLayout.setVisibility(View.VISIBLE);

                                textLoader.setVisibility(View.GONE);

                                // The text layout has its own title and author views, so the
                                // fields are switched to them before setText.
                                articleName = findViewById(R.id.libViewTextArticleNameTv);
                                articleBy = findViewById(R.id.libViewTextArticleByTv);

                                articleName.setText(article_detail.getString("content_title"));
                                articleBy.setText(article_detail.getString("user"));
                                articleBody.setText(article_detail.getString("content_value"));

                                Log.d("Header Img",article_detail.getString("header_img"));

                                // An empty header path hides the image and its loader; otherwise
                                // the path is resolved to a URL by a second request.
                                if(!article_detail.getString("header_img").equals("")){
                                    getArticleImage(article_detail.getString("header_img"));
                                }else{
                                    articleImg.setVisibility(View.GONE);
                                    textImgLoader.setVisibility(View.GONE);
                                }
                            }


                        }catch (Exception e){
                            // A missing key makes getString throw, which stops the update at that
                            // point and leaves the remaining views and loaders as they were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
                // Both loaders are hidden because the failed request leaves it unknown which
                // layout would have been used.
                textLoader.setVisibility(View.GONE);
                videoLoader.setVisibility(View.GONE);
                Toast.makeText(LibraryViewActivity.this, "Unable to load the article", Toast.LENGTH_LONG).show();
            }
        }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                headers.put("Authorization","Bearer "+ AppConfigClass.loginToken);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the stored image path as the JSON body {"url": path}; the response field "response"
     * holds the URL actually shown.
     */
    private void getArticleImage(String url){
        RequestQueue requestQueue = getRequestQueue();

        String extendUrl = appConfigClass.getArticleImage;

        JSONObject params = new JSONObject();

        try {
            params.put("url", url);
        } catch (Exception e) {

            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, extendUrl, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Article Detail Response" , response.toString());
                        try{

                            textImgLoader.setVisibility(View.GONE);

                            // The loader comes from the AppImageRequest singleton, and the same
                            // returned URL feeds the view and imageUrl.
                            imageLoader = AppImageRequest.getInstance(LibraryViewActivity.this).getImageLoader();
                            imageLoader.get(response.getString("response"), ImageLoader.getImageListener(articleImg,
                                    0, 0));

                            articleImg.setImageUrl(response.getString("response"),imageLoader);

                            imageUrl = response.getString("response");

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Doc Error.Response", error.toString());
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();

                params.put("url","contentlibrary/2529/0131a060b5b110c24c38cdb1ebc9a126.png");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("App-Origin",appConfigClass.appOrigin);
                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult arg1) {
        // A recoverable error shows a dialog whose result comes back to onActivityResult with
        // RECOVERY_DIALOG_REQUEST; other errors only show a toast.
        if (arg1.isUserRecoverableError()) {
            arg1.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, "Error" , Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider arg0, YouTubePlayer arg1, boolean arg2) {
        // wasRestored is true when the player kept its state, so the video is loaded only on a
        // fresh initialization.
        if (!arg2) {
            arg1.loadVideo(youtubeId);
            arg1.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization after returning from the recovery dialog
            getYouTubePlayerProvider().initialize("null", this);
        }
    }

    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        // YouTubePlayerView implements YouTubePlayer.Provider, so the view found by id can be
        // returned directly.
        return (YouTubePlayerView) findViewById(R.id.libViewYoutubeView);
    }

    /**
     * Looks up the video's snippet for youtubeId and shows its title in the video layout's title
     * view.
     */
    private void getYouTubeInfo(){
        RequestQueue requestQueue = getRequestQueue();

        String extendUrl = appConfigClass.getYouTubeInfo+"?key=null&part=snippet&id="+youtubeId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, extendUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("YouTube Detail Response" , response.toString());
                        try{
                            JSONArray items = response.getJSONArray("items");

                            // An empty items array makes getJSONObject(0) throw; the exception is
                            // caught and the title keeps the value from the article response.
                            JSONObject channelDetail = items.getJSONObject(0).getJSONObject("snippet");

                            articleName.setText(channelDetail.getString("title"));

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("YouTube Error.Response", error.toString());
            }
        }
        )
        {

        };

        requestQueue.add(jsonObjectRequest);
    }

    private RequestQueue getRequestQueue(){
        if (requestQueue == null) {
            // Built from the application context, and reused by all three requests until onDestroy
            // clears it.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping halts the queue's dispatchers, and clearing the field makes any later
            // getRequestQueue call build a fresh queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
