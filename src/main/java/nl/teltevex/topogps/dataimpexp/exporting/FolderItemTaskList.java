/*
 * PUSH_FOLDER and POP_FOLDER steps are expected to balance, since getNameOfUniqueMainFolder tracks
 * depth only by counting them.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

import nl.teltevex.topogps.tools.functional.FList;

/** The steps of walking a folder tree, in order. */
public class FolderItemTaskList<T> {

    private final FList<FolderItemTask<T>> tasks = new FList<>();

    public void addTask(FolderItemTask<T> task) {
        tasks.add(task);
    }

    public FList<FolderItemTask<T>> getTasks() {
        return tasks;
    }

    public FList<T> getAllItems() {
        FList<T> items = new FList<>();
        for (FolderItemTask<T> task : tasks) {
            // Null items are left out of the result.
            if (task.getType() == FolderItemTask.Type.ADD_ITEM) items.addIfNotNull(task.getItem());
        }
        return items;
    }

    /** The name of the one top-level folder when everything lies inside it, else null. */
    public String getNameOfUniqueMainFolder() {
        String name = null;
        int depth = 0;
        for (FolderItemTask<T> task : tasks) {
            switch (task.getType()) {
                case PUSH_FOLDER:
                    if (depth == 0) {
                        // A second folder opened at the top level means there is no single main
                        // folder.
                        if (name != null) return null;
                        name = task.getFolderName();
                    }
                    depth++;
                    break;
                case POP_FOLDER:
                    depth--;
                    break;
                case ADD_ITEM:
                    // An item outside every folder also rules one out. E.g. push A, item, pop,
                    // push B gives null, while push A, push B, pop, pop gives "A".
                    if (depth == 0) return null;
                    break;
            }
        }
        return name;
    }
}
