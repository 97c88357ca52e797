/*
 * Builds one BillingClient on the first job, wired to the purchases-updated listener given at
 * construction, and runs a job at once when the client is ready. Otherwise the job is queued and
 * one connection attempt starts; the connecting flag keeps later jobs from starting another.
 * onBillingSetupFinished empties the queue and runs the jobs only on an OK result.
 * endServiceConnection drops the client and the queue, so the next job builds a new client.
 */
package nl.teltevex.topogps.purchase.inapp;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;

import nl.teltevex.topogps.tools.functional.Performer;

/**
 * The connection to the store's billing service, made when a job needs it. Jobs wait for the
 * connection and are dropped when it fails.
 */
public class BillingClientManager implements BillingClientStateListener {
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Jobs queued while the client was not ready. Each is run at most once, because the queue is
     * emptied when setup finishes.
     */
    private final ArrayList<Performer<BillingClient>> waitingJobs = new ArrayList<>();
    private BillingClient billingClient;
    private boolean connecting = false;

    BillingClientManager(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public void executeWhenReady(Performer<BillingClient> job) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        }
        if (billingClient.isReady()) {
            job.perform(billingClient);
            return;
        }
        waitingJobs.add(job);
        if (!connecting) {
            connecting = true;
            billingClient.startConnection(this);
        }
    }

    public void endServiceConnection() {
        if (billingClient != null) billingClient.endConnection();
        billingClient = null;
        connecting = false;
        waitingJobs.clear();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        connecting = false;
        // Copies and clears the queue before running the jobs, so a job that calls
        // executeWhenReady does not change the list being looped over.
        ArrayList<Performer<BillingClient>> jobs = new ArrayList<>(waitingJobs);
        waitingJobs.clear();
        // On a failed setup, or once endServiceConnection has dropped the client, the queued jobs
        // are thrown away and never retried.
        if (billingClient == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        for (Performer<BillingClient> job : jobs) job.perform(billingClient);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only clears the flag, so the next executeWhenReady that finds the client not ready
        // starts a new connection.
        connecting = false;
    }
}
