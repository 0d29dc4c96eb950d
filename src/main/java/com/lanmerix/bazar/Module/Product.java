/*
 * A value holding one product's fields as strings, set once by a constructor and read through
 * getters, since the class has no setters. The longer constructor adds zoneID and hands all other
 * fields to the shorter one, so a product built with the shorter one has a null zoneID. Counts,
 * ratings, prices and coordinates are all text, so callers parse them when they need numbers.
 */
package com.lanmerix.bazar.Module;

/**
 * A product as the lists show it. Prices are text, e.g. "1500.00"; the image is a full URL.
 */
public class Product {
    private String productID;
    private String productTitle;
    private String productDesc;
    private String productDate;
    private String categoryID;
    /**
     * The category's name, while categoryID holds its id; ProductDetailsActivity fills it from the
     * "categoryName" extra.
     */
    private String productCategory;
    private String productPrice;
    /**
     * The dollar price. ProductDetailsActivity.priceText picks between the two prices and treats
     * "0", "0.00", "0,00" and "" as no price.
     */
    private String productPriceUS;
    /**
     * ProductDetailsActivity passes "" here when it builds a product from extras, because it loads
     * the images separately.
     */
    private String productImage;
    private String productViews;
    private String productRating;
    private String productLocation;
    private String phoneNumber;
    /**
     * lat and lng are kept as received, for example from the "Lat" and "Long" extras.
     */
    private String lat;
    private String lng;
    private String firebaseUID;
    private String firebaseName;
    /**
     * When this is "1", ProductDetailsActivity uses image names as full URLs; otherwise it
     * prefixes them with HomeFragment.IMAGE_URL.
     */
    private String firebaseImage;
    private String zoneID;

    public Product(String productID, String productTitle, String productDesc, String productDate,
                   String categoryID, String productCategory, String productPrice, String productPriceUS,
                   String productImage, String productViews, String productRating, String productLocation,
                   String phoneNumber, String lat, String lng, String firebaseUID,
                   String firebaseName, String firebaseImage) {
        this.productID = productID;
        this.productTitle = productTitle;
        this.productDesc = productDesc;
        this.productDate = productDate;
        this.categoryID = categoryID;
        this.productCategory = productCategory;
        this.productPrice = productPrice;
        this.productPriceUS = productPriceUS;
        this.productImage = productImage;
        this.productViews = productViews;
        this.productRating = productRating;
        this.productLocation = productLocation;
        this.phoneNumber = phoneNumber;
        this.lat = lat;
        this.lng = lng;
        this.firebaseUID = firebaseUID;
        this.firebaseName = firebaseName;
        this.firebaseImage = firebaseImage;
    }

    public Product(String productID, String productTitle, String productDesc, String productDate,
                   String categoryID, String productCategory, String productPrice, String productPriceUS,
                   String productImage, String productViews, String productRating, String productLocation,
                   String phoneNumber, String lat, String lng, String firebaseUID,
                   String firebaseName, String firebaseImage,
                   String zoneID) {
        // Delegating keeps the assignment of the shared fields in one place.
        this(productID, productTitle, productDesc, productDate, categoryID, productCategory, productPrice, productPriceUS, productImage, productViews, productRating, productLocation, phoneNumber, lat, lng, firebaseUID, firebaseName, firebaseImage);
        this.zoneID = zoneID;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductDate() {
        return productDate;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductPriceUS() {
        return productPriceUS;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductViews() {
        return productViews;
    }

    public String getProductRating() {
        return productRating;
    }

    public String getProductLocation() {
        return productLocation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getFirebaseUID() {
        return firebaseUID;
    }

    public String getFirebaseName() {
        return firebaseName;
    }

    public String getFirebaseImage() {
        return firebaseImage;
    }

    public String getZoneID() {
        return zoneID;
    }
}
