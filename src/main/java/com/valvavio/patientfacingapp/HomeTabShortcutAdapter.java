/*
 * Binds home-tab shortcut models to cards that each open record creation for their category. Each
 * row shows the model's name beside the same white-tinted add icon. A card tap checks the static
 * login token: with a non-empty token it starts RecordCreateActivity for that category, otherwise
 * it sends the user to LoginActivity. The list is held by reference, so the caller must notify the
 * adapter after changing it.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HomeTabShortcutAdapter extends RecyclerView.Adapter<HomeTabShortcutAdapter.MyViewHolder>{

    private List<HomeTabShortcutModel> homeTabShortcutModels;
    /**
     * Used to load resources and to start the next activity from a card tap.
     */
    private Activity activity;

    public HomeTabShortcutAdapter(List<HomeTabShortcutModel> homeTabShortcutModels, Activity activity) {
        this.homeTabShortcutModels = homeTabShortcutModels;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_shortcut_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HomeTabShortcutModel homeTabShortcutModel = homeTabShortcutModels.get(position);
        holder.shortcutName.setText(homeTabShortcutModel.getName());
        // Every row uses the same add icon, tinted white with SRC_IN; the model supplies only the
        // label.
        Drawable shortcutDrawable = this.activity.getResources().getDrawable(R.drawable.ic_add);
        shortcutDrawable.setColorFilter(new PorterDuffColorFilter(this.activity.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN));
        holder.shortcutImage.setImageDrawable(shortcutDrawable);
        // The listener is replaced on every bind, so a recycled holder always opens the model at
        // its current position, captured through the final local.
        holder.categoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty token counts as logged out. The record screen gets the category
                // id and name plus the fixed caller tag "RecordActivity"; the login screen gets
                // "MainActivity" as its caller.
                if (AppConfigClass.loginToken != null && !AppConfigClass.loginToken.isEmpty()) {
                    Intent recordCreateIntent = new Intent(activity, RecordCreateActivity.class);
                    recordCreateIntent.putExtra("CategoryId", homeTabShortcutModel.getId());
                    recordCreateIntent.putExtra("CategoryName", homeTabShortcutModel.getName());
                    recordCreateIntent.putExtra("ActivityName", "RecordActivity");
                    activity.startActivity(recordCreateIntent);
                }else {
                    Intent loginActivity = new Intent(activity, LoginActivity.class);
                    loginActivity.putExtra("CallingActivity", "MainActivity");
                    activity.startActivity(loginActivity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return homeTabShortcutModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView shortcutName;
        private ImageButton shortcutImage;
        private CardView categoryCard;

        public MyViewHolder(View itemView) {
            super(itemView);
            shortcutName = itemView.findViewById(R.id.homeShortcutName);
            shortcutImage = itemView.findViewById(R.id.homeShortcutImage);
            categoryCard = itemView.findViewById(R.id.homeShortcutCategoryCard);
        }
    }
}
