/*
 * Shows one ShopItem in detail, with its photo, price, availability and description. The user can
 * choose an amount from 1 to 10, and a flavor when the item has any, then press buy, which passes
 * item, amount and flavor to CallbackExplicit.onItemPut. newInstance stores the item and callback
 * in plain fields through the setters, and onCreateView binds the views only when an item has been
 * set. setRetainInstance keeps this same instance, with those fields, across configuration
 * changes.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;
import ru.sollenix.gymapplib.utils.Log;

public class ShopDetailsFragment extends Fragment {
    public static final String TAG = "ShopDetailsFragment";
    private ShopItem mShopItem;
    private CartManager.CallbackExplicit mCallback;

    private ImageView ivItem;
    private TextView tvPrice, tvCurrency, tvAvailable, tvDescription;
    private Spinner spnNumber, spnFlavors;
    private Button btnBuy;
    private RelativeLayout rlFlavors;


    /**
     * Item and callback live only in fields, not in an arguments bundle, so they exist only as
     * long as this instance does.
     */
    public static ShopDetailsFragment newInstance(ShopItem item, CartManager.CallbackExplicit callback) {
        ShopDetailsFragment fragment = new ShopDetailsFragment();
        fragment.setShopItem(item);
        fragment.setCallback(callback);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shop_item_details, container, false);
        setRetainInstance(true);

        rlFlavors = (RelativeLayout) v.findViewById(R.id.rl1);
        ivItem = (ImageView) v.findViewById(R.id.ivItem);
        tvPrice = (TextView) v.findViewById(R.id.tvPrice);
        tvCurrency = (TextView) v.findViewById(R.id.tvCurrency);
        tvAvailable = (TextView) v.findViewById(R.id.tvAvailable);
        tvDescription = (TextView) v.findViewById(R.id.tvDescription);
        spnNumber = (Spinner) v.findViewById(R.id.spnNumber);
        spnFlavors = (Spinner) v.findViewById(R.id.spnFlavors);
        btnBuy = (Button) v.findViewById(R.id.btnBuy);


        // Binding must follow all the findViewById calls above, since bindItem writes to those
        // fields.
        if (mShopItem != null)
            bindItem(mShopItem);

        return  v;
    }

    /**
     * Calls getActivity(), so it must run while the fragment is attached.
     */
    void bindItem(final ShopItem shopItem) {
        // Without a photo path the image view is left as it is, with no load and no clearing.
        // Unlike the adapters, this URL puts a slash between host and path.
        if (!TextUtils.isEmpty(shopItem.getPhotoUrl())) {
            String url = "http://shop.example/" + shopItem.getPhotoUrl();
            ImageLoader.getInstance().displayImage(url, ivItem);
        }

        String price = String.valueOf(shopItem.getPrice());
        tvPrice.setText(price);

        tvAvailable.setText(shopItem.isAvailable() ? getActivity().getString(R.string.available) : getActivity().getString(R.string.not_available));
        // Availability also decides whether the buy button is enabled.
        if (shopItem.isAvailable()) {
            tvAvailable.setText(getActivity().getString(R.string.available));
            btnBuy.setEnabled(true);
        } else {
            tvAvailable.setText(getActivity().getString(R.string.not_available));
            btnBuy.setEnabled(false);
        }

        final List<String> numbers = new ArrayList<>();
        int i;
        for (i = 1; i < 11; i++) {
            numbers.add(String.valueOf(i));
        }
        ArrayAdapter<?> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, numbers);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spnNumber.setAdapter(adapter);

        final List<String> flavors = shopItem.getFlavors();
        if (flavors != null && !flavors.isEmpty()) {
            rlFlavors.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, flavors);
            adapter2.setDropDownViewResource(R.layout.row_spn_dropdown);
            spnFlavors.setAdapter(adapter2);
        } else {
            // INVISIBLE hides the flavor row but keeps its space in the layout.
            rlFlavors.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(shopItem.getDescription())) {
            tvDescription.setText(shopItem.getDescription());
        } else {
            // An empty description clears any earlier text.
            tvDescription.setText("");
        }

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount = 1;
                // The position indexes the numbers list that backs the spinner. For example,
                // position 2 gives "3" and an amount of 3, and the initial 1 remains if parsing
                // fails.
                int position = spnNumber.getSelectedItemPosition();
                String s = numbers.get(position);
                try {
                    amount = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "parse int exception " + e);
                }

                // An item without flavors sends an empty string as its flavor.
                String flavor = "";
                if (flavors != null && !flavors.isEmpty())
                    flavor = flavors.get(spnFlavors.getSelectedItemPosition());

                Log.e(TAG, "item " + shopItem.getId() + " chosen amount " + amount);
                // mCallback is used without a null check, so it must have been set through
                // newInstance or setCallback.
                mCallback.onItemPut(shopItem, amount, flavor);
            }
        });
    }


    public void setShopItem(ShopItem shopItem) {
        mShopItem = shopItem;
    }

    public void setCallback(CartManager.CallbackExplicit callback) {
        this.mCallback = callback;
    }
}
