/*
 * Binds a list of chat messages, each a map of string fields keyed by name, to rows of one shared
 * row layout, and turns rows into taps that open other screens or call back into the assistance
 * screen. getView reads the row's "Type" value and runs the one matching branch, which fills that
 * message kind's text views, sets the bubble's side, margins and tint, and shows its section while
 * hiding the other four. Values the tap handler needs later, such as ids, prices and slot texts,
 * are written into the row's text views during binding and read back from those views when the row
 * is tapped. The owning activity's simple class name decides whether times are hidden and whether
 * read ticks are shown.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adapter over a list of per-message maps; each list entry is one row and every row uses the same
 * inflated layout.
 */
public class ChatRoomListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference, not copied, so getCount follows whatever the caller has put in this list.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    /**
     * Receives the calls that the delay-intimation buttons and doctor-list rows make: cancelAppt,
     * getAiRequest and getDocDetail.
     */
    private AssistanceTabActivity fragment ;
    /**
     * The activity supplies the inflater, resources and the class name checked in getView, and it
     * is the context that the tap handler's intents are started from.
     */
    public ChatRoomListAdapter(Activity a, ArrayList<HashMap<String, String>> d ,AssistanceTabActivity f) {
        activity = a;
        data = d;
        fragment = f;
        // The inflater is held per adapter and comes from this adapter's activity.
        inflater = (LayoutInflater)activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One row per map in the list; an empty list gives zero rows.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the map, so callers of getItem get an Integer back.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the map at position to a row. The branches below are separate if statements compared
     * against one "Type" value, so at most one of them runs. A map without "Type" makes the first
     * comparison throw, and a Type matching no branch leaves the recycled view's sections as they
     * were last set.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as it is, so every view state that differs between message
        // kinds has to be set again on each call.
        if(convertView==null)
            vi = inflater.inflate(R.layout.chat_message_row, null);

        TextView selfMsg=vi.findViewById(R.id.chatMessageSelfMsg);
        TextView selfTime=vi.findViewById(R.id.chatMessageSelfTime);
        ImageView selfReadStatus=vi.findViewById(R.id.chatMessageSelfReadStatus);
        TextView apptType=vi.findViewById(R.id.chatMessageApptType);
        TextView apptPrice=vi.findViewById(R.id.chatMessageApptPrice);
        TextView apptSlot=vi.findViewById(R.id.chatMessageApptSlot);
        TextView apptEndTime=vi.findViewById(R.id.chatMessageApptEndTime);
        TextView apptTime=vi.findViewById(R.id.chatMessageApptTime);
        TextView apptId=vi.findViewById(R.id.chatMessageApptId);
        TextView apptMinPerUse=vi.findViewById(R.id.chatMessageApptMinPerUse);
        ImageView readStatus=vi.findViewById(R.id.chatMessageReadStatus);
        TextView apptServiceId=vi.findViewById(R.id.chatMessageApptServiceId);
        TextView apptCommonServiceId=vi.findViewById(R.id.chatMessageApptCommonServiceId);

        TextView recordPrimaryField=vi.findViewById(R.id.chatMessageRecordPrimaryField);
        TextView recordPrimaryKey=vi.findViewById(R.id.chatMessageRecordPrimaryKey);
        TextView recordSecondaryField=vi.findViewById(R.id.chatMessageRecordSecondaryField);
        TextView recordSecondaryKey=vi.findViewById(R.id.chatMessageRecordSecondaryKey);
        TextView recordTernaryField=vi.findViewById(R.id.chatMessageRecordTernaryField);
        TextView recordTernaryKey=vi.findViewById(R.id.chatMessageRecordTernaryKey);

        // The bubble container whose alignment, margins and background tint each branch sets.
        RelativeLayout chatLayout=vi.findViewById(R.id.chatMessageLayout);

        // The five sections of the row; each branch shows one of them and hides the rest.
        RelativeLayout selfLayout=vi.findViewById(R.id.chatMessageSelfLayout);
        RelativeLayout bookApptLayout=vi.findViewById(R.id.chatMessageBookApptLayout);
        RelativeLayout recordLayout=vi.findViewById(R.id.chatMessageRecordLayout);
        RelativeLayout orderMedLayout=vi.findViewById(R.id.chatMessageOrderMedLayout);
        RelativeLayout delayIntimateLayout=vi.findViewById(R.id.chatMessageDelayIntimateLayout);

        //------------Order med fields----------------------

        final TextView orderMedPrimaryValue=vi.findViewById(R.id.chatMessageOrderMedPrimaryValue);
        TextView orderMedSecondaryValue=vi.findViewById(R.id.chatMessageOrderMedSecondaryValue);
        final TextView orderMedTernaryValue=vi.findViewById(R.id.chatMessageOrderMedTernaryValue);

        final TextView orderMedPrimaryFields=vi.findViewById(R.id.chatMessageOrderMedPrimaryFields);
        TextView orderMedSecondaryFields=vi.findViewById(R.id.chatMessageOrderMedSecondaryFields);
        final TextView orderMedTernaryFields=vi.findViewById(R.id.chatMessageOrderMedTernaryFields);

        final TextView orderMedTopTextView=vi.findViewById(R.id.chatMessageOrderMedTopText);
        final TextView orderMedRecordId =vi.findViewById(R.id.chatMessageOrderMedRecordId);
        final TextView orderMedAddressId =vi.findViewById(R.id.chatMessageOrderMedAddressId);
        final TextView orderMedAddress =vi.findViewById(R.id.chatMessageOrderMedAddress);
        final TextView orderMedContactPerson =vi.findViewById(R.id.chatMessageOrderMedContactPerson);
        final TextView orderMedContactNo =vi.findViewById(R.id.chatMessageOrderMedContactNo);
        final TextView orderMedRecordImg =vi.findViewById(R.id.chatMessageOrderMedRecordImg);

        // delay intimate views declare here----------------
        final TextView delayIntimateTopTextView=vi.findViewById(R.id.chatMessageDelayIntimateTopText);
        final Button  informButton=vi.findViewById(R.id.chatMessageDelayIntimateInform);
        final Button  cancelApptButton=vi.findViewById(R.id.chatMessageDelayIntimateCancelAppt);

        final LinearLayout  ll4Layout=vi.findViewById(R.id.ll4);
        final LinearLayout  ll7Layout=vi.findViewById(R.id.ll7);
        final LinearLayout  ll5Layout=vi.findViewById(R.id.ll5);
        final LinearLayout  ll6Layout=vi.findViewById(R.id.ll6);

        final TextView recordPrimaryFields=vi.findViewById(R.id.chatMessageRecordPrimaryFields);
        TextView recordSecondaryFields=vi.findViewById(R.id.chatMessageRecordSecondaryFields);
        // These four are reset on every bind because the BookApt and BookAptDocList branches turn
        // them on, and a recycled row would otherwise keep them visible for other message kinds.
        ll5Layout.setVisibility(View.GONE);
        ll6Layout.setVisibility(View.GONE);
        recordPrimaryFields.setVisibility(View.GONE);
        recordSecondaryFields.setVisibility(View.GONE);

        // Gives ll4 a weight of 0.33 in its LinearLayout parent, and ll7 below fills its
        // RelativeLayout parent; both are reapplied on every bind.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp1.weight = (float) 0.33;
        ll4Layout.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ll7Layout.setLayoutParams(lp2);

        // Every key read below comes from this map. Map.get returns null for a missing key, so
        // each value that has a method called on it must be present.
        HashMap<String, String> feed = new HashMap<String, String>();
        // Setting all values in listview
        feed = data.get(position);

        // Matched on the activity's simple class name ignoring case: under MainActivity both time
        // labels are hidden for every message kind.
        if (activity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
            apptTime.setVisibility(View.GONE);
            selfTime.setVisibility(View.GONE);
        }

        // Outgoing message: the text with its first character upper-cased, in white on a bubble
        // tinted with the primary color and pushed to the end side. The message must be non-empty
        // or substring(0, 1) throws.
        if (feed.get("Type").equalsIgnoreCase("Self")) {

            selfMsg.setText(feed.get("ChatMessage").substring(0, 1).toUpperCase() + feed.get("ChatMessage").substring(1));
            selfMsg.setTextColor(Color.WHITE);

            selfTime.setText(feed.get("ChatTime"));
            selfTime.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llp.addRule(RelativeLayout.BELOW,selfMsg.getId());

            // Read ticks appear only when hosted by ChatViewActivity, and the time is then placed
            // after the tick as well as below the message.
            if(activity.getClass().getSimpleName().equalsIgnoreCase("ChatViewActivity")) {
                selfReadStatus.setVisibility(View.VISIBLE);
                llp.addRule(RelativeLayout.END_OF,selfReadStatus.getId());
                String readNo = feed.get("ChatRead");

                // The single tick in the default icon color is set first, and the ChatRead value
                // "1" then swaps in the double tick in the success color; any other value keeps
                // the single tick.
                selfReadStatus.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
                selfReadStatus.setImageDrawable(vi.getResources().getDrawable(R.drawable.ic_tick));
                if(readNo.equalsIgnoreCase("1")){
                    selfReadStatus.setImageDrawable(vi.getResources().getDrawable(R.drawable.ic_double_tick));
                    selfReadStatus.setColorFilter(vi.getResources().getColor(R.color.colorSuccess), PorterDuff.Mode.SRC_IN);
                }
            }

            // Applied whether or not the tick rule was added, so the time always sits below the
            // message text.
            selfTime.setLayoutParams(llp);

            // Aligned to the parent's end with an 80 px start margin and a 20 px end margin, which
            // puts outgoing bubbles on the far side from the others, whose branches swap these two
            // margins.
            RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            llp2.addRule(RelativeLayout.ALIGN_PARENT_END);
            llp2.setMarginEnd(20);
            llp2.setMarginStart(80);
            llp2.topMargin = 10;
            chatLayout.setLayoutParams(llp2);
            // mutate() gives this background its own drawable state before the tint, so the color
            // filter does not carry over to other drawables loaded from the same resource.
            Drawable bg = chatLayout.getBackground().mutate();
            bg.setColorFilter(new
                    PorterDuffColorFilter(activity.getResources().getColor(R.color.colorPrimary),
                    android.graphics.PorterDuff.Mode.MULTIPLY));
            chatLayout.setBackground(bg);

            selfLayout.setVisibility(View.VISIBLE);
            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.GONE);
        }

        // recordLayout is hidden here for every BookApt message, but only subtype "2" fills the
        // fields and hides the other sections.
        if (feed.get("Type").equalsIgnoreCase("BookApt")) {
            bookApptLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);

            // The ids, service id, minutes per use and common service id go into text views so the
            // tap handler below can read them back from this row.
            if(feed.get("BookAptChatSubType").equalsIgnoreCase("2")){
                apptType.setText(feed.get("BookAptChatMessage").substring(0,1).toUpperCase()+feed.get("BookAptChatMessage").substring(1));
                apptType.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                apptSlot.setVisibility(View.VISIBLE);
                apptPrice.setVisibility(View.VISIBLE);

                apptId.setText(feed.get("BookAptId"));
                apptServiceId.setText(feed.get("BookAptServiceId"));
                apptTime.setText(feed.get("BookApptTime"));
                apptMinPerUse.setText(feed.get("BookAptMinPerUse"));
                apptCommonServiceId.setText(feed.get("CommonServiceId"));
                ll5Layout.setVisibility(View.VISIBLE);
                ll6Layout.setVisibility(View.VISIBLE);
                recordPrimaryFields.setVisibility(View.VISIBLE);
                recordSecondaryFields.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // For this kind the appointment time sits below the slot text.
                llp.addRule(RelativeLayout.BELOW, apptSlot.getId());
                apptTime.setLayoutParams(llp);

                // Left-side bubble: aligned to the parent's start, 20 px start and 80 px end
                // margins, 10 px top margin, tinted by multiplying in the color parsed from the
                // literal; the ShowRecord, OrderMed, BookAptDocList and DelayIntimate branches
                // repeat these settings.
                RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                llp2.addRule(RelativeLayout.ALIGN_PARENT_START);
                llp2.setMarginStart(20);
                llp2.setMarginEnd(80);
                llp2.topMargin = 10;
                // Unlike the Self branch this filter goes on the background without mutate(), so
                // it acts on whatever drawable state the background currently has.
                Drawable bg = chatLayout.getBackground();
                bg.setColorFilter(new
                        PorterDuffColorFilter(Color.parseColor("#ECEFF1"),
                        android.graphics.PorterDuff.Mode.MULTIPLY));
                chatLayout.setBackground(bg);
                chatLayout.setLayoutParams(llp2);

                apptPrice.setText(feed.get("BookAptChatPrice"));
                apptSlot.setText(feed.get("BookAptChatSlot"));
                apptEndTime.setText(feed.get("BookAptChatEndSlot"));

                // Labels for the two field rows made visible above; the BookAptDocList branch sets
                // the same views to "Name" and "Specialist".
                recordPrimaryFields.setText("Type");
                recordSecondaryFields.setText("Price");

                // Repeats the two visibility calls made at the top of this branch and then hides
                // the other three sections.
                bookApptLayout.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.GONE);
                orderMedLayout.setVisibility(View.GONE);
                selfLayout.setVisibility(View.GONE);
                delayIntimateLayout.setVisibility(View.GONE);
            }
        }

        // Shows up to three field/value pairs exactly as they are in the map, and the tap handler
        // does nothing for this kind.
        if (feed.get("Type").equalsIgnoreCase("ShowRecord")) {
            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);

            recordPrimaryField.setText(feed.get("RecordPrimaryField"));
            recordPrimaryKey.setText(feed.get("RecordPrimary"));
            recordSecondaryField.setText(feed.get("RecordSecondaryField"));
            recordSecondaryKey.setText(feed.get("RecordSecondary"));
            recordTernaryField.setText(feed.get("RecordTernaryField"));
            recordTernaryKey.setText(feed.get("RecordTernary"));

            // ll1 is looked up only here, to place the appointment time below it.
            LinearLayout ll1Layout=vi.findViewById(R.id.ll1);

            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            llp.addRule(RelativeLayout.BELOW, ll1Layout.getId());
            apptTime.setLayoutParams(llp);

            RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            llp2.addRule(RelativeLayout.ALIGN_PARENT_START);
            llp2.setMarginStart(20);
            llp2.setMarginEnd(80);
            llp2.topMargin = 10;
            Drawable bg = chatLayout.getBackground();
            bg.setColorFilter(new
                    PorterDuffColorFilter(Color.parseColor("#ECEFF1"),
                    android.graphics.PorterDuff.Mode.MULTIPLY));
            chatLayout.setBackground(bg);
            chatLayout.setLayoutParams(llp2);

            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.GONE);
        }

        // Medicine order summary. The row also keeps the record id, address id, address, contact
        // person, contact number and record image in text views, which are read back when the row
        // is tapped.
        if (feed.get("Type").equalsIgnoreCase("OrderMed")) {

            orderMedPrimaryValue.setText(feed.get("PrimaryVal"));
            orderMedSecondaryValue.setText(feed.get("SecondaryVal"));
            // An empty TernaryVal shows "NA"; a missing key makes this comparison throw.
            if(feed.get("TernaryVal").equalsIgnoreCase("")){
                orderMedTernaryValue.setText("NA");
            }else {
                orderMedTernaryValue.setText(feed.get("TernaryVal"));
            }

            orderMedTopTextView.setText(feed.get("OrderTopText"));

            orderMedRecordId.setText(feed.get("OrderRecordId"));
            orderMedAddressId.setText(feed.get("OrderAddId"));
            orderMedAddress.setText(feed.get("OrderAdd"));
            orderMedContactPerson.setText(feed.get("OrderContactPerson"));
            orderMedContactNo.setText(feed.get("OrderContactNumber"));
            orderMedRecordImg.setText(feed.get("OrderRecordImg"));

            // For the OrderType "Last" the labels become "Order No." and "Status", and the second
            // and third values are rewritten into display forms.
            if(feed.get("OrderType").equalsIgnoreCase("Last")){
                orderMedPrimaryFields.setText("Order No.");
                orderMedTernaryFields.setText("Status");

                // Turns a "yyyy-MM-dd HH:mm:ss" value into day/month/year, then a line break, then
                // hours:minutes. If parsing fails the stack trace is printed and the raw
                // SecondaryVal set above stays on screen.
                try  {
                    SimpleDateFormat str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = str.parse(feed.get("SecondaryVal"));
                    SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy \nHH:mm");
                    String date2 = displayFormat.format(date);
                    orderMedSecondaryValue.setText(date2);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }


                // When OrderType is "Last", TernaryVal must be an integer or empty, and an empty
                // value keeps the "NA" set above. Codes 0 to 11 map to status labels.
                // Any other number leaves the raw number shown.
                switch (feed.get("TernaryVal").equalsIgnoreCase("") ? -1 : Integer.parseInt(feed.get("TernaryVal"))){
                    case 0:
                        orderMedTernaryValue.setText("Request Placed");
                        break;
                    case 1:
                        orderMedTernaryValue.setText("Order Seen");
                        break;
                    case 2:
                        orderMedTernaryValue.setText("Order Accepted");
                        break;
                    case 3:
                        orderMedTernaryValue.setText("Order Decline");
                        break;
                    case 4:
                        orderMedTernaryValue.setText("Order Expired");
                        break;
                    case 5:
                        orderMedTernaryValue.setText("Out For Delivery");
                        break;
                    case 6:
                        orderMedTernaryValue.setText("Order Reschedule");
                        break;
                    case 7:
                        orderMedTernaryValue.setText("Order Cancelled");
                        break;
                    case 8:
                        orderMedTernaryValue.setText("Order Delivered");
                        break;
                    case 9:
                        orderMedTernaryValue.setText("Delivery Failed");
                        break;
                    case 10:
                        orderMedTernaryValue.setText("Delivery Refused");
                        break;
                    case 11:
                        orderMedTernaryValue.setText("Cancelled By You");
                        break;
                }
            }

            // OrderMed bubbles use the same left-side placement and tint as the other incoming
            // kinds.
            RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            llp2.addRule(RelativeLayout.ALIGN_PARENT_START);
            llp2.setMarginStart(20);
            llp2.setMarginEnd(80);
            llp2.topMargin = 10;
            Drawable bg = chatLayout.getBackground();
            bg.setColorFilter(new
                    PorterDuffColorFilter(Color.parseColor("#ECEFF1"),
                    android.graphics.PorterDuff.Mode.MULTIPLY));
            chatLayout.setBackground(bg);
            chatLayout.setLayoutParams(llp2);

            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.VISIBLE);
            selfLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.GONE);
        }

        // Doctor list entry: the name, upper-cased at its first character, goes in the type view
        // and the specialty in the price view. The name must be non-empty, and the doctor id kept
        // in apptId is what the tap handler passes on.
        if (feed.get("Type").equalsIgnoreCase("BookAptDocList")) {
            apptType.setText(feed.get("BookAptDocName").substring(0,1).toUpperCase()+feed.get("BookAptDocName").substring(1));
            apptType.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            apptSlot.setVisibility(View.GONE);
            apptPrice.setVisibility(View.VISIBLE);

            apptId.setText(feed.get("BookAptDocId"));
            apptPrice.setText(feed.get("BookAptDocSpec"));

            recordPrimaryFields.setText("Name");
            recordSecondaryFields.setText("Specialist");
            ll5Layout.setVisibility(View.VISIBLE);
            // Only the first field row is shown here, so the second row's visibility from the
            // reset at the top stays GONE.
            ll6Layout.setVisibility(View.GONE);
            recordPrimaryFields.setVisibility(View.VISIBLE);
            recordSecondaryFields.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            llp2.addRule(RelativeLayout.ALIGN_PARENT_START);
            llp2.setMarginStart(20);
            llp2.setMarginEnd(80);
            llp2.topMargin = 10;
            Drawable bg = chatLayout.getBackground();
            bg.setColorFilter(new
                    PorterDuffColorFilter(Color.parseColor("#ECEFF1"),
                    android.graphics.PorterDuff.Mode.MULTIPLY));
            chatLayout.setBackground(bg);
            chatLayout.setLayoutParams(llp2);

            bookApptLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.GONE);
        }

        // Delay notice with two action buttons. The message text has its first character
        // upper-cased, so ChatMessage must be non-empty.
        if (feed.get("Type").equalsIgnoreCase("DelayIntimate")) {
            delayIntimateTopTextView.setText(feed.get("ChatMessage").substring(0,1).toUpperCase()+feed.get("ChatMessage").substring(1));
            // The cancel button's background is tinted with the danger color in SRC_IN mode, so
            // its shape keeps its outline and takes that color.
            Drawable bg1 = cancelApptButton.getBackground();
            bg1.setColorFilter(new
                    PorterDuffColorFilter(activity.getResources().getColor(R.color.colorDanger),
                    android.graphics.PorterDuff.Mode.SRC_IN));
            cancelApptButton.setBackground(bg1);

            String delayStatus=feed.get("ChatStatus");

            // A ChatStatus of "1" hides both buttons; any other value shows them again, which
            // matters when the row is recycled from a notice that had them hidden.
            if(delayStatus.equalsIgnoreCase("1")){
                informButton.setVisibility(View.GONE);
                cancelApptButton.setVisibility(View.GONE);
            }else {
                informButton.setVisibility(View.VISIBLE);
                cancelApptButton.setVisibility(View.VISIBLE);
            }

            RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            llp2.addRule(RelativeLayout.ALIGN_PARENT_START);
            llp2.setMarginStart(20);
            llp2.setMarginEnd(80);
            llp2.topMargin = 10;
            Drawable bg = chatLayout.getBackground();
            bg.setColorFilter(new
                    PorterDuffColorFilter(Color.parseColor("#ECEFF1"),
                    android.graphics.PorterDuff.Mode.MULTIPLY));
            chatLayout.setBackground(bg);
            chatLayout.setLayoutParams(llp2);

            // These three values are captured when the row is bound, so the buttons act on this
            // message's data even after the row scrolls.
            String delayAmt=feed.get("DelayAmt");
            String delayUnit=feed.get("DelayUnit");
            String apptIds=feed.get("DelayApptIds");

            // The amount and unit are spliced in without quotes, so each must already be a JSON
            // value such as a number or a quoted string; otherwise the JSONObject built on tap
            // fails to parse, the error is printed and no request is sent.
            final String intimateStr="{\"result\":{\"parameters\":{\"Delay\":\"late\"," +
                    "\"appointment\":\"\",\"intimate\":\"inform\",\"appointments-type\":\"\"," +
                    "\"duration\":{\"amount\":"+delayAmt+",\"unit\":"+delayUnit+"}," +
                    "\"type\":\"delay_intimation\"}}}";

            final String finalApptIds=apptIds;
            // Hands the captured appointment ids to the assistance screen; any exception it throws
            // is printed and swallowed.
            cancelApptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((AssistanceTabActivity)fragment).cancelAppt(finalApptIds);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Parses the fixed delay-intimation payload and passes it to the assistance screen's
            // getAiRequest, printing and swallowing any failure.
            informButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Built at tap time, so a malformed payload is only detected when the
                        // button is pressed.
                        JSONObject jsonObject = new JSONObject(intimateStr);
                        ((AssistanceTabActivity)fragment).getAiRequest(jsonObject);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.VISIBLE);
        }

        // Error message: reuses the outgoing message views but shows them on the start side with a
        // primary-colored text and a black time. The bubble width wraps its content here, while
        // the other incoming kinds fill the parent.
        if (feed.get("Type").equalsIgnoreCase("Error")) {

            selfMsg.setText(feed.get("ChatMessage").substring(0, 1).toUpperCase() + feed.get("ChatMessage").substring(1));
            selfMsg.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            selfTime.setText(feed.get("ChatTime"));
            selfTime.setTextColor(Color.BLACK);

            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            llp.addRule(RelativeLayout.BELOW,selfMsg.getId());
            selfTime.setLayoutParams(llp);
            // Hidden because a recycled row bound earlier under ChatViewActivity may still show a
            // read tick.
            selfReadStatus.setVisibility(View.GONE);

            RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            llp2.addRule(RelativeLayout.ALIGN_PARENT_START);
            llp2.setMarginStart(20);
            llp2.setMarginEnd(80);
            llp2.topMargin = 10;
            Drawable bg = chatLayout.getBackground();
            bg.setColorFilter(new
                    PorterDuffColorFilter(Color.parseColor("#ECEFF1"),
                    android.graphics.PorterDuff.Mode.MULTIPLY));
            chatLayout.setBackground(bg);
            chatLayout.setLayoutParams(llp2);

            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.VISIBLE);
            delayIntimateLayout.setVisibility(View.GONE);
        }

        // The type is captured once so the tap handler does not read the map again; each row sets
        // a new listener, replacing the one left from its previous binding.
        final String type = feed.get("Type");
        // Tap routing: BookApt opens a booking screen, OrderMed the order confirmation,
        // BookAptDocList asks the assistance screen for doctor details, and every other kind does
        // nothing. Most values are read from the tapped row's text views, which getView filled
        // just before.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equalsIgnoreCase("BookApt")) {

                    // The text compared here is the upper-cased message set by the BookApt branch,
                    // so "Instant Video" matches regardless of the case the map held.
                    if(((TextView)view.findViewById(R.id.chatMessageApptType)).getText().toString().equalsIgnoreCase("Instant Video")){
                        Intent intent = new Intent(activity, BookSlotActivity.class);
                        // The minutes-per-use text is sent under the slot_saas_id key, together
                        // with the price and the product id.
                        intent.putExtra("slot_saas_id", ((TextView)view.findViewById(R.id.chatMessageApptMinPerUse)).getText().toString());
                        intent.putExtra("slot_service_price", ((TextView)view.findViewById(R.id.chatMessageApptPrice)).getText().toString());
                        intent.putExtra("slot_service_name", "Instant Video Consult");
                        intent.putExtra("slot_prod_id", ((TextView)view.findViewById(R.id.chatMessageApptId)).getText().toString());
                        activity.startActivity(intent);
                    }else {
                        // Any other BookApt type goes to order confirmation with slot, date,
                        // price, service and id extras.
                        Intent intent = new Intent(activity, ConfirmOrderActivity.class);

                        TextView slotView = view.findViewById(R.id.chatMessageApptSlot);
                        // The slot and end texts are split on single spaces and are expected to
                        // read "dd-MM-yyyy HH:mm ...". Index 0 is the date and index 1 the time. A
                        // text with no space makes index 1 out of bounds, which the catch below
                        // absorbs.
                        final String[] slot = slotView.getText().toString().split(" ");
                        final String[] endSlot = apptEndTime.getText().toString().split(" ");
                        // Defaults: the whole slot text as the time and today's date in "MMM dd,
                        // yyyy" form. They are overwritten only if every parse in the try block
                        // succeeds.
                        intent.putExtra("time_slot", slotView.getText().toString());
                        // A new SimpleDateFormat is made per tap; it uses the device's default
                        // locale for the month name.
                        String date = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
                        intent.putExtra("date", date);

                        try {
                            // Chat bookings keep the defaults. For other types a start text of
                            // date then "9:5" parses under HH:mm and comes back as "09:05", and
                            // the date part is rewritten as month name, day and year.
                            if (!((TextView) view.findViewById(R.id.chatMessageApptType)).getText().toString().equalsIgnoreCase("Chat")) {
                                // The slot times are on a 24-hour clock.
                                SimpleDateFormat startTimeParser = new SimpleDateFormat("HH:mm");
                                Date startTime = startTimeParser.parse(slot[1]);
                                SimpleDateFormat startTimeFormatter = new SimpleDateFormat("HH:mm");
                                slot[1] = startTimeFormatter.format(startTime);
                                SimpleDateFormat startDateParser = new SimpleDateFormat("dd-MM-yyyy");
                                Date startDate = startDateParser.parse(slot[0]);
                                SimpleDateFormat startDateFormatter = new SimpleDateFormat("MMM dd, yyyy");
                                slot[0] = startDateFormatter.format(startDate);

                                SimpleDateFormat endTimeParser = new SimpleDateFormat("HH:mm");
                                Date endTime = endTimeParser.parse(endSlot[1]);
                                SimpleDateFormat endTimeFormatter = new SimpleDateFormat("HH:mm");
                                endSlot[1] = endTimeFormatter.format(endTime);
                                SimpleDateFormat endDateParser = new SimpleDateFormat("dd-MM-yyyy");
                                Date endDate = endDateParser.parse(endSlot[0]);
                                SimpleDateFormat endDateFormatter = new SimpleDateFormat("MMM dd, yyyy");
                                endSlot[0] = endDateFormatter.format(endDate);

                                // These puts come after all four parses, so one bad part leaves
                                // the defaults and sends no end_time_slot extra.
                                intent.putExtra("time_slot", slot[1]);
                                intent.putExtra("end_time_slot", endSlot[1]);
                                intent.putExtra("date", slot[0]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Price and service name are read back from the row; "Video" and "Chat"
                        // get " Consult" appended, ignoring case, while other names are sent as
                        // shown.
                        intent.putExtra("price", ((TextView) view.findViewById(R.id.chatMessageApptPrice)).getText().toString());
                        TextView slotServiceView = view.findViewById(R.id.chatMessageApptType);
                        intent.putExtra("slot_service", slotServiceView.getText().toString());

                        if (slotServiceView.getText().toString().equalsIgnoreCase("Video") || slotServiceView.getText().toString().equalsIgnoreCase("Chat")) {
                            intent.putExtra("slot_service", slotServiceView.getText().toString() + " Consult");
                        }

                        intent.putExtra("slot_prod_id", ((TextView) view.findViewById(R.id.chatMessageApptId)).getText().toString());
                        intent.putExtra("slot_service_id", ((TextView) view.findViewById(R.id.chatMessageApptServiceId)).getText().toString());
                        // common_serivce_id is sent as an int when CommonServiceId is a
                        // decimal integer. A non-numeric value is only printed and the extra is
                        // left out. The extra's key must match the key the receiving
                        // activity reads.
                        try {
                            intent.putExtra("common_serivce_id", Integer.parseInt(apptCommonServiceId.getText().toString()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        activity.startActivity(intent);
                    }
                }else {
                    // Tapping a record row does nothing.
                    if (type.equalsIgnoreCase("ShowRecord")) {

                    }else {
                        // Sends the order details kept in the row's text views to the order
                        // confirmation screen.
                        if (type.equalsIgnoreCase("OrderMed")) {
                            Intent intent = new Intent(activity, MedicineOrderConfirmActivity.class);
                            intent.putExtra("RecordId",orderMedRecordId.getText().toString());
                            intent.putExtra("AddressId",orderMedAddressId.getText().toString());
                            intent.putExtra("Address",orderMedAddress.getText().toString());
                            intent.putExtra("Name",orderMedContactPerson.getText().toString());
                            intent.putExtra("Phone",orderMedContactNo.getText().toString());
                            // Only the record image text is trimmed before it is sent.
                            intent.putExtra("RecordImg",orderMedRecordImg.getText().toString().trim());
                            activity.startActivity(intent);
                        }else {
                            // Passes the doctor id and displayed name to the assistance screen,
                            // which handles the lookup.
                            if (type.equalsIgnoreCase("BookAptDocList")) {
                                ((AssistanceTabActivity)fragment).getDocDetail(apptId.getText().toString(),apptType.getText().toString());
                            }
                        }
                    }
                }
            }
        });
        // The same view is returned whether it was inflated here or recycled.
        return vi;
    }
}
