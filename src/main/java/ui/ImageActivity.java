/*
 * Loads every file in the asset folder into memory once in initData, keeping each path and its
 * decoded bitmap at the same index of two lists. A grid then shows them through an adapter that
 * reads those lists. A tap sets RESULT_OK with the path and finishes. The bitmaps are recycled in
 * releaseResources when the screen is destroyed.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tool.LogUtils;

/**
 * The picture library: a grid of the pictures bundled in assets/resimage. A tap returns the
 * picture's asset path as "imageId" (the editor's request 1007 loads it from the assets).
 */
public class ImageActivity extends RootActivity {

    /**
     * The asset folder name, which is also the prefix of every returned path.
     */
    static final String IMAGE_DIR = "resimage";

    private final List<String> imagePaths = new ArrayList<>();
    /**
     * Parallel to imagePaths: both lists get an entry together, or neither does.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private GridView imageGrid;

    @Override
    public void initView() {
        setContentView(R.layout.activity_image);
        imageGrid = (GridView) findViewById(R.id.image_grid);
        imageGrid.setEmptyView(findViewById(R.id.image_empty));
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        try {
            // An IOException from listing or opening any file ends the loop; the pictures decoded
            // before it still show.
            String[] names = getAssets().list(IMAGE_DIR);
            if (names != null) {
                for (String name : names) {
                    String path = IMAGE_DIR + "/" + name;
                    InputStream in = getAssets().open(path);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A file that does not decode as an image is left out, so neither list holds
                    // it.
                    if (bitmap != null) {
                        imagePaths.add(path);
                        bitmaps.add(bitmap);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.d("ImageActivity", "picture library: " + e);
        }
        // Set after loading, so the first layout already has the full count; with no pictures the
        // grid shows the image_empty view.
        imageGrid.setAdapter(new ImageAdapter(this));
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("imageId", imagePaths.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void releaseResources() {
        for (Bitmap bitmap : bitmaps) {
            // The grid must not draw these bitmaps afterwards; this runs from onDestroy through
            // RootActivity.
            bitmap.recycle();
        }
        bitmaps.clear();
    }

    private class ImageAdapter extends BaseAdapter {
        private final Context context;

        ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : View.inflate(context, R.layout.item_image, null);
            ((ImageView) view.findViewById(R.id.image)).setImageBitmap(bitmaps.get(position));
            // The label is the file name without folder or extension. For "resimage/star.png",
            // lastIndexOf('/') is 8 and lastIndexOf('.') is 13, so substring(9, 13) gives "star".
            String path = imagePaths.get(position);
            ((TextView) view.findViewById(R.id.image_name)).setText(
                    path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
            return view;
        }
    }
}
