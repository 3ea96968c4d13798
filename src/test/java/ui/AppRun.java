/*
 * Prepares a Robolectric process so each test sees the app as it is after a real launch. app()
 * grants permissions, registers a live printer-service binder for bindService, waits for App's
 * start-up worker and wipes the storage folder once per new Application. welcome() and
 * editorController() then pump the main looper until the welcome screen starts the editor and the
 * editor has bound that same binder. The static fields carry state across calls within a test and
 * let a new test be told apart from an earlier one.
 */
package ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;

import com.gprinter.service.GpPrintService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import utils.App;
import utils.FilePaths;
import utils.FileUtils;

/**
 * Starts the app under Robolectric as Android would: the Application from the manifest, the
 * printer service bound for real, storage permission granted, then the launcher screen and the
 * screens it starts. Used by the tests; the README's start command runs AppStartTest through it.
 */
public final class AppRun {

    /**
     * The Application last prepared; a different instance means a new test and a fresh install.
     */
    private static App installed;
    /**
     * Binder of the service created in the latest app() call; editorController() waits until the
     * editor holds this one.
     */
    private static IBinder printer;

    private AppRun() {
    }

    /** The application, with the printer service bindable and its start-up worker finished. */
    public static App app() {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE);
        // A real service instance is created, and its onBind result is what every bindService to
        // GpPrintService will receive.
        printer = Robolectric.setupService(GpPrintService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class), printer);
        long end = System.currentTimeMillis() + 20000;
        // Waits until the settings table has a row and no thread is still inside App, giving up
        // silently after 20 seconds.
        while (!(hasDefaultSettings(app) && !running(App.class)) && System.currentTimeMillis() < end) {
            sleep(50);
        }
        // Robolectric creates a new Application for each test, so comparing identity is enough to
        // tell a new test apart.
        if (installed != app) {
            // Each test is a fresh install; FilePaths is fixed when first loaded, so the storage
            // it names is emptied here rather than left to the test that created it.
            installed = app;
            FileUtils.deleteDirectory(FilePaths.rootDir);
            new File(FilePaths.rootDir).mkdirs();
        }
        return app;
    }

    /** Whether App's start-up worker wrote the default settings (read through a connection of its own). */
    private static boolean hasDefaultSettings(App app) {
        File file = app.getDatabasePath("printer_setting.db");
        if (!file.exists()) {
            return false;
        }
        // Opened read-only on a connection of its own, and closed by try-with-resources after
        // every poll.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM tscsetting", null)) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** Whether a thread still runs code of the class, e.g. App's start-up worker. */
    public static boolean running(Class<?> type) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Nested, inner and anonymous classes are compiled as Outer$Name, so a worker such
                // as App$1 also counts.
                if (frame.getClassName().equals(type.getName())
                        || frame.getClassName().startsWith(type.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the welcome screen until it starts the next screen, and returns that intent. */
    public static Intent welcome(ActivityController<WelcomeActivity> welcome) {
        App app = (App) RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once.
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            sleep(50);
            // Advancing the main looper lets posted and delayed tasks of the welcome screen run;
            // without it nothing queued on the main thread would start the next screen.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return next;
    }

    /** Starts the app from its launcher screen and returns the label editor it opens. */
    public static MainActivity editor() {
        return editorController().get();
    }

    /** As editor(), with the editor's controller (to hand it new intents). */
    public static ActivityController<MainActivity> editorController() {
        app();
        MainActivity.printerParameter = null; // a new process holds no label from an earlier test

        // setup() takes the welcome screen through create, start, postCreate, resume and visible.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = welcome(welcome);
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The editor binds the printer service from a background task; until that binding arrives,
        // MainActivity.printerService is still the one an earlier test bound.
        long end = System.currentTimeMillis() + 20000;
        while ((MainActivity.printerService == null || MainActivity.printerService.asBinder() != printer)
                && System.currentTimeMillis() < end) {
            sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return editor;
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // An activity that was never laid out reports 0, so a 480 by 800 frame is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        // Measuring and laying out at the exact size first gives every child a size; otherwise
        // draw would paint an empty frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the callers of the polling loops can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
