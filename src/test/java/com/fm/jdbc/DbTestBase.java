/*
 * Gives each test a fresh SQLite file in a JUnit temporary folder. Before every test the file is
 * opened through a DbApi, and its read and write views are kept in fields. A logger records error
 * messages so that tests can assert exactly how many failures were logged rather than thrown. The
 * static builders make tracks and playlists with the fields the database tests check, and helper
 * opens a second connection to the same file for direct inspection.
 */
package com.fm.jdbc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.AnyPlaylist;
import com.fm.core.PlaylistBaseTrack;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.sqlite.JdbcSQLITEDatabaseHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a DbApi the way a caller does, on a SQLite file in a temporary folder.
 */
abstract class DbTestBase {

    /**
     * JUnit injects a new folder for each test, so every test starts from an empty database file.
     */
    @TempDir
    Path dir;

    /**
     * The messages of the errors logged so far.
     */
    final List<String> errors = new ArrayList<>();

    /**
     * Tests assert that errors is empty, or has an exact size, to check which calls logged a
     * failure instead of throwing it.
     */
    final IAppLogger logger = new IAppLogger() {
        @Override
        public void logError(String tag, String message, Throwable throwable) {
            // The throwable's string form is appended so that a failing assertion shows the cause.
            errors.add(message + " " + throwable);
        }

        @Override
        public void info(String tag, String message) {
        }
    };

    final ObjectMapper objectMapper = new ObjectMapper();

    DbApi dbApi;
    DbApiRead read;
    DbApiWrite write;

    @BeforeEach
    void openDatabase() throws Throwable {
        dbApi = new DbApi(helper(dir.resolve("test.db")), logger, objectMapper, false);
        read = dbApi.getDbApiRead();
        write = dbApi.getDbApiWrite();
    }

    /**
     * Each call builds a new helper at schema version 43 with a DatabaseUpdater, so the file is
     * brought to that version when opened; callers close the database they get from it.
     */
    JdbcSQLITEDatabaseHelper helper(Path file) {
        return new JdbcSQLITEDatabaseHelper(file.toString(), 43, new DatabaseUpdater(logger));
    }

    static PlaylistBaseTrack track(String ident, String name, String artist, int durationSeconds, int size) {
        PlaylistBaseTrack track = new PlaylistBaseTrack();
        track.ident = ident;
        track.name = name;
        track.artist = artist;
        track.durationSeconds = durationSeconds;
        track.trackQualityDescrMustBe.url = "http://files.test/" + ident;
        // The file sizes given here are what a playlist's data size adds up when it is read back.
        track.trackQualityDescrMustBe.fileSize = size;
        return track;
    }

    static AnyPlaylist playlist(String ident, String type, PlaylistBaseTrack... tracks) {
        AnyPlaylist playlist = new AnyPlaylist();
        playlist.id = ident;
        // PlaylistTest expects this prefixed name when the playlist is read back.
        playlist.name = "Playlist " + ident;
        playlist.type = type;
        for (PlaylistBaseTrack track : tracks) {
            playlist.getTracks().getTrackList().add(track);
        }
        return playlist;
    }

    /**
     * Keeps the list order, so tests can compare track order directly.
     */
    static List<String> idents(List<PlaylistBaseTrack> tracks) {
        List<String> result = new ArrayList<>();
        for (PlaylistBaseTrack track : tracks) {
            result.add(track.ident);
        }
        return result;
    }
}
