/*
 * Immutable holder: the Uri is fixed at construction and only read afterwards.
 */
package com.solveto.oldfacemaker;

import android.net.Uri;

/**
 * One picture of the image pager.
 */
public class Model {
    private final Uri uri;

    public Model(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
