/*
 * Imports one item named by an Intent into the app. The item is a data Uri, a URL string extra or
 * a file path extra, tried in that order, and only the first one present is handled. Uri and URL
 * sources are first copied into a temp file inside a fresh random directory under the app's
 * "tempimport" folder, then handed to FileImportTask along with the folder taken from the intent.
 * Download and import progress are written into one ProgressBarTask, which is re-sent as a local
 * broadcast after every change. Imported map items and localized error descriptions are also
 * broadcast, and the temp directory is deleted once processIntent's work returns.
 */
package nl.teltevex.topogps.dataimpexp.importing.importservice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.OpenableColumns;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import nl.teltevex.topogps.crytpo.Crypto;
import nl.teltevex.topogps.database.CurrentFolder;
import nl.teltevex.topogps.dataimpexp.importing.FileImportError;
import nl.teltevex.topogps.dataimpexp.importing.FileImportListener;
import nl.teltevex.topogps.dataimpexp.importing.FileImportTask;
import nl.teltevex.topogps.dataimpexp.importing.ProgressBarTask;
import nl.teltevex.topogps.dataimpexp.importing.SuggestedImportProperties;
import nl.teltevex.topogps.dataimpexp.tools.ProgressInputStream;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.misc.AppServer;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.URLConnectionTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Acts as its own FileImportListener: handleFile registers this instance with each FileImportTask,
 * so results come back through didImportMapItems and didFinishImporting and are turned into
 * broadcasts. currentFolder is state kept across calls; it is set per processIntent call and read
 * when each task is built.
 */
public class DataImportServiceCore implements FileImportListener
{
    // Keys used in intent:
    public static final String INTENT_KEY_CURRENT_FOLDER         = "dataImportService.currentFolder";
    /**
     * Read by getSuggestedImportProperties. The description is used only when a title is also
     * present.
     */
    public static final String INTENT_KEY_SUGGESTED_TITLE        = "dataImportService.suggestedTitle";
    public static final String INTENT_KEY_SUGGESTED_DESCRIPTION  = "dataImportService.suggestedDescription";
    /**
     * The URL and file extras are consulted only when the intent carries no data Uri, and the file
     * extra only when there is no URL extra either.
     */
    public static final String INTENT_KEY_URL                    = "dataImportService.url";        // as String
    public static final String INTENT_KEY_FILE                   = "dataImportService.file";       // as String
    /**
     * The progress broadcast carries the whole ProgressBarTask, so receivers read id, weights,
     * both progress values and isFinished from one object.
     */
    public static final String INTENT_KEY_PROGRESS_TASK          = "dataImportService.progressTask";    // as ProgressBarTask
    /**
     * Sent only for a non-empty item list.
     */
    public static final String INTENT_KEY_IMPORTED_MAP_ITEMS     = "dataImportService.importedMapItems";    // list of MapItem
    public static final String INTENT_KEY_FILE_IMPORT_ERRORS     = "dataImportService.importErrors"; // ArrayList<String> (with localized descriptions of errors!)

    // Keys used in broadcasts:
    public static final String BROADCAST_ACTION_PROGRESS_UPDATE         = "dataImportService.broadcast.progressUpdate";
    /**
     * All three actions are sent through LocalBroadcastManager, so only receivers registered in
     * this process get them.
     */
    public static final String BROADCAST_ACTION_DID_IMPORT_MAP_ITEMS    = "dataImportService.broadcast.didImportMapItems";
    public static final String BROADCAST_ACTION_IMPORT_ERRORS           = "dataImportService.broadcast.importErrors";

    private Context context;

    /**
     * Starts as a new CurrentFolder and is replaced only when an intent holds one, so a later
     * intent without a folder keeps the one set before.
     */
    private CurrentFolder currentFolder; // set from intent, always present:

    public DataImportServiceCore(Context context)
    {
        this.currentFolder = new CurrentFolder();
        this.context = context;
    }

    /* ---------------------------------------------------------------------------------------------
        Importing and downloading:
    ---------------------------------------------------------------------------------------------*/

