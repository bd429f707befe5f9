/*
 * Exercises the note editor against the app's content provider for one account. It covers saving
 * and discarding new notes, loading and saving existing ones, the category chooser row, attaching
 * gallery and camera images, and deleting notes. Activities are built with Robolectric and the
 * main looper is settled after each step, so background work and loaders have delivered. Native
 * graphics mode encodes and decodes bitmaps for real, which lets stored image sizes be checked.
 */
package com.veltelix.menote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteEditorTest {

    private static final String ACCOUNT = NotesListTest.ACCOUNT;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        NotesListTest.useAccount(app, ACCOUNT);
        FontFactory.init(app);
    }

    private ActivityController<NoteEditor> open(String action, Uri uri) {
        // setup runs create, start, postCreate, resume and visible, so the editor is fully on
        // screen before settling.
        ActivityController<NoteEditor> controller = Robolectric
                .buildActivity(NoteEditor.class, new Intent(action, uri)).setup();
        AppStart.settle();
        return controller;
    }

    private Cursor row(Uri note) {
        Cursor c = app.getContentResolver().query(note, new String[] { "note_title", "note", "category",
                "notes.deleted", "image_file" }, null, null, null);
        c.moveToFirst();
        return c;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Uri image(File file, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Pixel content does not matter here; only the dimensions are checked after decoding.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Waits for the image files that the editor writes in the background. */
    private Cursor waitForImage(Uri note) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds, until the image_file column is
        // set, and idles the main looper between tries so posted work runs.
        for (int i = 0; i < 200 && row(note).isNull(4); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the name is stored, a further half second and a settle give the remaining writes,
        // such as the thumbnail, time to land.
        Thread.sleep(500);
        AppStart.settle();
        return row(note);
    }

    @Test
    public void aNewNoteIsSavedWhenLeftAndAnEmptyOneIsDiscarded() {
        ActivityController<NoteEditor> controller = open(Intent.ACTION_INSERT, NotesListTest.uri(ACCOUNT + "/notes/"));
        NoteEditor editor = controller.get();
        // The inserted note's URI comes back as the action of the result intent, so it can be read
        // while the editor is still open.
        Uri note = Uri.parse(shadowOf(editor).getResultIntent().getAction());
        type(editor, R.id.noteTitle, "Shopping");
        type(editor, R.id.note, "Milk");
        editor.finish();
        // The editor is marked as finishing before the lifecycle steps run, as when the user
        // leaves it. Its row is then expected to be saved and not marked deleted.
        controller.pause().stop().destroy();
        assertEquals("Shopping", row(note).getString(0));
        assertEquals("Milk", row(note).getString(1));
        assertEquals(0, row(note).getInt(3));

        controller = open(Intent.ACTION_INSERT, NotesListTest.uri(ACCOUNT + "/notes/"));
        Uri empty = Uri.parse(shadowOf(controller.get()).getResultIntent().getAction());
        controller.get().finish();
        controller.pause();
        // Leaving a new note with nothing typed keeps its row but marks it deleted, and the result
        // code becomes cancelled.
        assertEquals(1, row(empty).getInt(3));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void editingLoadsTheNoteSavesOnPauseAndEnterLeavesABlankLine() {
        Uri note = NotesListTest.addNote(app, "Title", "Body", 0, null, 1000);
        // Sync requests for the account are counted: opening the editor adds one and saving on
        // pause adds another.
        int syncs = NotesListTest.syncRequests(ACCOUNT);
        ActivityController<NoteEditor> controller = open(Intent.ACTION_EDIT, note);
        NoteEditor editor = controller.get();
        assertEquals(syncs + 1, NotesListTest.syncRequests(ACCOUNT));
        assertEquals("Title", text(editor, R.id.noteTitle));
        assertEquals("Body", text(editor, R.id.note));
        // A creation time of 1000 counted from the epoch falls in 1970.
        assertEquals("1970", text(editor, R.id.textCreatedYear));
        // Category 0 is shown as Uncategorized.
        assertTrue(text(editor, R.id.textCategory).endsWith("Uncategorized"));
        assertTrue(text(editor, R.id.textModified).startsWith(app.getString(R.string.recent_changes_on)));
        // With default preferences the body uses the light font and the title the medium font.
        assertEquals(FontFactory.Fonts.LIGHT.getFont(), ((TextView) editor.findViewById(R.id.note)).getTypeface());
        assertEquals(FontFactory.Fonts.MEDIUM.getFont(), ((TextView) editor.findViewById(R.id.noteTitle)).getTypeface());

        EditText body = (EditText) editor.findViewById(R.id.note);
        body.getText().append("\n");
        // One appended newline becomes two, so Enter at the end of the text leaves a blank line
        // after it.
        assertEquals("Body\n\n", body.getText().toString());
        controller.pause();
        assertEquals("Body\n\n", row(note).getString(1));
        assertEquals(syncs + 2, NotesListTest.syncRequests(ACCOUNT));

        // Turning light_font off takes effect on the next resume, where the body falls back to the
        // default typeface.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("light_font", false).commit();
        controller.resume();
        assertEquals(Typeface.DEFAULT, body.getTypeface());
    }

    @Test
    public void theCategoryRowExpandsATapSelectsAndASecondTapClears() {
        Uri note = NotesListTest.addNote(app, "T", "N", 0, null, 1000);
        ActivityController<NoteEditor> controller = open(Intent.ACTION_EDIT, note);
        NoteEditor editor = controller.get();
        View layout = editor.findViewById(R.id.categoryLayout);
        // Tapping the title row toggles the category row. The closing is animated, so a second of
        // looper time passes before the row is gone.
        editor.findViewById(R.id.titleLayout).performClick();
        assertEquals(View.VISIBLE, layout.getVisibility());
        editor.findViewById(R.id.titleLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, layout.getVisibility());

        ViewGroup container = (ViewGroup) editor.findViewById(R.id.categoryContainer);
        // Child 0 opens the category manager, child 5 asks for a new category, and child 1 carries
        // a Category as its tag.
        assertEquals(6, container.getChildCount());
        View first = container.getChildAt(1);
        first.performClick();
        assertTrue(first.isSelected());
        // A second tap on the selected category clears the choice, so category 0 is saved.
        first.performClick();
        assertFalse(first.isSelected());
        controller.pause();
        assertEquals(0, row(note).getInt(2));

        controller.resume();
        AppStart.settle();
        first = container.getChildAt(1);
        first.performClick();
        controller.pause();
        assertEquals(((Category) first.getTag()).getId(), row(note).getInt(2));

        container.getChildAt(0).performClick();
        Intent manage = shadowOf(editor).getNextStartedActivity();
        assertEquals(CategoryManageActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(ACCOUNT, manage.getStringExtra("account_name"));
        assertFalse(manage.getBooleanExtra("is_new", false));
        container.getChildAt(5).performClick();
        assertTrue(shadowOf(editor).getNextStartedActivity().getBooleanExtra("is_new", false));
    }

    @Test
    public void aGalleryImageIsSavedScaledDownShownFullScreenAndDeleted() throws Exception {
        // With maxImageSize set to 100, the 300 x 200 picture below is expected back at 75 x 50, a
        // quarter of each side.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("maxImageSize", 100).commit();
        Uri note = NotesListTest.addNote(app, "T", "N", 0, null, 1000);
        NoteEditor editor = open(Intent.ACTION_EDIT, note).get();
        final Thread[] writer = new Thread[1];
        // With a null handler, onChange runs on the thread that sent the notification, so any
        // change to the note reported from another thread is recorded.
        app.getContentResolver().registerContentObserver(note, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if (Thread.currentThread() != Looper.getMainLooper().getThread())
                    writer[0] = Thread.currentThread();
            }
        });
        editor.findViewById(R.id.addImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addFromGallery).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picked = image(new File(app.getCacheDir(), "picked.jpg"), 300, 200);
        // The picked file is handed back as the result data, the way a gallery app returns its
        // choice.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        String name = waitForImage(note).getString(4);
        // Passes only when every change notification for the note arrived on the main thread.
        assertNull("the note row is written off the main thread", writer[0]);
        File full = new File(app.getFilesDir(), name);
        // A second file, named with the thumb_ prefix, is kept beside the full image.
        assertTrue(new File(app.getFilesDir(), "thumb_" + name).exists());
        Bitmap saved = BitmapFactory.decodeFile(full.getPath());
        assertEquals(75, saved.getWidth());
        assertEquals(50, saved.getHeight());
        Cursor images = app.getContentResolver().query(NotesListTest.uri(ACCOUNT + "/images"),
                new String[] { "file_name" }, null, null, "file_name");
        assertEquals(2, images.getCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageLayout).getVisibility());

        editor.findViewById(R.id.image).performClick();
        Intent show = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), show.getComponent().getClassName());
        // Each pass builds a new ImageActivity, yet only the first three show a toast, so the
        // count of showings outlives a single instance.
        for (int i = 1; i <= 4; i++) {
            ShadowToast.reset();
            ImageActivity image = Robolectric.buildActivity(ImageActivity.class, show).setup().get();
            assertEquals(i <= 3, ShadowToast.getLatestToast() != null);
            image.findViewById(R.id.bg).performClick();
            // Tapping the background closes the full-screen view.
            assertTrue(image.isFinishing());
        }

        editor.findViewById(R.id.buttonImageDelete).performClick();
        // Deleting removes the full file and clears the note's image name, while its images row
        // stays with is_deleted set to 1.
        assertFalse(full.exists());
        assertTrue(row(note).isNull(4));
        Cursor deleted = app.getContentResolver().query(NotesListTest.uri(ACCOUNT + "/images"),
                new String[] { "is_deleted" }, "file_name = ?", new String[] { name }, null);
        deleted.moveToFirst();
        assertEquals(1, deleted.getInt(0));
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheNotesImage() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Declares a camera feature and an activity that answers IMAGE_CAPTURE in the default
        // category, so the editor can resolve a camera.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Capture");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, filter);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Registers MediaScanner under the media authority, so calls made to that authority get an
        // answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Uri note = NotesListTest.addNote(app, "T", "N", 0, null, 1000);
        ActivityController<NoteEditor> controller = open(Intent.ACTION_EDIT, note);
        NoteEditor editor = controller.get();

        shadowOf(editor).clickMenuItem(R.id.menu_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.addPhoto).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part by writing a 64 x 48 JPEG to the output location the editor
        // chose.
        image(new File(output.getPath()), 64, 48);
        // Android may recreate the editor while the camera app is open.
        editor = controller.recreate().get();
        // The result intent is null, as a camera that writes to EXTRA_OUTPUT may return, so the
        // recreated editor must still know where the photo is.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);

        String name = waitForImage(note).getString(4);
        assertEquals(64, BitmapFactory.decodeFile(new File(app.getFilesDir(), name).getPath()).getWidth());
    }

    @Test
    public void deletingTheNoteMarksItDeletedAndClosesTheEditor() {
        Uri first = NotesListTest.addNote(app, "One", "N", 0, null, 1000);
        NoteEditor editor = open(Intent.ACTION_EDIT, first).get();
        // The menu item here and the delete button below both mark the note deleted and finish the
        // editor.
        shadowOf(editor).clickMenuItem(R.id.menu_delete);
        assertTrue(editor.isFinishing());
        assertEquals(1, row(first).getInt(3));

        Uri second = NotesListTest.addNote(app, "Two", "N", 0, null, 1000);
        editor = open(Intent.ACTION_EDIT, second).get();
        editor.findViewById(R.id.delete).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(1, row(second).getInt(3));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** The device's media scanner, which Android asks for the URI of a file:// camera output. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The other operations do nothing, so call is the only one that returns data.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
