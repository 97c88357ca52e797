/*
 * Each start intent becomes one task on a single-thread executor, which builds a
 * DataImportServiceCore and hands it the intent.
 */
package nl.teltevex.topogps.dataimpexp.importing.importservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the imports DataImportServiceStarter asks for, one after the other on a worker thread, and
 * stops when the last one is done.
 */
public class DataImportService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is nothing to import, so this start is stopped at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        executor.execute(() -> {
            try {
                new DataImportServiceCore(this).processIntent(intent);
            } finally {
                // stopSelf with the start ID stops the service only once no later start is
                // pending, so queued imports still run.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown lets the imports already queued finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
