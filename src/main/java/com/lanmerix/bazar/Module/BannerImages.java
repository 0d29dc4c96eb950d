package com.lanmerix.bazar.Module;

/**
 * An image in a pager: its URL and, for a home banner, the product it links to.
 */
public class BannerImages {
    private String img_url;
    private String product_id;

    public BannerImages(String img_url, String product_id) {
        this.img_url = img_url;
        this.product_id = product_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getProduct_id() {
        return product_id;
    }
}
