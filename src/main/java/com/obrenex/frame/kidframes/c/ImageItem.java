/*
 * Plain holder of five public, mutable strings, stored as given with no checks, so any may be
 * null.
 */
package com.obrenex.frame.kidframes.c;

/**
 * One frame of the album, as the listing gives it and the KidFrames table stores it. Its image
 * lies at img<server>/<bucket>/<filename>.
 */
public class ImageItem {
    public String id;
    public String server;
    public String bucket;
    public String filename;
    /**
     * Filled from the listing's original_filename, as the parser test shows.
     */
    public String name;

    public ImageItem(String id, String server, String bucket, String filename, String name) {
        this.id = id;
        this.server = server;
        this.bucket = bucket;
        this.filename = filename;
        this.name = name;
    }
}