    public void processIntent(Intent intent) {
        // The instanceof test also rejects null and other Parcelable types, and in those cases the
        // current folder stays unchanged.
        Parcelable intentCurrentFolder = intent.getParcelableExtra(INTENT_KEY_CURRENT_FOLDER);
        if (intentCurrentFolder instanceof CurrentFolder) {
            this.currentFolder = (CurrentFolder) intentCurrentFolder;
        }
        // Each call gets its own random empty directory, so the fixed "temp.<extension>" names
        // used by getTempFile cannot collide between imports.
        File tempBaseDir = FilesTools.generateRandomEmptyDirectory(getBaseTemporaryDirectory(context));
        tempBaseDir.mkdirs();
        tryIntent(intent, tempBaseDir);
        try {
            // A failed delete is ignored; leftovers under the base directory can be removed later
            // by cleanBaseTemporaryDirectory.
            FilesTools.deleteRecursively(tempBaseDir);
        } catch (IOException e) {
        }
    }

    /**
     * At most one source is handled per intent. An intent with none of the three sends no
     * broadcast at all.
     */
    private void tryIntent(Intent intent, File tempBaseDir) {
        if (tryUri(intent, tempBaseDir)) {
            return;
        }
        if (tryURL(intent, tempBaseDir)) {
            return;
        }
        if (tryFile(intent, tempBaseDir)) {
            return;
        }
    }

    private boolean tryUri(Intent intent, File tempBaseDir) {
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        // The task id is the Uri string, and broadcastProgressUpdate drops tasks whose id is null
        // or empty.
        ProgressBarTask progressTask = new ProgressBarTask(data.toString());
        // The download weight tells the progress receiver how much of the bar the copy phase takes
        // compared with the import phase.
        progressTask.relativeDownloadProgressWeight = getRelativeDownloadWeight(data);
        // the actual work:
        handleUri(data, tempBaseDir, progressTask, getSuggestedImportProperties(intent));
        // handleUri catches its own exceptions, so this final update with isFinished set is sent
        // even after a failed import.
        progressTask.isFinished = true;
        broadcastProgressUpdate(progressTask);
        return true;
    }

    private double getRelativeDownloadWeight(Uri uri) {
        String uriString = uri.toString();
        if (uriString.startsWith("content")) {
            return 0.2;
        }
        if (uriString.startsWith("file")) {
            return 0.1;
        }
        return 0.5;
    }

    private boolean tryURL(Intent intent, File tempBaseDir) {
        String urlString = intent.getStringExtra(INTENT_KEY_URL);
        if (urlString == null) {
            return false;
        }
        ProgressBarTask progressTask = new ProgressBarTask(urlString);
        // Uses the same weight that getRelativeDownloadWeight gives a Uri that is neither content
        // nor file.
        progressTask.relativeDownloadProgressWeight = 0.5;
        // the actual work:
        try {
            // A malformed URL string or any other failure is broadcast as a reading error, as
            // handleUri does. The task is still marked finished and the method still returns true.
            handleURL(new URL(urlString), tempBaseDir, progressTask, getSuggestedImportProperties(intent));
        } catch (java.lang.Exception e) {
            broadCastImportError(FileImportError.createReadingError(urlString));
        }
        progressTask.isFinished = true;
        broadcastProgressUpdate(progressTask);
        return true;
    }

    private boolean tryFile(Intent intent, File tempBaseDir) {
        String filePath = intent.getStringExtra(INTENT_KEY_FILE);
        if (filePath == null) {
            return false;
        }
        ProgressBarTask progressTask = new ProgressBarTask(filePath);
        // A weight of 0 leaves no room for a download phase, because the file is imported in place
        // by handleFile without being copied.
        progressTask.relativeDownloadProgressWeight = 0;
        // the actual work:
        File file = new File(filePath);
        handleFile(file, tempBaseDir, progressTask, getSuggestedImportProperties(intent));
        progressTask.isFinished = true;
        broadcastProgressUpdate(progressTask);
        return true;
    }

