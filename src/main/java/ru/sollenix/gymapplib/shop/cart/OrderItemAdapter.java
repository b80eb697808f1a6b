/*
 * Shows the cart as an editable RecyclerView list: each row has an item's photo, name, price and
 * line sum, plus a remove button, an amount spinner and a flavor spinner. Each user action goes
 * out through Callback with the holder's adapter position read at the time of the event. The
 * adapter never changes mOrderItems itself on remove; it only reports the position. An amount
 * change also writes the new amount into the bound OrderItem and refreshes that row's sum text in
 * place.
 */
package ru.sollenix.gymapplib.shop.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.OrderItem;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.utils.Log;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {
    public static final String TAG = "OrderItemAdapter";
    private List<OrderItem> mOrderItems;
    /**
     * Receives every row action; the listeners call it without a null check, so it must be
     * non-null before the user touches a row.
     */
    private Callback mCallback;
    private Context mContext;

    public OrderItemAdapter(List<OrderItem> orders, Callback callback, Context context) {
        mOrderItems = orders;
        mCallback = callback;
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View viewItem = inflater.inflate(R.layout.shop_cart_list_item, parent, false);
        ViewHolder holder = new ViewHolder(viewItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder h, int position) {
        final OrderItem order = mOrderItems.get(position);
        Log.e(TAG, "order item " + order);

        if (order != null) {
            final ShopItem item = order.getShopItem();

            if (item != null) {
                // photo
                if (!TextUtils.isEmpty(item.getPhotoUrl())) {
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

                // A new listener replaces the one left from the holder's earlier row on every
                // bind. The position is read at click time rather than captured at bind time, so
                // it follows moves; it is RecyclerView.NO_POSITION (-1) if the holder is no longer
                // bound.
                h.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onItemRemove(h.getAdapterPosition());
                    }
                });

                //spinner amount
                initSpinnerAmount(h, order);

                //spinner flavor
                initSpinnerFlavor(h, order);
            }
        }
    }

    /**
     * The spinner and its underline are shown only when the item has flavors; otherwise both are
     * set to GONE and take no space.
     */
    private void initSpinnerFlavor(final ViewHolder h, final OrderItem order) {
        final List<String> flavors = order.getShopItem().getFlavors();
        if (flavors != null && !flavors.isEmpty()) {
            h.mSpinnerFlavor.setVisibility(View.VISIBLE);
            h.mUnderline.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, R.layout.row_spn, flavors);
            adapter2.setDropDownViewResource(R.layout.row_spn_dropdown);
            h.mSpinnerFlavor.setAdapter(adapter2);

            // With an empty chosen flavor no selection is set, and the new adapter starts at index
            // 0. For flavors [a, b, c] and chosen "b" the loop gives 1. An unknown flavor leaves
            // 0, and with duplicates the last match wins.
            if (!TextUtils.isEmpty(order.getChosenFlavor())){
                int chosenPosition = 0;
                for (int i = 0; i < flavors.size(); i++) {
                    String flavor = flavors.get(i);
                    if (flavor.equals(order.getChosenFlavor())) {
                        chosenPosition = i;
                    }
                }

                h.mSpinnerFlavor.setSelection(chosenPosition);
            }

            //init listener
            h.mSpinnerFlavor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the same list that backs the spinner adapter, so the two
                    // stay aligned.
                    String flavor = flavors.get(position);
                    mCallback.onFlavorChanged(h.getAdapterPosition(), flavor);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            h.mSpinnerFlavor.setVisibility(View.GONE);
            h.mUnderline.setVisibility(View.GONE);
        }
    }

    /**
     * Offers amounts 1 to 10. A larger stored amount extends the choices up to that amount, and an
     * amount of zero or less sets no selection, so the spinner shows index 0, which is "1".
     */
    private void initSpinnerAmount(final ViewHolder h, final OrderItem order) {
        final List<String> numbers = new ArrayList<>();
        int i;
        for (i = 1; i < 11; i++) {
            numbers.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.row_spn, numbers);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        h.mSpinnerAmount.setAdapter(adapter);

        // init number
        int amount = order.getAmount();
        if (amount > 0 && amount < 11) {
            h.mSpinnerAmount.setSelection(amount - 1);
        } else if (amount >= 11) {
            // For amount 13 this adds "11", "12" and "13", and setSelection(12) then picks "13".
            List<String> additionalNumbers = new ArrayList<>();
            for (i = 11; i < amount + 1; i++) {
                additionalNumbers.add(String.valueOf(i));
            }
            // An ArrayAdapter built from a List adds to that same list, so numbers grows too, and
            // numbers.get(position) in the listener stays in range past index 9.
            adapter.addAll(additionalNumbers);
            h.mSpinnerAmount.setSelection(amount - 1);
        }

        //init listener
        h.mSpinnerAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String numberStr = numbers.get(position);

                // Every entry is generated from an int, so parsing succeeds. The fallback 0 would
                // only be reported if it failed.
                int amount = 0;
                try {
                    amount = Integer.parseInt(numberStr);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "cannot parse int " + e);
                }

                // The callback gets the new amount first. The bound OrderItem is then updated, and
                // the sum is read again so the row shows the value after the change.
                mCallback.onAmountChanged(h.getAdapterPosition(), amount);
                order.setAmount(amount);
                h.tvOrderItemSum.setText(String.valueOf(order.getSum()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public int getItemCount() {
        // The list is read without a null check, so the constructor must receive a non-null list.
        return mOrderItems.size();
    }

    /**
     * Every position passed here is the holder's adapter position at the time of the event, not
     * the position it had when bound.
     */
    public interface Callback {
        void onItemRemove(int position);

        void onAmountChanged(int position, int amount);

        void onFlavorChanged(int position, String flavor);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView tvOrderItemSum;
        private TextView tvPrice;
        private TextView tvName;
        private Spinner mSpinnerAmount, mSpinnerFlavor;
        /**
         * Made visible or hidden together with the flavor spinner.
         */
        private View mUnderline;
        private ImageView mImageView, btnRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;

            this.tvOrderItemSum = (TextView) itemView.findViewById(R.id.tv_order_item_sum);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_item_name);
            this.mSpinnerAmount = (Spinner) itemView.findViewById(R.id.spn_amount);
            this.mSpinnerFlavor = (Spinner) itemView.findViewById(R.id.spn_flavors);
            this.mUnderline = itemView.findViewById(R.id.view_line);
            this.mImageView = (ImageView) itemView.findViewById(R.id.iv_item);
            this.btnRemove = (ImageView) itemView.findViewById(R.id.btn_remove);
        }

    }
}
