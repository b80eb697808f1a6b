/*
 * Robolectric tests for ShopDetailsFragment, hosted in a bare AppCompatActivity and checked
 * through its views. A CallbackExplicit records each buy into put as the item, the amount and the
 * flavor. The tests cover price, availability and description text, the amount spinner, the flavor
 * spinner and its container rl1, and the buy button. Judging by the checks, ShopItem takes an id,
 * an image path, a price, an availability flag, flavors and a description, in that order.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.shop.ShopItem;
import ru.sollenix.gymapplib.shop.CartManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailsFragmentTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list; one buy adds
     * three entries.
     */
    private final List<Object> put = new ArrayList<>();

    private View show(ShopItem item) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShopDetailsFragment fragment = ShopDetailsFragment.newInstance(item, new CartManager.CallbackExplicit() {
            @Override
            public void onItemPut(ShopItem item, int amount, String flavor) {
                put.addAll(Arrays.asList(item, amount, flavor));
            }
        });
        // commitNow attaches the fragment synchronously, so getView is already non-null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void buyPassesItemAmountAndFlavor() {
        ShopItem item = new ShopItem(7L, "p/1.jpg", 990.0, true, Arrays.asList("Vanilla", "Cocoa"), "Whey");
        View v = show(item);
        assertEquals("990.0", ((TextView) v.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals(v.getContext().getString(R.string.available), ((TextView) v.findViewById(R.id.tvAvailable)).getText().toString());
        assertEquals("Whey", ((TextView) v.findViewById(R.id.tvDescription)).getText().toString());
        Spinner number = (Spinner) v.findViewById(R.id.spnNumber);
        // The amount spinner offers ten choices, and selection index n buys n + 1, so index 2
        // passes 3.
        assertEquals(10, number.getCount());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl1).getVisibility());

        number.setSelection(2);
        ((Spinner) v.findViewById(R.id.spnFlavors)).setSelection(1);
        // performClick returns true only when a click listener is set, so this also checks that
        // buying is wired.
        assertTrue(v.findViewById(R.id.btnBuy).performClick());
        assertEquals(Arrays.<Object>asList(item, 3, "Cocoa"), put);
    }

    @Test
    public void itemWithoutFlavorsHidesThemAndPassesEmptyFlavor() {
        ShopItem item = new ShopItem(8L, null, 10.0, true, null, null);
        View v = show(item);
        // With null flavors the flavor row is hidden but still takes space, and a buy passes
        // amount 1 with an empty flavor.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.rl1).getVisibility());
        v.findViewById(R.id.btnBuy).performClick();
        assertEquals(Arrays.<Object>asList(item, 1, ""), put);
    }

    @Test
    public void unavailableItemCannotBeBought() {
        View v = show(new ShopItem(9L, null, 10.0, false, null, null));
        assertEquals(v.getContext().getString(R.string.not_available), ((TextView) v.findViewById(R.id.tvAvailable)).getText().toString());
        // An unavailable item shows the not_available text and a disabled buy button.
        assertFalse(v.findViewById(R.id.btnBuy).isEnabled());
    }
}
