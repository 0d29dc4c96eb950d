package com.lanmerix.bazar.Module;

/**
 * A row of the information screen, shown by its title.
 */
public class Information {
    private String title;

    public Information(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
