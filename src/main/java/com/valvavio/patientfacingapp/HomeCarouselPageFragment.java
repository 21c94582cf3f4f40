/*
 * Shows one page of the home carousel as an image fetched over the network with Volley.
 * `newInstance` stores the URL in the fragment arguments under "imageUrl". `onCreateView` reads
 * that URL, requests it through the shared `AppImageRequest` loader and binds it to the
 * `NetworkImageView`. Without arguments the image view is left unset.
 */
package com.valvavio.patientfacingapp;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class HomeCarouselPageFragment extends Fragment {
    private NetworkImageView offerImg;
    private AppConfigClass appConfigClass;
    public ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.home_carousel, container, false);
        offerImg = rootView.findViewById(R.id.offerImages);
        appConfigClass = new AppConfigClass();
        final Bundle bundle = getArguments();
        if (bundle != null) {
            Log.d("Carousel ", bundle.getString("imageUrl"));
            imageLoader = AppImageRequest.getInstance(getContext()).getImageLoader();
            // The listener shows the system alert icon while loading and on error. The setImageUrl
            // call then binds the same URL through the same loader.
            imageLoader.get(bundle.getString("imageUrl"),
                    ImageLoader.getImageListener(offerImg,
                            android.R.drawable.ic_dialog_alert,
                            android.R.drawable.ic_dialog_alert));

            offerImg.setImageUrl(bundle.getString("imageUrl"), imageLoader);

        }
        return rootView;
    }

    /**
     * The URL goes into the arguments Bundle rather than a field, so it is still there when the
     * fragment is recreated.
     */
    public static HomeCarouselPageFragment newInstance(String text) {
        HomeCarouselPageFragment f = new HomeCarouselPageFragment();
        Bundle b = new Bundle();
        b.putString("imageUrl", text);
        f.setArguments(b);
        return f;
    }
}
