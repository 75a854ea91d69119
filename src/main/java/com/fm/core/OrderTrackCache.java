package com.fm.core;

/**
 * The tracks of the audio orders, by ident.
 */
public class OrderTrackCache extends TrackCache {
}
