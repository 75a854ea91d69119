/*
 * Holds a track's ident, name and artist for export.
 */
package com.fm.core;

public class ExportTrackInfo {

    public String ident;
    public String name;
    public String artist;

}