    /**
     * Queries the content resolver for the SIZE column of the first row. It returns -1 when there
     * is no cursor or no row, and callers treat any value of zero or below as an unknown length.
     */
    private long getFileSize(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            // obviously, something went wrong
            return -1;
        }
        try {
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            if (!cursor.moveToFirst()) {
                // no row available:
                return -1;
            }
            return cursor.getLong(sizeIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sends an initial update before the copy starts. An IOException becomes a download error
     * without a URL; any other failure, such as an unsupported scheme or a null stream, becomes a
     * reading error named after the last path segment.
     */
    private void handleUri(Uri uri, File tempBaseDirectory, ProgressBarTask progressTask, SuggestedImportProperties suggestedImportProperties) {
        File tempFile = getTempFile(tempBaseDirectory, uri);
        broadcastProgressUpdate(progressTask);
        // A title derived from the file name replaces any title given in the intent.
        suggestedImportProperties = updateSuggestedImportPropertiesWithTitle(suggestedImportProperties, getSuggestedTitle(uri));
        try {
            downloadUriToFile(uri, progressTask, tempFile);
            // Forces downloadProgress to 1.0, because the stream listener is attached only when
            // the length is known, and the bar would otherwise stay at its start value.
            didUpdateDownloadProgress(1.0, progressTask);
            handleFile(tempFile, tempBaseDirectory, progressTask, suggestedImportProperties);
        } catch (IOException e) {
            broadCastImportError(FileImportError.createDownloadError(null, e));
        } catch (Exception e) {
            broadCastImportError(FileImportError.createReadingError(uri.getLastPathSegment()));
        }
    }

    /**
     * Changes currentProps in place rather than copying it. It creates new properties only when
     * there were none and a title exists, and returns the input untouched when the title is null.
     */
    private SuggestedImportProperties updateSuggestedImportPropertiesWithTitle(SuggestedImportProperties currentProps, String suggestedTitle) {
        if (suggestedTitle == null) {
            return currentProps;
        }
        if (currentProps != null) {
            currentProps.title = suggestedTitle;
            return currentProps;
        }
        SuggestedImportProperties newProps = new SuggestedImportProperties();
        newProps.title = suggestedTitle;
        return newProps;
    }

    /**
     * The temp name keeps the source's extension so the importer can pick a format by it, for
     * example temp.gpx for an extension of gpx. When no extension is found, "import" is used
     * instead.
     */
    private File getTempFile(File baseDirectory, Uri uri) {
        String extension = StringTools.nonNull(getExtension(uri), "import");
        return new File(baseDirectory, "temp."+extension);
    }

    private File getTempFile(File baseDirectory, URL url) {
        String extension = StringTools.nonNull(getExtension(url), "import");
        return new File(baseDirectory, "temp."+extension);
    }

    private String getExtension(Uri uri) {
        String filename = uri.getLastPathSegment();
        if (filename == null) {
            return null;
        }
        return StringTools.getExtension(filename);
    }

    private String getSuggestedTitle(Uri uri) {
        String filename = uri.getLastPathSegment();
        if (filename == null) {
            return null;
        }
        return StringTools.stripExtension(filename);
    }

    private String getExtension(URL url) {
        // URL variants go through Uri.parse so both share the same last-path-segment logic.
        return getExtension(Uri.parse(url.toString()));
    }

    private String getSuggestedTitle(URL url) {
        return getSuggestedTitle(Uri.parse(url.toString()));
    }

    /**
     * content, file and android.resource Uris are read through the ContentResolver, and http and
     * https through URLConnection. Any other scheme throws IllegalArgumentException, which
     * handleUri reports as a reading error.
     */
    private void downloadUriToFile(Uri uri, ProgressBarTask progressTask, File destination) throws Exception {
        if (isHandledByContentResolver(uri)) {
            downloadContentResolverUriToFile(uri, progressTask, destination);
            return;
        }
        if (isURL(uri)) {
            downloadURLToFile(new URL(uri.toString()), progressTask, destination);
            return;
        }
        throw new IllegalArgumentException("Unknown uri scheme");
    }

    private boolean isHandledByContentResolver(Uri uri) {
        String scheme = uri.getScheme();
        if (StringTools.equals(scheme, "content")) {
            return true;
        }
        if (StringTools.equals(scheme, "file")) {
            return true;
        }
        if (StringTools.equals(scheme, "android.resource")) {
            return true;
        }
        return false;
    }

    private boolean isURL(Uri uri) {
        String scheme = uri.getScheme();
        if (StringTools.equals(scheme, "http")) {
            return true;
        }
        if (StringTools.equals(scheme, "https")) {
            return true;
        }
        return false;
    }

    private void downloadContentResolverUriToFile(Uri uri,  ProgressBarTask progressTask, File destination) throws IOException {
        // Removes a stale file before the copy so that writeToFile starts from nothing.
        if (destination.exists()) {
            destination.delete();
        }
        long length = -1;
        // A failed size lookup is swallowed and leaves length at -1, so the copy goes on without
        // progress reporting.
        try {
            length = getFileSize(uri);
        } catch (Exception e) {
            // do nothing
        }
        ProgressInputStream progressInputStream = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                // Turns a null stream into an exception, so handleUri reports it through its
                // general reading-error branch.
                throw new NullPointerException();
            }
            progressInputStream = new ProgressInputStream(new BufferedInputStream(inputStream));
            // The listener is attached only for a known positive length, since the stream needs
            // the total to compute progress.
            if (length > 0) {
                progressInputStream.setLength(length);
                progressInputStream.setListener(progress -> didUpdateDownloadProgress(progress, progressTask));
            }
            StreamTools.writeToFile(progressInputStream, destination);
        } finally {
            // Runs whether or not the copy failed, so the provider's stream is closed on every
            // path.
            StreamTools.closeSafe(progressInputStream);
        }
    }

