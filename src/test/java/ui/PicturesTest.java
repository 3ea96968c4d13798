/*
 * Covers the two ways a picture reaches the canvas. A gallery photo goes through a crop activity
 * and is added as a grayscale PICTURE. A built-in image chosen in ImageActivity's grid is added as
 * RESIMAGE. No pick or crop app runs, so the test answers each started-for-result intent itself
 * and writes the expected files with png. After each result it checks one canvas view, paired with
 * one unit whose path is the image's path.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handset.GPLabelPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import model.UnitEntity;
import ui.view.ScalableImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    @Test
    public void photoFromTheGalleryIsCroppedAndAddedInGrayscale() throws Exception {
        // The algorithm preference is written before the editor starts. With it set to 1, the test
        // expects the added picture to come out gray.
        RuntimeEnvironment.getApplication().getSharedPreferences("gprinter_sharedprf", Context.MODE_PRIVATE)
                .edit().putInt("algorithm", 1).commit();
        MainActivity editor = AppRun.editor();
        CanvasEditTest.option(editor, R.id.main_option_image_button);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1004, pick.requestCode);
        // A 40 by 30 photo is written to the cache directory and returned as the picked item's
        // file URI.
        File photo = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 40, 30);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShapesTest.idle();

        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // The crop request carries its output URI. The test writes a 20 by 20 PNG there, then
        // answers RESULT_OK with an empty intent.
        Uri output = crop.intent.getParcelableExtra("output");
        File cropped = png(new File(output.getPath()), 20, 20);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        ShapesTest.idle();

        ViewGroup canvas = editor.findViewById(R.id.layout);
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        assertEquals(1, canvas.getChildCount());
        CanvasEditTest.assertPaired(editor);
        ScalableImageView view = (ScalableImageView) canvas.getChildAt(0);
        assertEquals("PICTURE", view.getTag());
        // In the 20-wide crop, column 10 is the first blue column, so the source pixel is blue.
        // Equal red, green and blue show it was turned gray.
        int pixel = view.getImageBitmap().getPixel(10, 10);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertEquals(cropped.getPath(), units.get(0).getPath());
    }

    @Test
    public void pictureFromTheLibraryIsAddedAsResimage() throws Exception {
        MainActivity editor = AppRun.editor();
        CanvasEditTest.option(editor, R.id.main_option_graphics_button);
        editor.findViewById(R.id.buildPictures).performClick();
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1007, open.requestCode);
        // The library activity is built from the editor's own request intent, so its result can be
        // handed back to that request; its grid shows four pictures.
        ImageActivity library = Robolectric.buildActivity(ImageActivity.class, open.intent).setup().get();
        GridView grid = library.findViewById(R.id.image_grid);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent picked = shadowOf(library).getResultIntent();
        assertNotNull(picked);
        // The library's result code and intent are passed back unchanged, and the unit's path must
        // equal grid item 1.
        shadowOf(editor).receiveResult(open.intent, shadowOf(library).getResultCode(), picked);
        ShapesTest.idle();

        ViewGroup canvas = editor.findViewById(R.id.layout);
        List<UnitEntity> units = MainActivity.printerParameter.getUnit();
        assertEquals(1, canvas.getChildCount());
        CanvasEditTest.assertPaired(editor);
        assertEquals("RESIMAGE", units.get(0).getName());
        assertNotNull(((ScalableImageView) canvas.getChildAt(0)).getImageBitmap());
        assertEquals(grid.getAdapter().getItem(1), units.get(0).getPath());
    }

    /** A width x height picture, red on the left half and blue on the right, written as PNG. */
    static File png(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns from width / 2 to the end turn blue: for width 20 that is 10 to 19, for width 40
        // it is 20 to 39.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        // Parent directories are created first, since the crop output path may point into a
        // directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
