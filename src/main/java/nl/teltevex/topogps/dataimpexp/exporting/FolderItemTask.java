/*
 * Built only through the static factories, each of which fills just its own payload: an item for
 * ADD_ITEM, a folder name for PUSH_FOLDER and nothing for POP_FOLDER; the other fields stay null.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

/** One step of walking a folder tree: an item, or entering or leaving a folder. */
public class FolderItemTask<T> {

    public enum Type {
        ADD_ITEM,
        PUSH_FOLDER,
        POP_FOLDER
    }

    private final Type type;
    private final T item;
    private final String folderName;

    private FolderItemTask(Type type, T item, String folderName) {
        this.type = type;
        this.item = item;
        this.folderName = folderName;
    }

    public static <T> FolderItemTask<T> item(T item) {
        return new FolderItemTask<>(Type.ADD_ITEM, item, null);
    }

    public static <T> FolderItemTask<T> pushFolder(String folderName) {
        return new FolderItemTask<>(Type.PUSH_FOLDER, null, folderName);
    }

    public static <T> FolderItemTask<T> popFolder() {
        return new FolderItemTask<>(Type.POP_FOLDER, null, null);
    }

    public Type getType() {
        return type;
    }

    public T getItem() {
        return item;
    }

    public String getFolderName() {
        return folderName;
    }
}
