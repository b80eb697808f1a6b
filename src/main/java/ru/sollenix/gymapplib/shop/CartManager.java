/*
 * Declares a callback reporting a shop item with its amount and flavor.
 */
package ru.sollenix.gymapplib.shop;

import ru.sollenix.gymapplib.db.entity.shop.ShopItem;

public class CartManager {

    public interface CallbackExplicit {
        void onItemPut(ShopItem item, int amount, String flavor);
    }
}
