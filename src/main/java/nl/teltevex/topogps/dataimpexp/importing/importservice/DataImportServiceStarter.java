package nl.teltevex.topogps.dataimpexp.importing.importservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URL;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.CurrentFolder;

/**
 * Starts DataImportService for one source; the import goes into currentFolder, else into the app's
 * current folder.
 */
public class DataImportServiceStarter {

    public static void startService(Context context, URL url, CurrentFolder currentFolder) {
        Intent intent = new Intent();
        intent.putExtra(DataImportServiceCore.INTENT_KEY_URL, url.toString());
        start(context, intent, currentFolder);
    }

    public static void startService(Context context, Uri uri, CurrentFolder currentFolder) {
        Intent intent = new Intent();
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent, currentFolder);
    }

    public static void startService(Context context, File file, CurrentFolder currentFolder) {
        Intent intent = new Intent();
        intent.putExtra(DataImportServiceCore.INTENT_KEY_FILE, file.getPath());
        start(context, intent, currentFolder);
    }

    private static void start(Context context, Intent intent, CurrentFolder currentFolder) {
        intent.setClass(context, DataImportService.class);
        intent.putExtra(DataImportServiceCore.INTENT_KEY_CURRENT_FOLDER,
                currentFolder != null ? currentFolder : TopoGPSApp.getInstance(context).getCurrentFolder());
        context.startService(intent);
    }
}
