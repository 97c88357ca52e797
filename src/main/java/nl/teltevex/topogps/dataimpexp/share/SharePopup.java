package nl.teltevex.topogps.dataimpexp.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import be.rdzl.topo.gps.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportItemHandler;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportRouteHandler;
import nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers.FileExportWaypointHandler;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.RouteManager;
import nl.teltevex.topogps.route.RouteStyle;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Performer;

/**
 * Lets the user choose a format (GPX, KML, CSV for waypoints), one ZIP/KMZ file or plain files,
 * and whether to add the images; exports the items on a worker thread into the share folder,
 * showing the progress, and hands the files to the share sheet. The callback gets true when the
 * share sheet was opened.
 */
public class SharePopup {

    private static final int PROGRESS_MAX = 1000;

    private Activity activity;
    private ProgressBar progressBar = null;
    private AlertDialog dialog = null;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FList<FileExportItemHandler> runningHandlers = new FList<>();
    private File exportDirectory = null;

    public SharePopup(Activity activity) {
        this.activity = activity;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void showItems(FList<MapItem> items, MapID baseMapID, double scale, Performer<Boolean> callback) {
        if (activity == null) return;
        boolean hasRoutes = items.filter(item -> item.getMapElementType() == MapElementType.ROUTE).size() > 0;
        FList<String> formats = new FList<>();
        formats.add(FileExportWaypointDataFormat.GPX.name());
        formats.add(FileExportWaypointDataFormat.KML.name());
        if (!hasRoutes) formats.add(FileExportWaypointDataFormat.CSV.name());

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        RadioGroup formatGroup = new RadioGroup(activity);
        for (int i = 0; i < formats.size(); i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(View.generateViewId());
            button.setText(formats.get(i));
            formatGroup.addView(button);
            if (i == 0) formatGroup.check(button.getId());
        }
        layout.addView(formatGroup);
        CheckBox compressBox = new CheckBox(activity);
        compressBox.setText(R.string.share_compress);
        layout.addView(compressBox);
        CheckBox imagesBox = new CheckBox(activity);
        imagesBox.setText(R.string.share_images);
        layout.addView(imagesBox);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.share_title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.perform(false))
                .setOnCancelListener(d -> callback.perform(false))
                .setPositiveButton(R.string.share_share, (d, which) -> {
                    RadioButton checked = formatGroup.findViewById(formatGroup.getCheckedRadioButtonId());
                    export(items, FileExportWaypointDataFormat.valueOf(checked.getText().toString()),
                            compressBox.isChecked(), imagesBox.isChecked(), callback);
                })
                .create();
        dialog.show();
    }

