/*
 * Maps each special playlist to a fixed string id and turns lists of constants into lists of those
 * strings for queries.
 */
package com.fm.core.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text ids of the special playlists. The ad playlist's id is both its ident and its type.
 */
public enum AbstractPlaylistTypeStrEnum {

    SEARCH_PLAYLIST_ID("search_playlist"),
    AD_PLAYLIST_TYPE_AND_ID("advert_playlist"),
    ORDER_PLAYLIST_ID("order_playlist");

    private final String id;

    AbstractPlaylistTypeStrEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The playlist types the schedules keep; playlists of any other type are the ones to delete.
     * Only the ad playlist is stored under one of these types.
     */
    public static List<String> getIdsForTypeSchedules() {
        // singletonList is immutable, so callers cannot add types to the returned list.
        return Collections.singletonList(AD_PLAYLIST_TYPE_AND_ID.getId());
    }

    public static List<String> getIdsByTypes(List<AbstractPlaylistTypeStrEnum> types) {
        List<String> result = new ArrayList<>();
        // Keeps input order and duplicates: [ORDER_PLAYLIST_ID, SEARCH_PLAYLIST_ID] gives
        // [order_playlist, search_playlist]. A null list throws.
        for (AbstractPlaylistTypeStrEnum type : types) {
            result.add(type.getId());
        }
        return result;
    }
}
