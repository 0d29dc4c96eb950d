/*
 * An immutable review. Author, text, date and rating are all kept as strings, read straight from
 * the getproductreviews response.
 */
package com.lanmerix.bazar.Module;

/**
 * A review of a product.
 */
public class Ratings {
    private String reviewAuthor;
    private String reviewText;
    private String date;
    /**
     * The rating stays text and must be parsed before it is used as a number.
     */
    private String rating;

    public Ratings(String reviewAuthor, String reviewText, String date, String rating) {
        this.reviewAuthor = reviewAuthor;
        this.reviewText = reviewText;
        this.date = date;
        this.rating = rating;
    }

    public String getReviewAuthor() {
        return reviewAuthor;
    }

    public String getReviewText() {
        return reviewText;
    }

    public String getDate() {
        return date;
    }

    public String getRating() {
        return rating;
    }
}
