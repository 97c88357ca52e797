/*
 * Shows photos from file paths in row_images. addImageWithPath stores a path and rebinds, bind
 * builds one ImageView per path, decode reads each file scaled down to about the row height, and
 * open hands a tapped photo to another app through a FileProvider uri. setParentActivity has to be
 * called for taps to do anything.
 */
package nl.teltevex.topogps.table;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import be.rdzl.topo.gps.R;

import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.TL;

/**
 * A horizontal strip of photos from image files. Tapping a photo opens it in an image viewer,
 * started from the parent activity.
 */
public class ImagesScrollViewRow extends TableRow {

    /**
     * Height of each photo in points, turned into pixels in bind.
     */
    private static final int IMAGE_HEIGHT_POINTS = 100;

    private final DisplayProperties displayProperties;
    /**
     * Only grows, which bind relies on when it compares counts.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private Activity parentActivity = null;

    public ImagesScrollViewRow(DisplayProperties displayProperties) {
        super(0);
        this.displayProperties = displayProperties;
    }

    public void addImageWithPath(String path) {
        paths.add(path);
        update();
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.row_images;
    }

    @Override
    protected void bind() {
        LinearLayout container = view.findViewById(R.id.row_images_container);
        // Views are rebuilt only when a path was added since the last build; then every file is
        // decoded again.
        if (container.getChildCount() == paths.size()) return;
        container.removeAllViews();
        int height = displayProperties.pointsToPixels(IMAGE_HEIGHT_POINTS);
        int margin = displayProperties.pointsToPixels(4);
        for (String path : paths) {
            ImageView imageView = new ImageView(view.getContext());
            // With a fixed height and a wrap_content width, the width follows the photo's aspect
            // ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(decode(path, height));
            imageView.setOnClickListener(v -> open(path));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
            layoutParams.setMargins(margin, margin, margin, margin);
            container.addView(imageView, layoutParams);
        }
    }

    /**
     * Decodes the file at about the given height; null when it can't be read.
     */
    private static android.graphics.Bitmap decode(String path, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so outHeight is known without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved height still reaches the target, so the photo
        // stays at least that high: 1200 pixels with a target of 300 gives 2, then 4 (1200 / 4 =
        // 300), and stops before 8.
        while (options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void open(String path) {
        if (parentActivity == null) return;
        try {
            // The authority must match a FileProvider declared in the manifest; a path outside its
            // roots throws, as does having no viewer app, and both end in the catch.
            Uri uri = FileProvider.getUriForFile(parentActivity, parentActivity.getPackageName() + ".fileprovider", new File(path));
            // The read grant lets the viewer open the content uri.
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            parentActivity.startActivity(intent);
        } catch (Exception e) {
            TL.v(this, "Cannot open image " + path + ": " + e);
        }
    }
}
