// Stand-in for the host framework's application model (com.hp.eos): the app on screen, by id.
package com.hp.eos.android.context.model;

public class ApplicationModel {
    private final String id;

    public ApplicationModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
