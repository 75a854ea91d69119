/*
 * Runs a round trip against the SQLite database file named by the first command-line argument. It
 * builds a console logger, opens the database through the helper, and wraps the helper in DbApi.
 * It then saves a two-track playlist through the write side and reads it back by ident through the
 * read side. Reading takes two calls in this order: first the playlist by ident, then its tracks
 * into that same object. Only after both calls are the totals and each track printed. With no
 * argument, args[0] throws before anything is opened.
 */
package com.fm.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AnyPlaylist;
import com.fm.core.PlaylistBaseTrack;
import com.fm.jdbc.DatabaseUpdater;
import com.fm.jdbc.DbApi;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.sqlite.JdbcSQLITEDatabaseHelper;

/**
 * A caller's part: opens the database file given as the argument, saves a playlist of two tracks
 * and prints it back.
 */
public class Example {

    public static void main(String[] args) throws Throwable {
        // Errors go to standard error and info lines to standard output, each prefixed with its
        // level and tag.
        IAppLogger logger = new IAppLogger() {
            @Override
            public void logError(String tag, String message, Throwable throwable) {
                // The throwable is appended only when one is given, so a plain error message
                // carries no trailing "null".
                System.err.println("ERROR " + tag + ": " + message + (throwable == null ? "" : " " + throwable));
            }

            @Override
            public void info(String tag, String message) {
                System.out.println("INFO " + tag + ": " + message);
            }
        };
        JdbcSQLITEDatabaseHelper helper = new JdbcSQLITEDatabaseHelper(args[0], 43, new DatabaseUpdater(logger));
        DbApi dbApi = new DbApi(helper, logger, new ObjectMapper(), false);

        AnyPlaylist playlist = new AnyPlaylist();
        playlist.id = "morning";
        playlist.name = "Morning";
        playlist.type = "main";
        playlist.getTracks().getTrackList().add(track("t-1", "First song", "Band A", 180));
        playlist.getTracks().getTrackList().add(track("t-2", "Second song", "Band B", 240));
        // Prints whatever savePlaylist returns. The totals fields of the playlist are never filled
        // here, so they are saved as their defaults.
        System.out.println("saved: " + dbApi.getDbApiWrite().savePlaylist(playlist));

        // Only the playlist row is read here; its tracks are loaded into the same object by the
        // next call.
        AnyPlaylist read = dbApi.getDbApiRead().getPlaylistByIdent("morning");
        dbApi.getDbApiRead().loadPlaylistTracks(read);
        // getTotalDuration is printed as milliseconds, while each track line below prints its
        // duration in seconds.
        System.out.printf("playlist %s \"%s\": %d tracks, %d ms%n",
                read.getId(), read.getName(), read.getTotalCount(), read.getTotalDuration());
        for (PlaylistBaseTrack t : read.getTracks().getTrackList()) {
            System.out.printf("  %s  %s - %s  %d s%n", t.ident, t.artist, t.name, t.durationSeconds);
        }
    }

    /**
     * Fills only the ident, name, artist and duration. Every other field keeps the default
     * PlaylistBaseTrack gives it, such as the MUSIC content type and empty quality descriptors.
     */
    private static PlaylistBaseTrack track(String ident, String name, String artist, int durationSeconds) {
        PlaylistBaseTrack track = new PlaylistBaseTrack();
        track.ident = ident;
        track.name = name;
        track.artist = artist;
        track.durationSeconds = durationSeconds;
        return track;
    }
}