    /** Stops a running export and closes the dialog. */
    public void cancel() {
        synchronized (runningHandlers) {
            for (FileExportItemHandler handler : runningHandlers) handler.cancel();
        }
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    /** Removes the files of the last export. */
    public void clearExportResults() {
        if (exportDirectory == null) return;
        File directory = exportDirectory;
        exportDirectory = null;
        executor.execute(() -> {
            try {
                FilesTools.deleteRecursively(directory);
            } catch (Exception ignored) {
            }
        });
    }

    public void destroy() {
        cancel();
        executor.shutdown();
        activity = null;
        progressBar = null;
    }

    private void export(FList<MapItem> items, FileExportWaypointDataFormat format, boolean compress, boolean images, Performer<Boolean> callback) {
        Context context = activity.getApplicationContext();
        clearExportResults();
        File directory = FilesTools.generateRandomEmptyDirectory(ShareFileManager.getShareDirectory(context));
        exportDirectory = directory;
        FileExportDataWriter writer = new FileExportDataWriter(directory, compress ? FileExportCompressionMethod.ZIP : FileExportCompressionMethod.NONE);
        FileExportImageParameters imageParameters = new FileExportImageParameters();
        imageParameters.includeImagesInCompressedFile = images && compress;
        imageParameters.includeImagesSeparately = images && !compress;
        ProjectionID projectionID = TopoGPSApp.getInstance(context).getPreferences().getDefaultCoordinateInputProjectionID();
        FList<Object> routes = new FList<>(items.filter(item -> item.getMapElementType() == MapElementType.ROUTE));
        FList<Object> waypoints = new FList<>(items.filter(item -> item.getMapElementType() != MapElementType.ROUTE));
        FileExportRouteHandler routeHandler = new FileExportRouteHandler(writer,
                format == FileExportWaypointDataFormat.KML ? FileExportRouteDataFormat.KML : FileExportRouteDataFormat.GPX, projectionID,
                imageParameters, new RouteStyle(RouteManager.ROUTE_LINE_COLOR, RouteManager.ROUTE_LINE_WIDTH_IN_POINTS), context);
        FileExportWaypointHandler waypointHandler = new FileExportWaypointHandler(writer, format, projectionID, imageParameters, context);
        synchronized (runningHandlers) {
            runningHandlers.clear();
            runningHandlers.add(routeHandler);
            runningHandlers.add(waypointHandler);
        }
        showProgress(0);
        executor.execute(() -> {
            double totalWork = 0;
            for (Object item : routes) totalWork += routeHandler.estimateWorkLoad(item);
            for (Object item : waypoints) totalWork += waypointHandler.estimateWorkLoad(item);
            double[] work = {0, Math.max(totalWork, 1e-9)};
            Performer<Double> workListener = done -> {
                work[0] += done;
                showProgress(work[0] / work[1]);
            };
            routeHandler.setWorkListener(workListener);
            waypointHandler.setWorkListener(workListener);
            FList<File> files = null;
            try {
                if (!routes.isEmpty()) routeHandler.export(routes);
                if (!waypoints.isEmpty()) waypointHandler.export(waypoints);
                String title = routeHandler.getSuggestedArchiveTitle() != null ? routeHandler.getSuggestedArchiveTitle() : waypointHandler.getSuggestedArchiveTitle();
                files = writer.finish(title, format == FileExportWaypointDataFormat.KML ? "kmz" : "zip");
                FList<File> imageFiles = routeHandler.getExportedImagePaths();
                imageFiles.addAll(waypointHandler.getExportedImagePaths());
                // the images are copied beside the export, where the FileProvider reaches them
                directory.mkdirs();
                for (int i = 0; i < imageFiles.size(); i++) {
                    File copy = new File(directory, (i + 1) + "_" + imageFiles.get(i).getName());
                    try (InputStream in = new FileInputStream(imageFiles.get(i))) {
                        StreamTools.writeToFile(in, copy);
                    }
                    files.add(copy);
                }
            } catch (FileExportException | IOException e) {
                writer.close();
            }
            FList<File> result = files;
            mainHandler.post(() -> didExport(result, format, compress, images, callback));
        });
    }

    /** files is null when the export failed or was cancelled. */
    private void didExport(FList<File> files, FileExportWaypointDataFormat format, boolean compress, boolean images, Performer<Boolean> callback) {
        showProgress(-1);
        if (activity == null) return;
        if (files == null || files.isEmpty()) {
            Toast.makeText(activity, files == null ? R.string.share_failed : R.string.share_nothing, Toast.LENGTH_LONG).show();
            callback.perform(false);
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType(images && !compress ? "*/*" : mimeType(format, compress));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
        callback.perform(true);
    }

    private static String mimeType(FileExportWaypointDataFormat format, boolean compress) {
        switch (format) {
            case KML: return compress ? "application/vnd.google-earth.kmz" : "application/vnd.google-earth.kml+xml";
            case CSV: return compress ? "application/zip" : "text/csv";
            default: return compress ? "application/zip" : "application/gpx+xml";
        }
    }

    /** A negative progress hides the bar. */
    private void showProgress(double progress) {
        mainHandler.post(() -> {
            if (progressBar == null) return;
            progressBar.setMax(PROGRESS_MAX);
            progressBar.setProgress((int) Math.round(Math.max(progress, 0) * PROGRESS_MAX));
            progressBar.setVisibility(progress < 0 ? View.INVISIBLE : View.VISIBLE);
        });
    }
}
