/*
 * Drives one determinate progress bar from several concurrent tasks keyed by ID. The bar shows the
 * average progress of all tasks on a scale of 0 to 1000, and is hidden when there are no tasks.
 * Finished tasks stay in the map and keep counting in the average until every task is finished.
 * Then the next submit or finish call clears them all, which hides the bar.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import android.view.View;
import android.widget.ProgressBar;

import nl.teltevex.topogps.crytpo.Crypto;
import nl.teltevex.topogps.tools.functional.FMap;

public class ProgressBarManager {


    private final FMap<String,ProgressBarTask> tasks = new FMap<>();

    private static int PROGRESS_BAR_MAX_VALUE    = 1000;
    private ProgressBar progressBar;

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressBar == null) { return; }
        progressBar.setMax(0);
        progressBar.setMax(PROGRESS_BAR_MAX_VALUE);
        progressBar.setIndeterminate(false);
        updateProgressBar();
    }

    public void removeAllTasksIfTheyAreAllFinished() {
        if (areAllTasksFinished()) { // remove them all
            removeAllTasks();
        }
    }

    public boolean areAllTasksFinished() {
        if (tasks.size()==0) { return true; }
        for (ProgressBarTask pt : tasks.values()) {
            if (!pt.isFinished) {
                return false;
            }
        }
        return true;
    }

    public boolean existsTaskWithID(String taskID) {
        if (taskID == null) { return false; }
        return tasks.containsKey(taskID);
    }

    public void removeTaskWithID(String taskID) {
        ProgressBarTask task = tasks.get(taskID);
        if (task == null) { return; }
        // The task is only marked finished here. It leaves the map when the check below finds
        // every task finished.
        task.isFinished = true;
        updateProgressBar();
        removeAllTasksIfTheyAreAllFinished();
    }

    public void removeAllTasks() {
        tasks.clear();
        updateProgressBar();
    }

    public void submitOrUpdateTask(ProgressBarTask task) {
        // Clearing before the put means a task submitted after an all-finished batch starts a
        // fresh average rather than being averaged with the old tasks.
        removeAllTasksIfTheyAreAllFinished();
        tasks.put(task.id,task);
        // This second check clears the map again when the submitted task was itself already
        // finished and no other task is unfinished.
        removeAllTasksIfTheyAreAllFinished();
        updateProgressBar();
    }

    public void updateDownloadProgress(double progress, String taskID) {
        if (taskID == null || !tasks.containsKey(taskID)) {
            return;
        }
        // Only the stored value changes here; the bar is not redrawn until updateProgressBar runs.
        tasks.get(taskID).downloadProgress = progress;
    }

    public void updateImportProgress(double progress, String taskID) {
        if (taskID == null || !tasks.containsKey(taskID)) {
            return;
        }
        tasks.get(taskID).importProgress = progress;
    }

    // This function changes the id of an existing progress bar task.
    public void changeTaskID(String oldTaskID, String newTaskID) {
        ProgressBarTask task = tasks.get(oldTaskID);
        if (task == null) {
            return;
        }
        // A new task object is built under the new ID, copying both progress values and the
        // download weight.
        ProgressBarTask newTask = new ProgressBarTask(newTaskID);
        newTask.importProgress = task.importProgress;
        newTask.downloadProgress = task.downloadProgress;
        newTask.relativeDownloadProgressWeight = task.relativeDownloadProgressWeight;
        tasks.remove(oldTaskID);
        tasks.put(newTaskID, newTask);
        updateProgressBar();
    }

    public void updateProgressBar() {
        if (progressBar == null) {
            return;
        }
        if (tasks.size()==0) {
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
            return;
        }
        double progress = getProgress();
        // Example: an average of 0.4567 becomes Math.round(456.7) = 457 on the 1000-step bar.
        int progressBarValue = (int) Math.round(progress * PROGRESS_BAR_MAX_VALUE);
        progressBar.setProgress(progressBarValue);
        if (progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public double getProgress() {
        int nrOfTasks = tasks.size();
        if (nrOfTasks == 0) {
            // An empty map counts as fully complete.
            return 1;
        }
        double totalProgress = 0;
        for (ProgressBarTask task : tasks.values()) {
            totalProgress += task.getProgress();
        }
        return totalProgress / nrOfTasks;
    }

    public String generateTaskIdentifier() {
        String taskID;
        do {
            // Draws random five-letter lowercase IDs until one is not already a key, so a new ID
            // never collides with a current task.
            taskID = Crypto.randomLowerCaseStringOfLength(5);
        } while (tasks.containsKey(taskID));
        return taskID;
    }
}
