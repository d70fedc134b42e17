// Stand-in for Places autocomplete (com.google.android.libraries.places), a server this build cannot
// reach: a chosen place as the autocomplete result carries it.
package com.google.android.libraries.places.api.model;

public class Place {
    private final String id;
    private final String name;

    public Place(String id, String name) {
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
