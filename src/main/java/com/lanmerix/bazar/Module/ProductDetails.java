package com.lanmerix.bazar.Module;

/**
 * One attribute row of a product: attribute name and value.
 */
public class ProductDetails {
    private String name;
    private String value;

    public ProductDetails(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