    /**
     * Sends an initial update, then copies and imports. An IOException becomes a download error
     * that carries the URL; other exceptions propagate to tryURL, which reports them as a reading
     * error.
     */
    private void handleURL(URL url, File tempBaseDirectory, ProgressBarTask progressTask, SuggestedImportProperties suggestedImportProperties) {
        File tempFile = getTempFile(tempBaseDirectory, url);
        broadcastProgressUpdate(progressTask);
        suggestedImportProperties = updateSuggestedImportPropertiesWithTitle(suggestedImportProperties, getSuggestedTitle(url));

        try {
            downloadURLToFile(url, progressTask, tempFile);
            didUpdateDownloadProgress(1.0, progressTask);
            handleFile(tempFile, tempBaseDirectory, progressTask, suggestedImportProperties);
        } catch (IOException e) {
            broadCastImportError(FileImportError.createDownloadError(url, e));
        }
    }

    private void downloadURLToFile(URL url, ProgressBarTask progressTask, File destination) throws IOException {
        if (destination.exists()) {
            destination.delete();
        }
        ProgressInputStream progressInputStream = null;
        URLConnection urlConnection = null;
        try {
            // Opens the URL returned by prepareURL, so plain http links are fetched through the
            // app server.
            urlConnection = prepareURL(url).openConnection();
            // getContentLength returns -1 when the server sends no length, and in that case no
            // progress listener is attached.
            long length = urlConnection.getContentLength();
            progressInputStream = new ProgressInputStream(new BufferedInputStream(urlConnection.getInputStream()));
            if (length > 0) {
                progressInputStream.setLength(length);
                progressInputStream.setListener(progress -> didUpdateDownloadProgress(progress, progressTask));
            }
            StreamTools.writeToFile(progressInputStream, destination);
        } finally {
            StreamTools.closeSafe(progressInputStream);
            // Disconnects after the stream is closed, including when the copy throws.
            URLConnectionTools.disconnect(urlConnection);
        }
    }

    /**
     * Only the http protocol is rewritten; https and every other protocol are returned as given.
     */
    private URL prepareURL(URL url) {
        if (url.getProtocol().equals("http")) {
            try {
                // Encoding the whole URL as UTF-8 form data lets it travel as a single query
                // parameter value.
                String encodedURL = URLEncoder.encode(url.toString(), "utf-8");
                String salt = Crypto.randomLowerCaseStringOfLength(10);
                // Plain http links are fetched through the download endpoint of the app server, with the
                // given URL encoded and signed by a random 10-letter salt and a sha1 over URL
                // and salt. If building that URL fails for any reason, the given http URL is
                // used unchanged.
                String downloadURL = String.format(AppServer.getBaseURL() + "/routes/dl.php?url=%s&s=%s&h=%s", encodedURL, salt, Crypto.sha1(String.format("SECRET_PART_1%sSECRET_PART_2%sSECRET_PART_3", url.toString(), salt)));
                return new URL(downloadURL);
            } catch (Exception e) {
                return url;
            }
        }
        return url;
    }

    /**
     * Builds a new FileImportTask for each file, using the shared temp directory and current
     * folder, and wires its progress and results back to this instance. Exceptions thrown here are
     * swallowed and send no broadcast of their own.
     */
    private void handleFile(File file, File tempBaseDir, ProgressBarTask progressTask, SuggestedImportProperties suggestedImportProperties) {
        try {
            broadcastProgressUpdate(progressTask);
            FileImportTask task = new FileImportTask(context, tempBaseDir, currentFolder);
            task.setProgressListener(progress -> didUpdateImportProgress(progress, progressTask));
            task.setListener(this);
            task.importFile(file, suggestedImportProperties);
        } catch (Exception e) {
        }
    }

