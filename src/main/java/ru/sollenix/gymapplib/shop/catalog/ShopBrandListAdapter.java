/*
 * Builds an expandable catalog list grouped by brand: each group is a ShopBrand, and its children
 * are the shop items whose brand id equals the brand's id. fillChilds fills mListDataChild by
 * mapping every header in mListDataHeaders to its items from mShopItems. getGroupItems reads a
 * group's items back from that map, and getGroupView draws the group row with the brand name and
 * logo.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.ShopBrand;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;

public class ShopBrandListAdapter extends AbstractCatalogAdapter<ShopBrand> {

    public ShopBrandListAdapter(Context context, List<ShopBrand> headData, List<ShopItem> childData) {
        // The context is cast to CartManager.Callback, so a context that does not implement it
        // throws ClassCastException here.
        super((CartManager.Callback) context, context, headData, childData);
    }

    @Override
    public List<ShopItem> getGroupItems(int groupPosition) {
        ShopBrand brand = (ShopBrand) getGroup(groupPosition);
        return mListDataChild.get(brand);
    }

    @Override
    protected void fillChilds() {
        // Each brand gets a fresh list, so brands with no items map to an empty list, and items
        // whose brand id matches no header appear in no group. For example, brands 1 and 2 with
        // items of brand 1, 1 and 3 give brand 1 two items, brand 2 none, and drop the third item.
        for (ShopBrand brand : mListDataHeaders) {
            List<ShopItem> catalogItems = new ArrayList<ShopItem>();
            for (ShopItem item : mShopItems) {
                if (item.getBrandId() == brand.getId()) {
                    catalogItems.add(item);
                }
            }
            mListDataChild.put(brand, catalogItems);
        }
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ShopBrand brand = (ShopBrand) getGroup(groupPosition);


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the layout params declared on the layout's root
            // element. A recycled convertView skips this step and is re-filled below.
            convertView = infalInflater.inflate(R.layout.shop_brand_list_group, null);
        }

        ImageView brandImage = (ImageView) convertView.findViewById(R.id.ivBrand);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

        // A null brand or an empty name leaves the recycled view's earlier text in place. Without a
        // photo the image loader gets no address, which cancels an earlier load and clears the
        // view.
        if (brand != null && !TextUtils.isEmpty(brand.getName())) tvName.setText(brand.getName());

        if (brand != null && !TextUtils.isEmpty(brand.getPhotoUrl())) {
            String url = "http://shop.example" + brand.getPhotoUrl();
            ImageLoader.getInstance().displayImage(url, brandImage);
        } else {
            ImageLoader.getInstance().displayImage(null, brandImage);
        }

        return convertView;
    }

}
