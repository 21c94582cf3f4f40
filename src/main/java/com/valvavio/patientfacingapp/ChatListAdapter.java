/*
 * Binds each chat map in a shared list to a chat_list_row view for a ListView. Each row shows the
 * chat name, ChatId, ChatDocId, last message, a network image and a reformatted date, and its
 * expiry label depends on the chat type. Tapping a row opens ChatViewActivity through
 * startActivityForResult with request code 1, so the host activity receives the result that
 * ChatViewActivity sets when it closes. The list is held by reference, so the caller changes it
 * and then calls notifyDataSetChanged to redraw the rows.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChatListAdapter extends BaseAdapter{

    private Activity activity;
    /**
     * Held by reference, not copied. Each map is read by the keys ChatName, ChatId, ChatDocId,
     * ChatLastMsg, ChatType, ChatDocImg and ChatDate.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so it is shared by every instance; each constructor replaces it with the inflater of
     * its own activity.
     */
    private static LayoutInflater inflater=null;
    /**
     * Reassigned on every getView call from the AppImageRequest singleton.
     */
    public ImageLoader imageLoader;

    private AppConfigClass appConfigClass;


    public ChatListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        appConfigClass=new AppConfigClass();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent)  {
        View vie = vi;
        // The ListView passes back a row that has scrolled out of view, and a new row is inflated
        // only when there is none. A recycled row still shows its previous chat, so every view
        // below must be set again on each call.
        if(vie ==null){
            vie = inflater.inflate(R.layout.chat_list_row, null);
        }
        TextView chatName = vie.findViewById(R.id.chatListChatName);
        final TextView chatId = vie.findViewById(R.id.chatListChatId);
        TextView chatDate = vie.findViewById(R.id.chatListChatDate);
        final TextView chatDocId = vie.findViewById(R.id.chatListChatDocId);
        final TextView expiresText = vie.findViewById(R.id.chatListExpireText);
        TextView lastMsg = vie.findViewById(R.id.chatListLastMsg);
        NetworkImageView chatImage=vie.findViewById(R.id.chatListChatImage);
        HashMap<String, String> chat = new HashMap<String, String>();
        chat = data.get(position);




        chatName.setText(chat.get("ChatName"));
        chatId.setText(chat.get("ChatId"));
        chatDocId.setText(chat.get("ChatDocId"));
        lastMsg.setText(chat.get("ChatLastMsg"));

        final String chatType=chat.get("ChatType");

        // The label is set to expires_on first and replaced only for Past chats, so a recycled row
        // from a past chat does not keep expired_on. The comparison ignores case, so "past" also
        // matches.
        expiresText.setText(activity.getResources().getString(R.string.expires_on));
        if(chatType.equalsIgnoreCase("Past")){
            expiresText.setText(activity.getResources().getString(R.string.expired_on));
        }

        // Image Load
        imageLoader=AppImageRequest.getInstance(activity).getImageLoader();
        // Requests the ChatDocImg URL and shows ic_reload while it loads and the alert icon on
        // failure. The next line binds the same URL to the NetworkImageView through the same
        // loader.
        imageLoader.get(chat.get("ChatDocImg"), ImageLoader.getImageListener(chatImage,
                R.drawable.ic_reload, android.R.drawable.ic_dialog_alert));
        chatImage.setImageUrl(chat.get("ChatDocImg"),imageLoader); // End of Image Load


        // Formatting date
        String chatDateTime=chat.get("ChatDate");

        // A row with no ChatDate hides its date view, and a recycled row that was hidden is made
        // visible again.
        if(chatDateTime!=null){
            chatDate.setVisibility(View.VISIBLE);

            // Keeps only the text before the first space, so a "yyyy-MM-dd HH:mm:ss" value becomes
            // "yyyy-MM-dd", which is then reformatted as "dd/MM/yy".
            String [] chatDateWithoutTime=chatDateTime.split(" ");
            String chatDateFinal=chatDateWithoutTime[0];

            try {
                Date date=new SimpleDateFormat("yyyy-MM-dd").parse(chatDateFinal);
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yy");

                chatDateFinal=simpleDateFormat.format(date);
                chatDate.setText(chatDateFinal);

            }catch (Exception ex){
                // If parsing fails the text is not set, so a recycled row keeps the date of its
                // previous chat.
                ex.printStackTrace();
            }

        }else {
            chatDate.setVisibility(View.GONE);
        }


        // OnClickListener for opening the chat

        vie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read from the TextViews when the row is clicked. They hold this
                // row's values because they are set again on every bind.
                Intent chatViewIntent=new Intent(activity,ChatViewActivity.class);
                chatViewIntent.putExtra("ChatId",chatId.getText().toString());
                chatViewIntent.putExtra("ChatName",chatName.getText().toString());
                chatViewIntent.putExtra("ChatDocId",chatDocId.getText().toString());
                chatViewIntent.putExtra("ChatType",chatType);
                // Request code 1 returns the last message and chat id to this activity's
                // onActivityResult.
                activity.startActivityForResult(chatViewIntent,1);
            }
        });

        return vie;
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the row position.
        return position;
    }
}
