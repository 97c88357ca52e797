package nl.teltevex.topogps.purchase.boughttable;

import java.util.ArrayList;
import java.util.HashMap;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Bit table of the tiles of a map at one base level. The table keys blocks of 16 x 16 tiles as
 * (blockCol << 16 | blockRow); each block holds eight 32-bit words, and the tile at (x, y) inside
 * the block is bit i = word * 32 + (31 - bit), i being the Morton index (x in the even bits, y in
 * the odd bits).
 */
public class BoughtTable {
    private final MapID mapID;
    private final int baseLevel;
    private final HashMap<Integer, ArrayList<Integer>> table = new HashMap<>();

    public BoughtTable(MapID mapID, int baseLevel) {
        this.mapID = mapID;
        this.baseLevel = baseLevel;
    }

    public HashMap<Integer, ArrayList<Integer>> getTable() {
        return table;
    }

    /** Whether the tile at the base level is switched on. */
    public boolean isSwitchedOn(int col, int row) {
        if (col < 0 || row < 0) return false;
        ArrayList<Integer> block = table.get((col >> 4) << 16 | (row >> 4));
        if (block == null) return false;
        int i = 0;
        for (int b = 0; b < 4; b++) {
            i |= ((col >> b) & 1) << (2 * b) | ((row >> b) & 1) << (2 * b + 1);
        }
        return (block.get(i / 32) & (1 << (31 - i % 32))) != 0;
    }

    /** Whether every base-level tile under the tile (col, row) of the given level is switched on. */
    public boolean isFullySwitchedOn(int col, int row, int level) {
        if (level <= baseLevel) {
            int shift = baseLevel - level;
            return isSwitchedOn(col >> shift, row >> shift);
        }
        int n = 1 << (level - baseLevel);
        for (int c = col * n; c < (col + 1) * n; c++) {
            for (int r = row * n; r < (row + 1) * n; r++) {
                if (!isSwitchedOn(c, r)) return false;
            }
        }
        return true;
    }
}
