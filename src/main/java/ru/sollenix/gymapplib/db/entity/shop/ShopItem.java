/*
 * Holds one catalog article's fields exactly as given to the constructor and exposes them through
 * getters only, with no setters, so an item's fields are fixed once it is built.
 */
package ru.sollenix.gymapplib.db.entity.shop;

import java.util.List;

/**
 * An article of the shop catalog.
 */
public class ShopItem {
    private Long id;
    private String photoUrl;
    private Double price;
    private boolean available;
    /**
     * The list passed in is kept by reference and getFlavors returns that same object, so a change
     * to it through either side is seen by both.
     */
    private List<String> flavors;
    private String description;

    public ShopItem(Long id, String photoUrl, Double price, boolean available, List<String> flavors, String description) {
        this.id = id;
        this.photoUrl = photoUrl;
        this.price = price;
        this.available = available;
        this.flavors = flavors;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Double getPrice() {
        return price;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<String> getFlavors() {
        return flavors;
    }

    public String getDescription() {
        return description;
    }
}
