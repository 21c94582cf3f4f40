/*
 * Supplies rows for a list of library items, each a map of string fields keyed "LibId",
 * "LibTitle", "LibDocName", "LibDate", "LibTime", "LibDesc", "LibImage" and "LibType". getView
 * fills a recycled or newly inflated row and picks the icon and the PDF section by type. It wires
 * two clicks: the PDF text reports the row position to the LibraryListClickeListner given to the
 * constructor, and the card opens LibraryViewActivity for any non-PDF item. Saved images are read
 * by name from the app's private "images" directory.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LibraryListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every adapter instance shares the inflater set by the most recent constructor
     * call.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    private AppConfigClass appConfigClass;
    private SharedPreferences sharedPreferences;
    private LinearLayout viewArticleGuid;
    private int position1;
    private SharedPreferences appPreference;
    private LibraryListClickeListner libraryListClickeListner;

    public LibraryListAdapter(Activity a, ArrayList<HashMap<String, String>> d, LibraryListClickeListner onItemClickListener) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appConfigClass = new AppConfigClass();
        sharedPreferences = a.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        appPreference = a.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
        position1 = 0;
        libraryListClickeListner = onItemClickListener;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position boxed as an Integer rather than the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int renderingLevel) {
        return renderingLevel;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Reuses a recycled row when one is given; every text, visibility and listener below is
        // set again on each call, so values from the previous item do not carry over.
        if (convertView == null)
            vi = inflater.inflate(R.layout.library_list_row, null);

        TextView libId = vi.findViewById(R.id.libTabLibIdTv);
        TextView libTitle = vi.findViewById(R.id.libTabTitleTv);
        TextView libDocName = vi.findViewById(R.id.libTabDocNameTv);
        TextView libDate = vi.findViewById(R.id.libTabDateTv);
        TextView libTime = vi.findViewById(R.id.libTabTimeTv);
        ImageView libType = vi.findViewById(R.id.libTabTypeIcon);
        LinearLayout libDesc = vi.findViewById(R.id.libraryArticleDescription);
        viewArticleGuid = vi.findViewById(R.id.libraryArticleDescription);
        RelativeLayout pdfRelativeLayot = vi.findViewById(R.id.pdfRelativeLayout);
        TextView libDescription = vi.findViewById(R.id.libTabDescTv);
        CardView libCardView = vi.findViewById(R.id.libTabCardView);
        ImageView libSeparator = vi.findViewById(R.id.libTabSeparator);

        //Tint the type icon with the primary color
        libType.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        final HashMap<String, String> finalLibrary = data.get(position);

        //Set the values to the list
        libId.setText(finalLibrary.get("LibId"));
        libTitle.setText(finalLibrary.get("LibTitle"));
        libDocName.setText(finalLibrary.get("LibDocName"));
        libDate.setText(finalLibrary.get("LibDate"));
        libDescription.setText(finalLibrary.get("LibDesc"));

        // LibImage, LibTime and LibType must be present in the map, because their values are
        // dereferenced directly. An image is read only when LibImage is non-empty and does not
        // contain "null"; the file name comes from the id, so id 7 gives "Lib7.png".
        if (!finalLibrary.get("LibImage").contains("null") && !finalLibrary.get("LibImage").isEmpty()){
            String name = "Lib"+finalLibrary.get("LibId")+".png";
            readLibImage(name);
        }

        //If the time of the article is not null then display time with separator
        if (!finalLibrary.get("LibTime").equalsIgnoreCase("null")){
            libTime.setText(finalLibrary.get("LibTime"));
            libSeparator.setVisibility(View.VISIBLE);
        }
        else {
            libTime.setText("");
            libSeparator.setVisibility(View.GONE);
        }


        //Set the type icon according to type
        if (finalLibrary.get("LibType").equalsIgnoreCase("article")){
            libType.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_text_note));
            libType.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            pdfRelativeLayot.setVisibility(View.GONE);
        }
        else if (finalLibrary.get("LibType").equalsIgnoreCase("pdf")){
            libType.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pdf_file));
            libType.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            pdfRelativeLayot.setVisibility(View.VISIBLE);
        }
        else {
            libType.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_videocam));
            libType.setColorFilter(vi.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            pdfRelativeLayot.setVisibility(View.GONE);
        }

        TextView pdfEshareTV = vi.findViewById(R.id.pdfTextView);

        //Pass the list position to the listener when the pdf text is clicked
        pdfEshareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the adapter position, which the listener can use to index its own copy of
                // the list.
                libraryListClickeListner.onItemClick(view, position);

            }
        });

        //Navigate to library view activity
        libCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a PDF card does nothing. For other types the id is parsed from the id
                // TextView inside the tapped card, so LibId must be an integer string, and
                // "article" maps to "text" while every other type maps to "video".
                if (!finalLibrary.get("LibType").equalsIgnoreCase("pdf")){
                    TextView libIdTv = view.findViewById(R.id.libTabLibIdTv);
                    int libId = Integer.parseInt(libIdTv.getText().toString());

                    String articleType;
                    if (finalLibrary.get("LibType").equalsIgnoreCase("article")){
                        articleType = "text";
                    }
                    else {
                        articleType = "video";
                    }

                    Intent intent = new Intent(activity, LibraryViewActivity.class);
                    intent.putExtra("article_id", libId);
                    intent.putExtra("articleType", articleType);
                    activity.startActivity(intent);
                }
            }
        });

        return vi;
    }

    /**
     * Returns null when the file is missing or cannot be read or decoded; the stream is closed in
     * finally even if decoding throws.
     */
    public Bitmap readLibImage(String name){
        Bitmap bitmap = null;

        try {
            ContextWrapper cw = new ContextWrapper(activity);
            // getDir creates the private "images" directory if needed and returns it.
            File directory = cw.getDir("images", Context.MODE_PRIVATE);

            File path = new File(directory, name);

            if(path.exists()){
                FileInputStream inputStream = new FileInputStream(path);
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
