// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk.change;

import java.util.Set;

/** Devices added to or removed from a user's device list, by DSN. */
public class ListChange extends Change {

    private final Set<String> added;
    private final Set<String> removed;

    public ListChange(Set<String> added, Set<String> removed) {
        super("devices", null);
        this.added = added;
        this.removed = removed;
    }

    @Override
    public String toString() {
        return "ListChange{added:" + added + ", removed:" + removed + "}";
    }
}
