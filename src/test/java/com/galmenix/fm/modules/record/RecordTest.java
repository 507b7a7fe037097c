/*
 * Tests recording the playing stream from the expanded player, the keep-or-delete dialog, and the
 * records screen's play, share, save and delete actions. Recordings are written to the app's
 * external Music directory, which setUp empties. A kept recording is also exported through
 * MediaStore, and here that is served by the Media provider registered under MediaStore.AUTHORITY,
 * which keeps the inserted values and the written bytes. Media's fields are static and shared
 * across tests, so setUp resets them first. MultiScreen plus playAndExpand give every test a
 * playing station to record.
 */
package com.galmenix.fm.modules.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.galmenix.fm.R;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.MultiScreen;
import com.galmenix.fm.testing.Screens;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PlaybackManager;

/**
 * Recording the playing stream from the expanded player, and the records screen. Needs
 * the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealtimeAudioTrack.class)
public class RecordTest {
    private MultiScreen screen;
    private File music;

    /**
     * The device's media store (the host's part): keeps what is inserted in one file.
     */
    public static class Media extends ContentProvider {
        /**
         * The last values passed to insert; null means nothing was inserted. The field is static
         * because the test never holds the provider instance that Robolectric creates.
         */
        static ContentValues inserted;
        /**
         * Every opened URI maps to this one file, so the exported bytes can be compared by length
         * with the recording.
         */
        static final File store = new File(System.getProperty("java.io.tmpdir"), "media-store-test");

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Returns the collection URI with id 1 appended, giving the app a URI to open for
            // writing.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ignores the URI and opens the shared file, converting the requested mode string with
            // parseMode.
            return ParcelFileDescriptor.open(store, ParcelFileDescriptor.parseMode(mode));
        }

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        // @formatter:on
    }

    @Before
    public void setUp() {
        Media.inserted = null;
        // Deleting the file keeps a length left from an earlier test out of the export check.
        Media.store.delete();
        // Registers Media under the MediaStore authority so the app's content-resolver calls reach
        // it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        screen = new MultiScreen();
        music = screen.activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Emptying the directory lets record() rely on exactly one file being this test's
        // recording.
        for (File f : music.listFiles())
            f.delete();
        screen.playAndExpand();
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /**
     * Records a while, stops, and answers the "keep it?" dialog.
     */
    private File record(int answer) {
        screen.view(R.id.btn_record).performClick();
        assertTrue(screen.view(R.id.chronometer_record).isShown());
        File[] file = new File[1];
        // The one-element array lets the lambda hand back the file it found. The wait ends when
        // exactly one file exists and it has grown past 50000 bytes, meaning stream data is being
        // written.
        screen.until(() -> (file[0] = music.listFiles().length == 1 ? music.listFiles()[0] : null) != null && file[0].length() > 50000);
        // The file name begins with the station name in lower case with underscores for spaces,
        // followed by "+".
        assertTrue(file[0].getName().startsWith("jazz_cafe+"));
        screen.view(R.id.btn_record).performClick();
        assertFalse(screen.view(R.id.chronometer_record).isShown());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        MultiScreen.text(dialog, screen.activity.getString(R.string.dialog_msg_save_record));
        // The dialog button with the chosen text is tapped: title_no discards the recording, and
        // title_yes keeps and exports it.
        MultiScreen.text(dialog, screen.activity.getString(answer)).performClick();
        return file[0];
    }

    @Test
    public void aRecordingIsDeletedOrKeptInTheMediaStore() {
        File file = record(R.string.title_no);
        // Declining deletes the file and inserts nothing into the media store.
        screen.until(() -> !file.exists());
        assertNull(Media.inserted);
        File kept = record(R.string.title_yes);
        // Keeping the recording exports it asynchronously; the wait ends once the store file has
        // reached the recording's full length.
        screen.until(() -> Media.inserted != null && Media.store.length() == kept.length());
        assertEquals(kept.getName(), Media.inserted.getAsString(MediaStore.Audio.Media.DISPLAY_NAME));
        assertEquals("Music/PeaFm Records", Media.inserted.getAsString(MediaStore.Audio.Media.RELATIVE_PATH));
        // The local recording is still there after the export.
        assertTrue(kept.exists());
    }

    @Test
    public void anHlsStreamOrNoStationIsNotRecorded() {
        // a station whose stream is HLS
        PlaybackManager.getInstance().selectRadio(new Gson().fromJson("{\"name\":\"Hls\",\"link\":\"http://h/live.m3u8\"}", RadioModel.class));
        screen.view(R.id.btn_record).performClick();
        MultiScreen.text(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.msg_record_imposible));
        // With no station selected, the record button leaves no file and does not show the
        // chronometer.
        PlaybackManager.getInstance().selectRadio(null);
        screen.view(R.id.btn_record).performClick();
        assertEquals(0, music.listFiles().length);
        assertFalse(screen.view(R.id.chronometer_record).isShown());
    }

    /**
     * A stream that can't be opened, or a name that makes no file name, ends the recording's
     * export quietly.
     */
    @Test
    public void aRecordingThatCannotStartEndsQuietly() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread; the original handler is restored in finally so
        // later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // The first station's stream is not served, and the second has a slash in its name.
            for (String radio : new String[]{"{\"name\":\"Gone\",\"link\":\"http://127.0.0.1:8765/stream/none.wav\"}",
                    "{\"name\":\"AC/DC\",\"link\":\"http://127.0.0.1:8765/stream/1.wav\"}"}) {
                PlaybackManager.getInstance().selectRadio(new Gson().fromJson(radio, RadioModel.class));
                screen.view(R.id.btn_record).performClick();
                // Each recording is started, left to run, then stopped and answered with yes, so
                // the export path runs for a recording that never produced a file.
                Screens.idle(1000);
                screen.view(R.id.btn_record).performClick();
                MultiScreen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.activity.getString(R.string.title_yes)).performClick();
            }
            Screens.idle(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No thread crashed, no file was left behind and nothing reached the media store.
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(0, music.listFiles().length);
        assertNull(Media.inserted);
    }

    @Test
    public void theRecordsScreenPlaysSharesSavesAndDeletes() throws Exception {
        File file = record(R.string.title_yes);
        screen.until(() -> Media.inserted != null);
        Screens.drawer(screen.activity, R.id.action_records);
        // Choosing records from the drawer finishes the main activity; AppLauncher.follow brings
        // up the activity it started.
        assertTrue(screen.activity.isFinishing());
        ActivityController<? extends Activity> recordsScreen = AppLauncher.follow(AppLauncher.started(screen.activity));
        Activity records = recordsScreen.get();
        View root = records.getWindow().getDecorView();
        // The list shows the file name made readable: underscores become spaces, "+" becomes " in
        // " and dashes become colons. For instance, a name like a_b+1-2 would be listed as "a b in
        // 1:2".
        MultiScreen.text(root, file.getName().replace('_', ' ').replace("+", " in ").replace('-', ':')).performClick();
        ImageView play = records.findViewById(R.id.btn_record_play);
        // The play button's drawable switches to the pause icon once playback starts.
        screen.until(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_white_36dp);
        assertTrue(records.findViewById(R.id.tv_file_name).isShown());
        // paused, it stays paused when the user leaves the app and comes back
        play.performClick();
        screen.until(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_play_arrow_white_36dp);
        // Running a full pause-to-resume cycle must leave a paused record paused.
        recordsScreen.pause().stop().restart().start().resume();
        Screens.idle(500);
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(play.getDrawable()).getCreatedFromResId());

        // shared with an app that takes audio, through the file provider
        ComponentName player = new ComponentName("org.example.player", "Player");
        IntentFilter audio = new IntentFilter(Intent.ACTION_SEND);
        audio.addDataType("audio/*");
        audio.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(records.getPackageManager()).addActivityIfNotPresent(player);
        // Registers an activity that accepts ACTION_SEND for audio types, so the share intent has
        // somewhere to resolve.
        shadowOf(records.getPackageManager()).addIntentFilterForActivity(player, audio);
        records.findViewById(R.id.btn_record_share).performClick();
        Intent send = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI goes through the app's file provider under the records path, with the
        // file name URI-encoded.
        assertEquals("content://com.galmenix.fm.provider/records/" + Uri.encode(file.getName()), shared.toString());
        // Opening that URI reads the recording itself, shown by the matching size.
        assertEquals(file.length(), records.getContentResolver().openFileDescriptor(shared, "r").getStatSize());

        // saved as a document the user creates
        root.findViewById(R.id.imgbut_save).performClick();
        Intent create = shadowOf(records).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        Uri document = Uri.parse("content://documents/copy.mp3");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Whatever is written to the document URI is captured in copy.
        shadowOf(records.getContentResolver()).registerOutputStream(document, copy);
        // Returning the created document's URI makes the screen copy the recording into it and
        // show the saved message.
        shadowOf(records).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        MultiScreen.text(root, records.getString(R.string.msg_record_saved));
        assertEquals(file.length(), copy.size());

        // Deleting removes the file, and with no recordings left the list view disappears from the
        // hierarchy.
        root.findViewById(R.id.imgbut_delete).performClick();
        assertFalse(file.exists());
        screen.until(() -> root.findViewById(R.id.list_records) == null);
    }
}
