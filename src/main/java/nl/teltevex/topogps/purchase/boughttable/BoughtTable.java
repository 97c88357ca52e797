/*
 * Keeps tile ownership as a sparse bit set: only a block in which some tile was switched on gets
 * an entry, made on the first switch-on. isSwitchedOn and setSwitchedOn work on base-level tiles.
 * isFullySwitchedOn carries a query at any other level down to base tiles, and hasAccessToTile
 * sends TileAccessTable's access check to it. joinTable ORs another table in, which the purchase
 * code uses to merge pending tiles into bought ones. save and load carry the bits through a binary
 * file, written by way of a temporary file.
 */
package nl.teltevex.topogps.purchase.boughttable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Bit table of the tiles of a map at one base level. The table keys blocks of 16 x 16 tiles as
 * (blockCol << 16 | blockRow); each block holds eight 32-bit words, word w covering 4 x 8 tiles
 * (x from 4 * (w % 4), y from 8 * (w / 4)), row by row from the word's highest bit, as the for-sale
 * tables are written. Saved as a file: map raw value, base level, block count, then each key and
 * its words.
 */
public class BoughtTable extends TileAccessTable {
    private final int baseLevel;
    /**
     * Block key to its eight words. A block whose bits all go back to zero stays in the map; only
     * resetTable removes blocks.
     */
    private final HashMap<Integer, ArrayList<Integer>> table = new HashMap<>();

    public BoughtTable(MapID mapID, int baseLevel) {
        super(mapID);
        this.baseLevel = baseLevel;
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    /**
     * The live map, not a copy, so a caller's changes alter this table.
     */
    public HashMap<Integer, ArrayList<Integer>> getTable() {
        return table;
    }

    /** Whether the tile at the base level is switched on. */
    public boolean isSwitchedOn(int col, int row) {
        // Negative coordinates count as off, since shifting them gives no block of this table.
        if (col < 0 || row < 0) return false;
        // The key stays unique only while row >> 4 is below 65536, or the row bits run into the
        // column bits. For example, tile (37, 21) has the key 2 << 16 | 1.
        ArrayList<Integer> block = table.get((col >> 4) << 16 | (row >> 4));
        if (block == null) return false;
        return (block.get(word(col, row)) & mask(col, row)) != 0;
    }

    /** The word of the tile's block that holds the tile. */
    private static int word(int col, int row) {
        // (row & 8) / 2 is 0 for rows 0 to 7 of the block and 4 for rows 8 to 15, and (col & 15) /
        // 4 picks one of four 4-column strips. For tile (37, 21) the position in the block is (5,
        // 5), so the word is 0 + 1 = 1.
        return (row & 8) / 2 + (col & 15) / 4;
    }

    private static int mask(int col, int row) {
        // The row within the word, times 4, plus the column within the strip counts down from bit
        // 31. For tile (37, 21) that is 31 - 5 * 4 - 1 = bit 10.
        return 1 << (31 - (row & 7) * 4 - (col & 3));
    }

    /** Switches the tile at the base level on or off. */
    public void setSwitchedOn(int col, int row, boolean on) {
        if (col < 0 || row < 0) return;
        int key = (col >> 4) << 16 | (row >> 4);
        ArrayList<Integer> block = table.get(key);
        if (block == null) {
            // Switching off a tile of a missing block changes nothing, so no all-zero block is
            // made for it.
            if (!on) return;
            block = new ArrayList<>();
            for (int w = 0; w < 8; w++) block.add(0);
            table.put(key, block);
        }
        int w = word(col, row), mask = mask(col, row);
        // Sets or clears only that one bit and leaves the block's other 255 tiles as they were.
        block.set(w, on ? block.get(w) | mask : block.get(w) & ~mask);
    }

    public int numberOfSwitchedOnTiles() {
        int count = 0;
        for (ArrayList<Integer> block : table.values()) {
            // Counts the set bits of every word, so blocks left at zero add nothing.
            for (int word : block) count += Integer.bitCount(word);
        }
        return count;
    }

    /** Switches on every tile that is on in the other table (of the same base level). */
    public void joinTable(BoughtTable other) {
        for (Map.Entry<Integer, ArrayList<Integer>> entry : other.table.entrySet()) {
            ArrayList<Integer> block = table.get(entry.getKey());
            if (block == null) {
                // Copies the other table's list, so later edits to one table do not reach the
                // other.
                table.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            } else {
                // Relies on every block holding exactly eight words, as setSwitchedOn and load
                // make them.
                for (int w = 0; w < 8; w++) block.set(w, block.get(w) | entry.getValue().get(w));
            }
        }
    }

    public void resetTable() {
        table.clear();
    }

    @Override
    public boolean hasAccessToTile(int col, int row, int level) {
        return isFullySwitchedOn(col, row, level);
    }

    /** Writes the table to a temporary file first, so a failed save leaves the old file. */
    public void save(File file) throws IOException {
        File parent = file.getParentFile();
        // The folder is made when missing, and failing to make it stops the save before any file
        // is opened.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
        File temp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(temp))) {
            out.writeInt(getMapID().getRawValue());
            out.writeInt(baseLevel);
            // Blocks are written in HashMap order. load puts each block back by its key, so the
            // order does not matter.
            out.writeInt(table.size());
            for (Map.Entry<Integer, ArrayList<Integer>> entry : table.entrySet()) {
                out.writeInt(entry.getKey());
                for (int word : entry.getValue()) out.writeInt(word);
            }
        }
        // A false result from renameTo becomes an IOException, so callers such as
        // PurchasedPurchaseHandler see the save as failed.
        if (!temp.renameTo(file)) throw new IOException("cannot write " + file);
    }

    public static BoughtTable load(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            MapID mapID = MapID.createWithInt(in.readInt());
            // A null map becomes an IOException, which makes TileAccessManager fall back to an
            // empty table.
            if (mapID == null) throw new IOException("unknown map in " + file);
            BoughtTable boughtTable = new BoughtTable(mapID, in.readInt());
            // Reads exactly as many blocks as the count save wrote. A file that ends early throws
            // EOFException, which is an IOException.
            for (int n = in.readInt(); n > 0; n--) {
                int key = in.readInt();
                ArrayList<Integer> block = new ArrayList<>();
                for (int w = 0; w < 8; w++) block.add(in.readInt());
                boughtTable.table.put(key, block);
            }
            return boughtTable;
        }
    }

    /** Whether every base-level tile under the tile (col, row) of the given level is switched on. */
    public boolean isFullySwitchedOn(int col, int row, int level) {
        // For a level at or below baseLevel, the tile is checked as the single base tile (col >>
        // shift, row >> shift). For example, two levels below the base, tile (37, 21) is checked
        // as base tile (9, 5).
        if (level <= baseLevel) {
            int shift = baseLevel - level;
            return isSwitchedOn(col >> shift, row >> shift);
        }
        // For each level above the base, one side of the tile covers twice as many base tiles. At
        // baseLevel + 2, n = 4, so tile (3, 1) needs all 16 base tiles from (12, 4) to (15, 7),
        // and the check stops at the first tile that is off.
        int n = 1 << (level - baseLevel);
        for (int c = col * n; c < (col + 1) * n; c++) {
            for (int r = row * n; r < (row + 1) * n; r++) {
                if (!isSwitchedOn(c, r)) return false;
            }
        }
        return true;
    }
}
