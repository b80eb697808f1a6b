/*
 * Builds an expandable catalog list grouped by catalog section, where each group's children are
 * the shop items whose catalog id equals the section's id. fillChilds builds the section-to-items
 * map in mListDataChild, getGroupItems reads from it, and getGroupView draws a text-only group
 * row.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.ShopCatalog;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;

public class ShopCatalogListAdapter extends AbstractCatalogAdapter<ShopCatalog> {

    public ShopCatalogListAdapter(Context context, List<ShopCatalog> headData, List<ShopItem> childData) {
        // The context is cast to CartManager.Callback, so a context that does not implement it
        // throws ClassCastException here.
        super((CartManager.Callback) context, context, headData, childData);
    }

    @Override
    public List<ShopItem> getGroupItems(int groupPosition) {
        ShopCatalog ctlg = (ShopCatalog) getGroup(groupPosition);
        return mListDataChild.get(ctlg);
    }

    @Override
    protected void fillChilds() {
        // For example, sections 5 and 6 with items of catalog 5, 7 and 6 give one item each. The
        // item of catalog 7 is left out, and a section with no match gets an empty list.
        for (ShopCatalog ctlg : mListDataHeaders) {
            List<ShopItem> catalogItems = new ArrayList<ShopItem>();
            for (ShopItem item : mShopItems) {
                if (item.getCatalogId() == ctlg.getId()) {
                    catalogItems.add(item);
                }
            }
            mListDataChild.put(ctlg, catalogItems);
        }
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ShopCatalog catalog = (ShopCatalog) getGroup(groupPosition);


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.shop_catalog_list_group, null);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

        // A null section or an empty name leaves the recycled row's earlier text in place.
        if (catalog != null && !TextUtils.isEmpty(catalog.getName())) tvName.setText(catalog.getName());

        return convertView;
    }

}
