package com.teldavia.android.model;

import java.io.Serializable;

/**
 * One entry of "game_ranges_available": the key is the id (numeric text), the value the name shown
 * in the spinner.
 */
public class GameRangeAvailableItem implements Serializable {
    private String id;
    private String name;

    public GameRangeAvailableItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
