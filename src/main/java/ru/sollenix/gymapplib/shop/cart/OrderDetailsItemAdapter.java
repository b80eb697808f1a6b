/*
 * Shows the items of an order as a read-only RecyclerView list, one row per OrderItem with its
 * photo, name, unit price, line sum and amount. onCreateViewHolder inflates a row and caches its
 * views in a ViewHolder, and onBindViewHolder fills those views from the OrderItem at the given
 * position. The adapter keeps a reference to the list passed in, so getItemCount reads that list's
 * current size.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.utils.Log;

public class OrderDetailsItemAdapter extends RecyclerView.Adapter<OrderDetailsItemAdapter.ViewHolder> {
    public static final String TAG = "OrderItemAdapter";
    private List<OrderItem> mOrderItems;
    private Context mContext;

    public OrderDetailsItemAdapter(List<OrderItem> orders, Context context) {
        mOrderItems = orders;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing the parent gives the row its layout params from the parent, while false leaves
        // attaching the row to the RecyclerView.
        View viewItem = inflater.inflate(R.layout.shop_order_details_item, parent, false);
        ViewHolder holder = new ViewHolder(viewItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder h, int position) {
        OrderItem order = mOrderItems.get(position);
        Log.e(TAG, "order item " + order);

        // A null OrderItem or a null ShopItem skips all binding, so a recycled holder keeps the
        // previous row's text and image.
        if (order != null) {
            final ShopItem item = order.getShopItem();

            if (item != null) {
                // photo
                if (!TextUtils.isEmpty(item.getPhotoUrl())) {
                    // The stored photo path is appended directly to the host with no separator in
                    // between.
                    String url = "http://shop.example" + item.getPhotoUrl();
                    ImageLoader.getInstance().displayImage(url, h.mImageView);
                } else {
                    // No address cancels an earlier load and clears the recycled view.
                    ImageLoader.getInstance().displayImage(null, h.mImageView);
                }

                // name
                if (!TextUtils.isEmpty(item.getName())) h.tvName.setText(item.getName());
                // price
                h.tvPrice.setText(String.valueOf(item.getPrice()));
                //sum
                h.tvOrderItemSum.setText(String.valueOf(order.getSum()));

                //amount
                int amount = order.getAmount();
                // The amount is shown with a fixed unit suffix; for example, an amount of 3
                // becomes "3" followed by that suffix.
                String amountText = String.valueOf(amount) + " шт.";
                h.tvAmount.setText(amountText);
            }
        }
    }


    @Override
    public int getItemCount() {
        // The list is read without a null check, so the constructor must receive a non-null list.
        return mOrderItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView tvOrderItemSum;
        private TextView tvPrice;
        private TextView tvName;
        private TextView tvAmount;
        private ImageView mImageView, btnRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;

            this.tvOrderItemSum = (TextView) itemView.findViewById(R.id.tv_order_item_sum);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_item_name);
            this.tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            this.mImageView = (ImageView) itemView.findViewById(R.id.iv_item);
            this.btnRemove = (ImageView) itemView.findViewById(R.id.btn_remove);
        }

    }
}