    /**
     * Both progress fields live on the same task, so every update rebroadcasts the whole task with
     * the latest value of each phase.
     */
    private void didUpdateImportProgress(double progress, ProgressBarTask progressTask) {
        progressTask.importProgress = progress;
        broadcastProgressUpdate(progressTask);
    }

    private void didUpdateDownloadProgress(double progress, ProgressBarTask progressTask) {
        progressTask.downloadProgress = progress;
        broadcastProgressUpdate(progressTask);
    }

    /**
     * Called by FileImportTask through the listener set in handleFile.
     */
    @Override
    public void didImportMapItems(FList<MapItem> mapItems) {
        broadcastImportedMapItems(mapItems);
    }

    @Override
    public void didFinishImporting(FList<FileImportError> errors) {
        broadCastImportErrors(errors);
    }

    /* ---------------------------------------------------------------------------------------------
        Progress handling:
    ---------------------------------------------------------------------------------------------*/

    private void sleep(long millis){
        // Any exception from Thread.sleep, interruption included, is ignored and the method simply
        // returns.
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    private void broadcastProgressUpdate(ProgressBarTask progressTask) {
        // Tasks without an id are never broadcast, because a receiver could not match them to a
        // bar.
        if (StringTools.isNullOrEmpty(progressTask.id)) {
            return;
        }
        Intent intent = new Intent(BROADCAST_ACTION_PROGRESS_UPDATE);
        intent.putExtra(INTENT_KEY_PROGRESS_TASK, progressTask);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastImportedMapItems(FList<MapItem> mapItems) {
        // An empty list sends nothing, so receivers see only real imports.
        if (mapItems.size() == 0) {
            return;
        }
        Intent intent = new Intent(BROADCAST_ACTION_DID_IMPORT_MAP_ITEMS);
        intent.putExtra(INTENT_KEY_IMPORTED_MAP_ITEMS, mapItems);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadCastImportError(FileImportError error) {
        // Wraps a single error in a list, so single and batch errors share one broadcast format.
        FList<FileImportError> errors = new FList<>();
        errors.add(error);
        broadCastImportErrors(errors);
    }

    private void broadCastImportErrors(FList<FileImportError> errors) {
        if (errors.size() == 0) {
            return;
        }
        Intent intent = new Intent(BROADCAST_ACTION_IMPORT_ERRORS);
        Resources resources = context.getResources();
        // Errors are turned into text with the app's resources, so receivers get localized
        // descriptions instead of error objects.
        ArrayList<String> errorDescriptions = errors.compactMap(error -> error.getDescription(resources));
        intent.putStringArrayListExtra(INTENT_KEY_FILE_IMPORT_ERRORS, errorDescriptions);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static File getBaseTemporaryDirectory(Context context)
    {
        // A fixed directory under internal storage; processIntent creates a random subdirectory in
        // it for each import.
        return new File(context.getFilesDir(), "tempimport");
    }

    /**
     * Returns true when the directory is gone afterwards or never existed. Delete exceptions are
     * ignored, and the result comes from checking again whether the directory still exists.
     */
    public static boolean cleanBaseTemporaryDirectory(Context context)
    {
        File baseDir = getBaseTemporaryDirectory(context);
        if (baseDir.exists()) {
            try {
                FilesTools.deleteRecursively(baseDir);
            } catch (java.lang.Exception e) {
            }
            return !baseDir.exists();
        } else {
            return true;
        }
    }

    /* ---------------------------------------------------------------------------------------------
        helpers:
    ---------------------------------------------------------------------------------------------*/

    private static SuggestedImportProperties getSuggestedImportProperties(Intent intent) {
        // Without a title it returns null and drops any description; with a title, the description
        // may still be null.
        String title = intent.getStringExtra(INTENT_KEY_SUGGESTED_TITLE);
        String description = intent.getStringExtra(INTENT_KEY_SUGGESTED_DESCRIPTION);
        if (title == null) {
            return null;
        }
        SuggestedImportProperties properties = new SuggestedImportProperties();
        properties.title = title;
        properties.description = description;
        return properties;
    }
}
