/*
 * Turns a list of pathology order models into RecyclerView rows, and passes taps on them to the
 * click listener given to the constructor. The view type depends only on the position: position 0
 * is the header type, a trailing footer row appears once the list holds ten or more orders, and
 * every other row is an order. Header and order rows share one layout and one holder, so both are
 * bound from the model at their own position. Binding branches on the model's order type. Type 1
 * shows date, test count, payment and report count, while type 0 builds underlined file links from
 * the model's URL list in up to four rows. Taps send the row position, a mark or source tag, the
 * order id and type, and a file URL to the listener, and the footer's tap asks for more orders.
 */
package com.valvavio.patientfacingapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PathologyOrderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Backing list, read on every bind and again inside click handlers. Adapter positions index it
     * directly, with no offset for the header row, so position 0 shows the first order.
     */
    private List<PathologyOrderViewModel> OrderViewList;
    PathologyOrderViewItemClickListner listener;
    private SharedPreferences sharedPreferences;
    private AppConfigClass appConfigClass;
    /**
     * Model of the row bound most recently. It is overwritten on each bind, so by the time a tap
     * arrives it may belong to another row; the click handlers therefore look the model up again
     * by their captured position.
     */
    PathologyOrderViewModel pu;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private final int COUNTDOWN_RUNNING_TIME = 500;
    /**
     * Set each time a footer is bound, so it holds the latest bound footer holder. Being static,
     * it is shared by all adapter instances and outlives any one of them.
     */
    public static FooterViewHolder footerHolder;

    /**
     * Keeps the context for resource lookups until onCreateViewHolder replaces it with the
     * parent's context. The preferences are opened in private mode under the app's shared
     * preference name.
     */
    public PathologyOrderViewAdapter(Context context, List<PathologyOrderViewModel> OrderViewList, PathologyOrderViewItemClickListner listener) {
        this.context = context;
        this.OrderViewList = OrderViewList;
        this.listener = listener;
        this.appConfigClass = new AppConfigClass();
        this.sharedPreferences = context.getSharedPreferences(AppConfigClass.appSharedPref, Context.MODE_PRIVATE);
    }

    /**
     * Inflates the order layout for both the header and item types, and the footer layout for the
     * footer type. Any other type throws, so getItemViewType must only ever return the three
     * constants.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_pathology_view_item, viewGroup, false);
            // Replaces the stored context with the parent's; later binds use it to build file link
            // views and to read strings, colors and drawables.
            context = viewGroup.getContext();
            vh = new ViewHolder(v);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_pathology_view_item, viewGroup, false);
            context = viewGroup.getContext();
            vh = new ViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_path_orderview_footer, viewGroup, false);
            vh = new FooterViewHolder(v);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;

    }

    /**
     * Chooses the path by holder class rather than by view type, so header and item rows, which
     * are both ViewHolder, are bound the same way. Only order types 1 and 0 are handled; for any
     * other type, a recycled holder keeps what its previous bind set. The position is final
     * because the click handlers capture it and report it as it was at this bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Every order holder carries its model as tag. The root click listener in ViewHolder
            // reads it back.
            holder.itemView.setTag(OrderViewList.get(position));
            ViewHolder viewHolder = (ViewHolder) holder;
            pu = OrderViewList.get(position);
            Log.d("Order Type", pu.getOrderType()+"");
            if (pu.getOrderType() == 1) {
                // Type 1 hides all four file-link rows, because a holder recycled from a
                // prescription row may still show them.
                viewHolder.urlLinearLayoutOne.setVisibility(View.GONE);
                viewHolder.urlLinearLayoutTwo.setVisibility(View.GONE);
                viewHolder.urlLinearLayoutThree.setVisibility(View.GONE);
                viewHolder.urlLinearLayoutFour.setVisibility(View.GONE);
                //Set visibility for fields in pathology order
                viewHolder.PaymentAmount.setVisibility(View.VISIBLE);
                viewHolder.paymentStatusText.setVisibility(View.VISIBLE);
                viewHolder.paymentText.setText(context.getString(R.string.common_payment));
                viewHolder.paymentIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rupee));
                viewHolder.OrderDate.setText(context.getString(R.string.order_date) + pu.getOrderDate());
                // The test count line is the model's total followed by the test_message string,
                // for example 3 plus that text.
                viewHolder.TestCount.setText((pu.getTotal()) + context.getString(R.string.test_message));
                viewHolder.PaymentAmount.setText(context.getString(R.string.common_total) + pu.getPaymentAmount());
                viewHolder.PaymentAmount.setTextColor(context.getResources().getColor(R.color.colorIconDefault));
                viewHolder.CollectionAddress.setText(pu.getCollectionAddress());
                // SRC_IN keeps the arrow icon's shape and paints it fully white.
                viewHolder.arrow.setColorFilter(context.getResources().getColor(R.color.colorWhite),
                        PorterDuff.Mode.SRC_IN);
                // The report count is compared as text. A value whose text is "0" hides the report
                // row; any other value shows the row, reading the count followed by the
                // common_available string.
                if (pu.getReportCount().toString().equalsIgnoreCase("0")) {
                    viewHolder.reportCountLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.reportCountLayout.setVisibility(View.VISIBLE);
                    viewHolder.reportCountTextView.setText(pu.getReportCount() + context.getString(R.string.common_available));
                }
                viewHolder.StatusDetails.setText(pu.getOrderStatus());
                // The color code must be a string Color.parseColor accepts, such as "#RRGGBB", or
                // parseColor throws IllegalArgumentException. When the code is null, the status
                // keeps whatever color it last had.
                if (pu.getColorCode() != null) {
                    viewHolder.StatusDetails.setTextColor(Color.parseColor(pu.getColorCode()));
                }

                // Payment status 3 reads as paid, in green, and 2 as pending plus the remaining
                // amount, in red. Any other status gives an empty line when the order status
                // equals "Cancelled" ignoring case, and pending in red otherwise. For example,
                // status 1 with order status "cancelled" shows nothing, and its text color is left
                // as it was.
                if (pu.getPaymentStatus() == 3) {
                    viewHolder.PaymentStatus.setText(context.getString(R.string.common_amount_paid));
                    viewHolder.PaymentStatus.setTextColor(Color.parseColor("#2ECC71"));
                } else if (pu.getPaymentStatus() == 2) {
                    viewHolder.PaymentStatus.setText(context.getString(R.string.common_pending) + pu.getRemeningPayment());
                    viewHolder.PaymentStatus.setTextColor(Color.parseColor("#ff4444"));
                } else if (pu.getOrderStatus().equalsIgnoreCase("Cancelled")) {
                    viewHolder.PaymentStatus.setText("");
                } else {
                    viewHolder.PaymentStatus.setText(context.getString(R.string.common_pending) + pu.getRemeningPayment());
                    viewHolder.PaymentStatus.setTextColor(Color.parseColor("#ff4444"));
                }

                // Cancel state 0 shows the cancel button. Any other value makes it INVISIBLE
                // rather than GONE, so it still keeps its space in the layout.
                if (pu.getCancelState() == 0) {
                    viewHolder.Cancel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.Cancel.setVisibility(View.INVISIBLE);
                }

                //Click Action
                viewHolder.Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "CANCEL" mark is all that sets this tap apart from the payment and
                        // order-body taps below. Those send an empty mark and the order's single
                        // file URL instead.
                        listener.onItemClick(v, position, "CANCEL", OrderViewList.get(position).getOrderId(),OrderViewList.get(position).getOrderType(),
                                "", "", "");
                    }
                });
                //Click on Payment Amount
                viewHolder.PaymentAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position, "", OrderViewList.get(position).getOrderId(),OrderViewList.get(position).getOrderType(),
                                OrderViewList.get(position).getFileUrl(), "", "");
                    }
                });

                //Click on orderlist
                viewHolder.orderListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position, "", OrderViewList.get(position).getOrderId(),OrderViewList.get(position).getOrderType(),
                                OrderViewList.get(position).getFileUrl(), "", "");
                    }
                });
            } else if (pu.getOrderType() == 0) {
                //Order type 0 is an uploaded prescription
                if (OrderViewList.get(position).getFileUrlArrList().size()!=0){
                    // Clears the links left by a previous bind before new ones are added by the
                    // loop below.
                    viewHolder.urlLinearLayoutOne.setVisibility(View.VISIBLE);
                    viewHolder.urlLinearLayoutOne.removeAllViews();
                } else {
                    // With no files, the row is hidden and the loop below adds nothing.
                    viewHolder.urlLinearLayoutOne.setVisibility(View.GONE);
                }

                // The array is sized to the whole file list and indexed by file position, so slot
                // i holds the link for file i; the click handler relies on this to map a view back
                // to its URL. The first row stops after seven links, at indices 0 to 6.
                final TextView[] urlViews = new TextView[pu.getFileUrlArrList().size()];
                for (int i = 0; i < pu.getFileUrlArrList().size() && i < 7; i++) {
                    urlViews[i] =  new TextView(context);
                    if(i <= 6){
                        // The label is the common_file string plus a one-based number, so index 2
                        // reads as file 3. Html.fromHtml(...).toString() turns any markup in the
                        // string into plain text, and the underline comes from the paint flag on
                        // the next line.
                        urlViews[i].setText(Html.fromHtml(context.getString(R.string.common_file) +(i+1)).toString());
                        urlViews[i].setPaintFlags(urlViews[i].getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);}
                    urlViews[i].setId(i);
                    urlViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    urlViews[i].setTextColor(context.getResources().getColor(R.color.colorAccent));
                    urlViews[i].setPadding(20,0,0,10);
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, and getDimension already returns
                    // pixels, so the dimension is used exactly as it is.
                    urlViews[i].setTextSize(0, (context.getResources().getDimension(R.dimen.text_margin)));
                    urlViews[i].setTypeface(null, Typeface.BOLD);
                    urlViews[i].setMaxLines(3);
                    viewHolder.urlLinearLayoutOne.addView(urlViews[i]);
                    urlViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Scans the array for the tapped view. The matching index is that
                            // file's position in the model's list, so tapping the third link
                            // (index 2) sends getFileUrlArrList().get(2). Slots that were never
                            // filled stay null and can never match.
                            int i = 0;
                            while (i<urlViews.length){
                                if(v == urlViews[i]){
                                    String test = OrderViewList.get(position).getFileUrlArrList().get(i).toString();
                                    listener.onItemClick(v, position, "", OrderViewList.get(position).getOrderId(),OrderViewList.get(position).getOrderType(),
                                            test, "", "");
                                }
                                i++;
                            }
                        }
                    });

                }
                //Second row
                if (pu.getFileUrlArrList().size() > 7) {
                    // The second row appears only with more than seven files. Its loop starts at
                    // index 7, and its array keeps the full-list size so that indices line up with
                    // the file list.
                    viewHolder.urlLinearLayoutTwo.setVisibility(View.VISIBLE);
                    viewHolder.urlLinearLayoutTwo.removeAllViews();
                    final TextView[] urlViewsTwo = new TextView[pu.getFileUrlArrList().size()];
                    for (int i = 7; i < pu.getFileUrlArrList().size(); i++) {
                        urlViewsTwo[i] =  new TextView(context);
                        if(i <= 13){
                            urlViewsTwo[i].setText(Html.fromHtml(context.getString(R.string.common_file) +(i+1)).toString());
                            urlViewsTwo[i].setPaintFlags(urlViewsTwo[i].getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);}
                        urlViewsTwo[i].setId(i);
                        urlViewsTwo[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        urlViewsTwo[i].setTextColor(context.getResources().getColor(R.color.colorAccent));
                        urlViewsTwo[i].setPadding(20,0,0,10);
                        urlViewsTwo[i].setTextSize(0, (context.getResources().getDimension(R.dimen.text_margin)));
                        urlViewsTwo[i].setTypeface(null, Typeface.BOLD);
                        urlViewsTwo[i].setMaxLines(3);
                        viewHolder.urlLinearLayoutTwo.addView(urlViewsTwo[i]);
                        urlViewsTwo[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The scan starts at 7 because this row never fills the slots
                                // below that index.
                                int i = 7;
                                while (i<urlViewsTwo.length){
                                    if(v == urlViewsTwo[i]){
                                        String test = OrderViewList.get(position).getFileUrlArrList().get(i).toString();
                                        listener.onItemClick(v, position, "", OrderViewList.get(position).getOrderId(),OrderViewList.get(position).getOrderType(),
                                                test, "", "");
                                    }
                                    i++;
                                }
                            }
                        });
                    }
                } else {
                    viewHolder.urlLinearLayoutTwo.setVisibility(View.GONE);
                }

                //Third row
                if (pu.getFileUrlArrList().size() > 14) {
                    // The third row appears only with more than fourteen files and follows the
                    // same scheme, starting at index 14.
                    viewHolder.urlLinearLayoutThree.setVisibility(View.VISIBLE);
                    viewHolder.urlLinearLayoutThree.removeAllViews();
                    final TextView[] urlViewsThree = new TextView[pu.getFileUrlArrList().size()];
                    for (int i = 14; i < pu.getFileUrlArrList().size(); i++) {
                        urlViewsThree[i] =  new TextView(context);
                        if(i <= 20){
                            urlViewsThree[i].setText(Html.fromHtml(context.getString(R.string.common_file) +(i+1)).toString());
                            urlViewsThree[i].setPaintFlags(urlViewsThree[i].getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);}
                        urlViewsThree[i].setId(i);
                        urlViewsThree[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        urlViewsThree[i].setTextColor(context.getResources().getColor(R.color.colorAccent));
                        urlViewsThree[i].setPadding(20,0,0,10);
                        urlViewsThree[i].setTextSize(0, (context.getResources().getDimension(R.dimen.text_margin)));
                        urlViewsThree[i].setTypeface(null, Typeface.BOLD);
                        urlViewsThree[i].setMaxLines(3);
                        viewHolder.urlLinearLayoutThree.addView(urlViewsThree[i]);
                        urlViewsThree[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int i = 14;
                                while (i<urlViewsThree.length){
                                    if(v == urlViewsThree[i]){
                                        String test = OrderViewList.get(position).getFileUrlArrList().get(i).toString();
                                        listener.onItemClick(v, position, "", OrderViewList.get(position).getOrderId(),OrderViewList.get(position).getOrderType(),
                                                test, "", "");
                                    }
                                    i++;
                                }
                            }
                        });
                    }
                } else {
                    viewHolder.urlLinearLayoutThree.setVisibility(View.GONE);
                }

                //Fourth row
                if (pu.getFileUrlArrList().size() > 21) {
                    // The fourth row appears only with more than twenty-one files, starting at
                    // index 21.
                    viewHolder.urlLinearLayoutFour.setVisibility(View.VISIBLE);
                    viewHolder.urlLinearLayoutFour.removeAllViews();
                    final TextView[] urlViewsFour = new TextView[pu.getFileUrlArrList().size()];
                    for (int i = 21; i < pu.getFileUrlArrList().size(); i++) {
                        urlViewsFour[i] =  new TextView(context);
                        if(i <= 27){
                            urlViewsFour[i].setText(Html.fromHtml(context.getString(R.string.common_file) +(i+1)).toString());
                            urlViewsFour[i].setPaintFlags(urlViewsFour[i].getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);}
                        urlViewsFour[i].setId(i);
                        urlViewsFour[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        urlViewsFour[i].setTextColor(context.getResources().getColor(R.color.colorAccent));
                        urlViewsFour[i].setPadding(20,0,0,10);
                        urlViewsFour[i].setTextSize(0, (context.getResources().getDimension(R.dimen.text_margin)));
                        urlViewsFour[i].setTypeface(null, Typeface.BOLD);
                        urlViewsFour[i].setMaxLines(3);
                        viewHolder.urlLinearLayoutFour.addView(urlViewsFour[i]);
                        urlViewsFour[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int i = 21;
                                while (i<urlViewsFour.length){
                                    if(v == urlViewsFour[i]){
                                        String test = OrderViewList.get(position).getFileUrlArrList().get(i).toString();
                                        listener.onItemClick(v, position, "", OrderViewList.get(position).getOrderId(),OrderViewList.get(position).getOrderType(),
                                                test, "", "");
                                    }
                                    i++;
                                }
                            }
                        });
                    }
                } else {
                    viewHolder.urlLinearLayoutFour.setVisibility(View.GONE);
                }


                // The rest of a prescription row comes after the links. It shows a fixed
                // "prescription uploaded" text, blanks the address, and hides the payment and
                // report views, all of which a holder recycled from a type-1 row may have filled.
                viewHolder.OrderDate.setText(context.getString(R.string.order_date) + pu.getOrderDate());
                viewHolder.TestCount.setText(context.getString(R.string.common_prescription_uploaded));
                viewHolder.CollectionAddress.setText("");
                viewHolder.PaymentAmount.setVisibility(View.GONE);
                viewHolder.paymentStatusText.setVisibility(View.GONE);
                // The payment header and icon are relabelled to show attached files instead of
                // money.
                viewHolder.paymentText.setText(context.getString(R.string.common_file_attached));
                viewHolder.paymentIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_files));
                viewHolder.reportCountLayout.setVisibility(View.GONE);
                viewHolder.StatusDetails.setText(pu.getOrderStatus());
                if (pu.getColorCode() != null) {
                    viewHolder.StatusDetails.setTextColor(Color.parseColor(pu.getColorCode()));
                }
                if (pu.getCancelState() == 0) {
                    viewHolder.Cancel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.Cancel.setVisibility(View.INVISIBLE);
                }

                //Click Action
                viewHolder.Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same cancel tap as type 1: "CANCEL" mark, no file URL.
                        listener.onItemClick(v, position, "CANCEL", OrderViewList.get(position).getOrderId(),OrderViewList.get(position).getOrderType(), "",
                                "", "");
                    }
                });
                //Click on Payment Amount
                viewHolder.PaymentAmount.setOnClickListener(new View.OnClickListener() {
                    // Payment and order-body taps do nothing for prescriptions. Setting these
                    // empty listeners still matters, because it replaces the type-1 listeners on a
                    // recycled holder, which would otherwise send an order file URL.
                    @Override
                    public void onClick(View v) {
                    }
                });

                //Click on orderlist
                viewHolder.orderListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            if(viewHolder.Cancel.getVisibility()==View.VISIBLE || viewHolder.urlLinearLayoutOne.getVisibility()==View.VISIBLE){
            }else if (viewHolder.reportCountLayout.getVisibility()==View.VISIBLE){
            }else{
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The holder is stored even when the load-more text is hidden.
            footerHolder = footerViewHolder;
            // The load-more text shows only while the activity's static isMoreData flag is set and
            // at least ten orders are listed. When hidden it is GONE, so it cannot be tapped,
            // though its listener is still set.
            if (PathologyOrderViewActivity.isMoreData && OrderViewList.size() >= 10) {
                footerViewHolder.footerText.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.footerText.setVisibility(View.GONE);
            }

            //Load More Long List
            footerHolder.footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // orderType -1 and source "LOADMORE" set this click apart from order clicks.
                    // The order id sent belongs to the last entry, just above the footer.
                    listener.onItemClick(v, position, "", OrderViewList.get(position - 1).getOrderId(), -1, "", "LOADMORE", "");
                }
            });

        }
    }

    /**
     * Example: nine orders give nine rows and no footer, while ten orders give eleven rows, the
     * last being the footer.
     */
    @Override
    public int getItemCount() {
        // With ten or more orders, one row more for the footer.
        return OrderViewList.size() >= 10 ? OrderViewList.size() + 1 : OrderViewList.size();
    }

    /**
     * The header check runs first, so position 0 is always the header type. The footer sits at
     * position size, which is never 0 when it exists because it needs at least ten orders.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * With ten or more entries, the footer follows the last entry. For example, size 12 puts the
     * footer at position 12. Below ten, no footer exists.
     */
    private boolean isPositionFooter(int position) {
        return position >= OrderViewList.size() && OrderViewList.size() >= 10;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Wraps a root view as headerView. For the header type, onCreateViewHolder builds a
     * ViewHolder, not this class.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View headerView;

        public HeaderViewHolder(View v) {
            super(v);
            headerView = v;
        }
    }

    /**
     * Holds the footer layout's load-more text and bottom spacer.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView footerText;
        public View bottomSpace;

        public FooterViewHolder(View v) {
            super(v);
            footerText = v.findViewById(R.id.footer_text);
            bottomSpace = v.findViewById(R.id.bottomSpace);
        }
    }

    /**
     * Looks up the order row's views once, so each bind only sets values and listeners on them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView OrderDate, TestCount, PaymentAmount, PaymentStatus, StatusDetails, CollectionAddress, Cancel, paymentText,paymentStatusText, reportCountTextView;
        public ImageView paymentIcon, arrow;
        public RelativeLayout orderListLayout, rl_status, reportCountLayout;
        public LinearLayout urlLinearLayoutOne, urlLinearLayoutTwo, urlLinearLayoutThree, urlLinearLayoutFour;
        public int orderType;




        public ViewHolder(View v) {
            super(v);
            OrderDate = v.findViewById(R.id.Order_date);
            TestCount = v.findViewById(R.id.Test_Name);
            PaymentAmount = v.findViewById(R.id.payment_amount);
            PaymentStatus = v.findViewById(R.id.paymentStatus);
            rl_status=v.findViewById(R.id.rl_status);
            StatusDetails = v.findViewById(R.id.status);
            CollectionAddress = v.findViewById(R.id.address_header);
            arrow = v.findViewById(R.id.pathoOrderViewArrow);
            Cancel = v.findViewById(R.id.cancel);
            paymentIcon = v.findViewById(R.id.payment_icon);
            paymentText=v.findViewById(R.id.payment_header);
            // PaymentStatus and paymentStatusText are both looked up from R.id.paymentStatus, so
            // they are the same view. Hiding paymentStatusText for a prescription therefore also
            // hides the payment status, and type 1 shows it again.
            paymentStatusText=v.findViewById(R.id.paymentStatus);
            orderListLayout = v.findViewById(R.id.orderListLayout);
            reportCountLayout = v.findViewById(R.id.reportCountLayout);
            reportCountTextView = v.findViewById(R.id.reportCountTextView);
            urlLinearLayoutOne = v.findViewById(R.id.fileUrl);
            urlLinearLayoutTwo = v.findViewById(R.id.fileUrlTwo);
            urlLinearLayoutThree = v.findViewById(R.id.fileUrlThree);
            urlLinearLayoutFour = v.findViewById(R.id.fileUrlFour);


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PathologyOrderViewModel item = (PathologyOrderViewModel) v.getTag();
                }
            });
        }
    }

}
