/*
 * Shows purchase summary lines (tickets, promotions, candy and coupons) with an icon chosen by
 * type, and lets coupon rows be toggled by tapping. Each tap on a coupon flips its checked flag
 * and hands the whole list to an ITouchSummaryItemListener. removeItem and restoreItem take out
 * and put back an entry at a given position and notify only that position.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.SummaryItem;
import com.lanmerix.cine.utils.MathTools;

import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.ViewHolder> {

    /**
     * Held, not copied, so removeItem and restoreItem change the caller's list.
     */
    private List<SummaryItem> summaryItems;
    private Context context;
    private ITouchSummaryItemListener touchSummaryItemListener;


    public SummaryAdapter(List<SummaryItem> summaryItems, Context context, ITouchSummaryItemListener touchSummaryItemListener) {
        this.summaryItems = summaryItems;
        this.context = context;
        this.touchSummaryItemListener = touchSummaryItemListener;
    }

    @NonNull
    @Override
    public SummaryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_resume, parent, false);
        return new SummaryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SummaryAdapter.ViewHolder viewHolder, final int position) {
        final SummaryItem summaryItem = summaryItems.get(position);

        // Types are compared by their int values; a type that matches none keeps whatever icon a
        // recycled holder showed.
        if (summaryItem.getType() == SummaryItem.EnumItemTypes.Ticket.getValue()) {
            viewHolder.ivImage.setImageResource(R.drawable.ic_ticket);
        } else if (summaryItem.getType() == SummaryItem.EnumItemTypes.Promotions.getValue()) {
            viewHolder.ivImage.setImageResource(R.drawable.ic_promotion);
        } else if (summaryItem.getType() == SummaryItem.EnumItemTypes.Candy.getValue()) {
            viewHolder.ivImage.setImageResource(R.drawable.ic_candy);
        } else if (summaryItem.getType() == SummaryItem.EnumItemTypes.Coupon.getValue()) {
            viewHolder.ivImage.setImageResource(R.drawable.ic_coupon);
            //Enable only swipe
            viewHolder.isSwipe = true;
        }

        viewHolder.tvName.setText(summaryItem.getTitle());
        viewHolder.tvDescription.setText(summaryItem.getFormat());
        // For example, the coupon_quantity string followed by "2" for a quantity of 2.
        viewHolder.tvQuantity.setText(context.getString(R.string.coupon_quantity) + String.valueOf(summaryItem.getQuantity()));
        viewHolder.tvPrice.setText("$" + MathTools.format2f(summaryItem.getPrice()));

        // The listener is set on every row but does something only for coupons.
        viewHolder.rlForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (summaryItem.getType() == SummaryItem.EnumItemTypes.Coupon.getValue()) {
                    // Flips the checked flag; the background is set to md_grey_200 in both
                    // branches.
                    if (!summaryItem.isChecked()) {
                        viewHolder.rlForeground.setBackgroundColor(ContextCompat.getColor(context, R.color.md_grey_200));
                        summaryItem.setChecked(true);
                    } else {
                        viewHolder.rlForeground.setBackgroundColor(ContextCompat.getColor(context, R.color.md_grey_200));
                        summaryItem.setChecked(false);
                    }
                    // Passes the full list, not only the tapped item, after its flag has changed.
                    touchSummaryItemListener.onTouchSummaryItemRequest(summaryItems);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return summaryItems.size();
    }

    /**
     * isSwipe and rlForeground are public so code outside the adapter can read them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public boolean isSwipe = false;
        private ImageView ivImage;
        private TextView tvName;
        private TextView tvDescription;
        private TextView tvQuantity;
        private TextView tvPrice;
        public RelativeLayout rlForeground;

        public ViewHolder(@NonNull View view) {
            super(view);
            ivImage = view.findViewById(R.id.ivImage);
            tvName = view.findViewById(R.id.tvName);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvQuantity = view.findViewById(R.id.tvQuantity);
            tvPrice = view.findViewById(R.id.tvPrice);
            rlForeground = view.findViewById(R.id.rlForeground);
        }
    }

    /**
     * position must be from 0 to size-1, or List.remove throws; notifyItemRemoved lets the
     * following rows shift with animation.
     */
    public void removeItem(int position) {
        summaryItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * position may range from 0 to size, where size appends the item at the end.
     */
    public void restoreItem(SummaryItem item, int position) {
        summaryItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Called after each coupon toggle, with the adapter's whole list.
     */
    public interface ITouchSummaryItemListener {
        void onTouchSummaryItemRequest(List<SummaryItem> summaryItems);
    }
}
