/*
 * Writes a fixed set of entries into the map held by a BoughtTable. Each entry is a new
 * eight-element list of 32-bit int words, stored under a constant Integer key. The public method
 * gets the map through getTable and returns without doing anything when the table or its map is
 * null; otherwise it passes the map to the protected overload, which does all the writing with
 * HashMap.put. Because put replaces, a key already present ends up holding the list built here,
 * while keys not named here are left alone. The class keeps no state of its own, and each call
 * builds every list again from literals.
 */
package nl.teltevex.topogps.purchase.ForSaleTableData;

import java.util.ArrayList;
import java.util.HashMap;

import nl.teltevex.topogps.purchase.boughttable.BoughtTable;

/**
 * Has no fields and only static methods, so the only state touched is the map passed in or reached
 * through the BoughtTable; nothing carries over from one call to the next.
 */
public class ForSaleTableDataFR {

    /**
     * Entry point for callers outside the package. It returns quietly on a null BoughtTable or a
     * null map, so the caller gets no signal that nothing was written. It returns no value: its
     * only effect is the entries it writes into the map.
     */
    public static void joinForSaleTable(BoughtTable boughtTable) {
        if (boughtTable == null) return;
        // The entries go into the map object that getTable returns, not into a copy made here, so
        // every put below writes through this reference.
        HashMap<Integer,ArrayList<Integer>> forSaleTable = boughtTable.getTable();
        // Checked separately because a non-null BoughtTable can still hand back a null map, and
        // passing null on would throw a NullPointerException at the overload's first put.
        if (forSaleTable == null) return;
        // This resolves to the protected overload because the argument's static type is HashMap,
        // not BoughtTable, so it is a single delegation and not recursion.
        joinForSaleTable(forSaleTable);
    }

    // Each key maps to eight 32-bit words.
    protected static void joinForSaleTable(HashMap<Integer,ArrayList<Integer>> forSaleTable) {
        // Precondition: forSaleTable must be non-null, because this overload does no check of its
        // own and the first put would throw a NullPointerException. This one local is pointed at a
        // new list before each entry. If a single list were reused for every key, all keys would
        // share it, and every key would show the last eight words added.
        ArrayList<Integer> element;
        // A new ArrayList makes room for ten elements on its first add, so the eight adds that
        // follow fit without a resize.
        element = new ArrayList<>();
        // Each word's index follows the order of the add calls: this one is index 0 and the eighth
        // add is index 7, so reordering these lines moves words to other indexes. Integer.valueOf
        // returns a shared cached object for values from -128 to 127. That range covers 0 here and
        // the frequent 0xFFFFFFFF, which as an int is -1.
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // A hex int literal above 0x7FFFFFFF is legal without a cast and comes out negative.
        // 0xCFF70000 is -805896192, while 0x73B80000 on the next line stays positive at
        // 1941438464. Code that reads these words back as ints and compares or sorts them sees
        // these signed values.
        element.add(Integer.valueOf(0xCFF70000));
        element.add(Integer.valueOf(0x73B80000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // HashMap.put keeps one value per key. A list already stored under this key is replaced,
        // and if the same key appears again further down, the later list wins. Every key in this
        // method is below 0x80000000, so all keys are non-negative ints; 0x0003000F is 196623.
        forSaleTable.put(Integer.valueOf(0x0003000F),element);

        element = new ArrayList<>();
        // All eight words in this entry have every bit set. Each one is the cached Integer for -1,
        // so the list holds the same object eight times; this causes no trouble because Integer is
        // immutable.
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // The map finds keys with equals and hashCode, not by identity. A lookup with a newly
        // boxed 0x000C000B therefore finds this entry, even though 786443 lies outside the Integer
        // cache and the two boxed objects may be different.
        forSaleTable.put(Integer.valueOf(0x000C000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D0011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x00013FFF is 81919, 0x000FFFFF is 1048575 and 0x001FFFFF is 2097151. No word in this
        // entry reaches 0x80000000, so all of them are non-negative; the last one, 0x06FFFFFF, is
        // 117440511.
        element.add(Integer.valueOf(0x00013FFF));
        element.add(Integer.valueOf(0x000FFFFF));
        element.add(Integer.valueOf(0x001FFFFF));
        element.add(Integer.valueOf(0x06FFFFFF));
        // 0x0002000C is 131084 as an int. Integer.hashCode returns the int value itself, so that
        // number is also the key's hash code.
        forSaleTable.put(Integer.valueOf(0x0002000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D0014),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Words should be compared with equals or intValue rather than ==. The == test happens to
        // hold for -1 only because of the Integer cache, and it is not guaranteed for most other
        // words here, such as 81919.
        forSaleTable.put(Integer.valueOf(0x000B000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C0011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // The two non-zero words sit at indexes 6 and 7: 0x0000000F is 15 and 0x00000011 is 17,
        // both inside the Integer cache.
        element.add(Integer.valueOf(0x0000000F));
        element.add(Integer.valueOf(0x00000011));
        forSaleTable.put(Integer.valueOf(0x0001000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x0000000F is 15 and 0x0000007F is 127, the largest value Integer.valueOf is required to
        // cache. The other six words are 0.
        element.add(Integer.valueOf(0x0000000F));
        element.add(Integer.valueOf(0x0000007F));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000A0008),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C0014),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Iterating over a HashMap follows its hash buckets, not the order of these put calls. The
        // order of blocks in this method therefore decides only which list wins for a repeated
        // key, never the order a loop over the map sees.
        forSaleTable.put(Integer.valueOf(0x000A000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B0011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B0014),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0009000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A0011),element);

        element = new ArrayList<>();
        // 0x08880000 is 143130624 and 0x0008CEEC is 577260. The other six words are 0, so only
        // indexes 0 and 4 have any bits set.
        element.add(Integer.valueOf(0x08880000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x0008CEEC));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x000B0017 is 720919 as an int key.
        forSaleTable.put(Integer.valueOf(0x000B0017),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0009000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A0014),element);

        element = new ArrayList<>();
        // Only index 0 differs from the all-ones pattern: 0x3FFFFFFF is 1073741823, with its two
        // top bits clear. The seven words after it are each -1.
        element.add(Integer.valueOf(0x3FFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0008000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00090011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Index 7 here is 0xFFFFFFF0, which is -16 and still inside the Integer cache. Indexes 0
        // to 6 are -1.
        element.add(Integer.valueOf(0xFFFFFFF0));
        forSaleTable.put(Integer.valueOf(0x000A0017),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0008000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00090014),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x00001133 is 4403, 0x003FFFFF is 4194303 and 0x00000CFF is 3327. 0x000000BF, further
        // down, is 191, just above the cached range, so its boxed object is not guaranteed to be
        // shared.
        element.add(Integer.valueOf(0x00001133));
        element.add(Integer.valueOf(0x003FFFFF));
        element.add(Integer.valueOf(0x00000CFF));
        element.add(Integer.valueOf(0x000000BF));
        // 0x77377FFF stays positive because its top bit is clear; the 0xFFFFFFFF after it is -1.
        element.add(Integer.valueOf(0x77377FFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0007000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x0EEFFFFF is 250609663 and is the only non-zero word, at index 4.
        element.add(Integer.valueOf(0x0EEFFFFF));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00130016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00080011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xFF000000 is -16777216, 0xFFFFFF10 is -240 and 0xFFFFFFF7 is -9. Of the last two, only
        // -9 lies in the cached range; -240 does not.
        element.add(Integer.valueOf(0xFF000000));
        element.add(Integer.valueOf(0xFFFFFF10));
        element.add(Integer.valueOf(0xFFFFFFF7));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00090017),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0007000E),element);

        element = new ArrayList<>();
        // 0xFFFEEEEF is -69905 and 0x88800000 is -2004877312, while 0x60000000 at index 4 is
        // positive at 1610612736. Sign changes like these matter to any code that reads the words
        // as signed numbers rather than as bit patterns.
        element.add(Integer.valueOf(0xFFFEEEEF));
        element.add(Integer.valueOf(0x88800000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x60000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00130019),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00080014),element);

        element = new ArrayList<>();
        // 0x00EEEEEC is 15658732. 0xFEFFFFFF at index 4 is -16777217, one below the -16777216 of
        // 0xFF000000.
        element.add(Integer.valueOf(0x00EEEEEC));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFEFFFFFF));
        element.add(Integer.valueOf(0x000FFFFF));
        // 0x0008EFFF is 585727 and 0x00004FFF is 20479; 0x000FFFFF just above them is 1048575.
        element.add(Integer.valueOf(0x0008EFFF));
        element.add(Integer.valueOf(0x00004FFF));
        forSaleTable.put(Integer.valueOf(0x0006000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // Only index 7 is set, to 0x00000010, which is 16.
        element.add(Integer.valueOf(0x00000010));
        forSaleTable.put(Integer.valueOf(0x00120016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00070011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xFFFFFFEE is -18 and 0x80000000 is Integer.MIN_VALUE, -2147483648. 0xEECCC888 at index
        // 5 is -288569208.
        element.add(Integer.valueOf(0xFFFFFFEE));
        element.add(Integer.valueOf(0x80000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xEECCC888));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x0010000D),element);

        element = new ArrayList<>();
        // 0xFFF71000 is -585728, 0xFFFFF110 is -3824, 0xFFFFFFF0 is -16 and 0xFFFFFFF7 is -9.
        // Index 7, 0x73000000, is positive at 1929379840.
        element.add(Integer.valueOf(0xFFF71000));
        element.add(Integer.valueOf(0xFFFFF110));
        element.add(Integer.valueOf(0xFFFFFFF0));
        element.add(Integer.valueOf(0xFFFFFFF7));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x73000000));
        forSaleTable.put(Integer.valueOf(0x00080017),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0006000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x11110000 is 286326784, 0xFFFF7000 is -36864 and 0xFFFFFF33 is -205. Indexes 4 to 7 are
        // all 0.
        element.add(Integer.valueOf(0x11110000));
        element.add(Integer.valueOf(0xFFFF7000));
        element.add(Integer.valueOf(0xFFFFFF33));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00120019),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00070014),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x07771133 is 125243699, 0x00CFFFFF is 13631487 and 0x003FFFFF is 4194303.
        element.add(Integer.valueOf(0x07771133));
        element.add(Integer.valueOf(0x00CFFFFF));
        element.add(Integer.valueOf(0x003FFFFF));
        element.add(Integer.valueOf(0x00000000));
        // 0x11110000 also appears in the list under key 0x00120019 above. The two lists are still
        // separate objects, so changing one leaves the other alone. 0xFFFFFF77 on the next line is
        // -137, just below the cached range.
        element.add(Integer.valueOf(0x11110000));
        element.add(Integer.valueOf(0xFFFFFF77));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0005000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00060011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000F000D),element);

        element = new ArrayList<>();
        // These four words are -16, -15, -8 and -13, all within the Integer cache; the last four
        // words are 0.
        element.add(Integer.valueOf(0xFFFFFFF0));
        element.add(Integer.valueOf(0xFFFFFFF1));
        element.add(Integer.valueOf(0xFFFFFFF8));
        element.add(Integer.valueOf(0xFFFFFFF3));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00070017),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0005000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00060014),element);

        element = new ArrayList<>();
        // 0x88888800 is -2004318208. Indexes 4 to 6 hold 7, 255 and 8, and 255 is the only one of
        // them outside the cache.
        element.add(Integer.valueOf(0x88888800));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000007));
        element.add(Integer.valueOf(0x000000FF));
        element.add(Integer.valueOf(0x00000008));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000F0010),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x13331000 is 322113536, 0xFFFFF302 is -3326 and 0xFFFFFFF1 is -15.
        element.add(Integer.valueOf(0x13331000));
        element.add(Integer.valueOf(0xFFFFF302));
        element.add(Integer.valueOf(0xFFFFFFF1));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x77733000 is 2004037632. It stays positive because the top bit is clear, even though
        // the literal looks large.
        element.add(Integer.valueOf(0x77733000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00050011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xFFB008CC is -5240628 and 0xE8000000 is -402653184. 0xEEEEFFFF at index 7 is
        // -286326785.
        element.add(Integer.valueOf(0xFFB008CC));
        element.add(Integer.valueOf(0xE8000000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xEEEEFFFF));
        forSaleTable.put(Integer.valueOf(0x000F0013),element);

        element = new ArrayList<>();
        // 0x31000000 is 822083584. 0xFFF70000 is -589824, 0xFFFC0000 is -262144 and 0xFFFF3100 is
        // -52992.
        element.add(Integer.valueOf(0x31000000));
        element.add(Integer.valueOf(0xFFF70000));
        element.add(Integer.valueOf(0xFFFC0000));
        element.add(Integer.valueOf(0xFFFF3100));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00060017),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Indexes 4 and 5 break the run of all-ones words: 0xFFFFFFF0 is -16 and 0xFFFFFFF1 is
        // -15.
        element.add(Integer.valueOf(0xFFFFFFF0));
        element.add(Integer.valueOf(0xFFFFFFF1));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0004000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x88880888 is -2004350840 and is the only non-zero word, at index 4.
        element.add(Integer.valueOf(0x88880888));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000D000A),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x33333377 is 858993527. 0x00000001 at index 5 is 1, and 0x777FFFFF at index 6 is
        // 2004877311.
        element.add(Integer.valueOf(0x33333377));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000001));
        element.add(Integer.valueOf(0x777FFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00050014),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Index 7, 0xF8000000, is -134217728; the seven words before it are -1.
        element.add(Integer.valueOf(0xF8000000));
        forSaleTable.put(Integer.valueOf(0x000E0010),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xFFFECEEC is -78100, 0xEC000000 is -335544320 and 0xFFF30D80 is -848512. 0xC8000000 at
        // index 6 is -939524096.
        element.add(Integer.valueOf(0xFFFECEEC));
        element.add(Integer.valueOf(0xEC000000));
        element.add(Integer.valueOf(0xFFF30D80));
        element.add(Integer.valueOf(0xFE806C80));
        element.add(Integer.valueOf(0xC8000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000F0016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E0013),element);

        element = new ArrayList<>();
        // 0x00CEFFFF is 13565951 and 0x00008880 is 34944. Index 3 is 1, which is inside the cache.
        element.add(Integer.valueOf(0x00CEFFFF));
        element.add(Integer.valueOf(0x00008880));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000001));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x88C80FFF));
        // 0x00001FFF is 8191, and 0x3777FFFF at index 7 is 930611199.
        element.add(Integer.valueOf(0x00001FFF));
        element.add(Integer.valueOf(0x3777FFFF));
        forSaleTable.put(Integer.valueOf(0x000C000A),element);

        element = new ArrayList<>();
        // 0xFFFFFF00 is -256 and 0xFFFFFFF7 is -9. Index 4 below is 0, and 0xFE200000 at index 5
        // is -31457280.
        element.add(Integer.valueOf(0xFFFFFF00));
        element.add(Integer.valueOf(0xFFFFFFF7));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFE200000));
        element.add(Integer.valueOf(0xF7333110));
        // The last word, 0xFFFFFB8C, is -1140.
        element.add(Integer.valueOf(0xFFFFFB8C));
        forSaleTable.put(Integer.valueOf(0x0003000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D0010),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xF3200000 is -216006656, 0xFF711000 is -9367552, 0xFFFFF000 is -4096 and 0xFFFF7310 is
        // -36080.
        element.add(Integer.valueOf(0xF3200000));
        element.add(Integer.valueOf(0xFF711000));
        element.add(Integer.valueOf(0xFFFFF000));
        element.add(Integer.valueOf(0xFFFF7310));
        forSaleTable.put(Integer.valueOf(0x000E0016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D0013),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x777F7000 is 2004840448, 0xFFFFF333 is -3277 and 0xFFF73988 is -575096.
        element.add(Integer.valueOf(0x777F7000));
        element.add(Integer.valueOf(0xFFFFF333));
        element.add(Integer.valueOf(0xFFF73988));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x0002000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xEFEFFFFF is -269484033 and 0x00EFFFFF is 15728639. All the other words in this entry
        // are -1.
        element.add(Integer.valueOf(0xEFEFFFFF));
        element.add(Integer.valueOf(0x00EFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B000A),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C0010),element);

        element = new ArrayList<>();
        // 0xFFFFFF00 is -256, 0xFFFFFD00 is -768 and 0xFFFFFB77 is -1161. 0x39000000 at index 7 is
        // 956301312.
        element.add(Integer.valueOf(0xFFFFFF00));
        element.add(Integer.valueOf(0xFFFFFD00));
        element.add(Integer.valueOf(0xFFFFFF00));
        element.add(Integer.valueOf(0xFFFFFB77));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x39000000));
        forSaleTable.put(Integer.valueOf(0x000D0016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C0013),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A000A),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B0010),element);

        element = new ArrayList<>();
        // 0xE8000000 is -402653184, 0x77300000 is 1999634432, 0xFFF00000 is -1048576 and
        // 0xFFF33100 is -839424.
        element.add(Integer.valueOf(0xE8000000));
        element.add(Integer.valueOf(0x77300000));
        element.add(Integer.valueOf(0xFFF00000));
        element.add(Integer.valueOf(0xFFF33100));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000C0016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B0013),element);

        element = new ArrayList<>();
        // 0x00000011 is 17, and the next word, 0x7FFFFFFF, is Integer.MAX_VALUE, 2147483647.
        // 0x137FFFFF at index 4 is 327155711.
        element.add(Integer.valueOf(0x00000011));
        element.add(Integer.valueOf(0x7FFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x137FFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0009000A),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A0010),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xFFFFFFEC is -20, 0xFFFEC000 is -81920, 0xFFFECC88 is -78712 and 0xC8000000 is
        // -939524096.
        element.add(Integer.valueOf(0xFFFFFFEC));
        element.add(Integer.valueOf(0xFFFEC000));
        element.add(Integer.valueOf(0xFFFECC88));
        element.add(Integer.valueOf(0xC8000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000B0016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0009000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A0013),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x0000000F is 15, 0x000000FF is 255 and 0x00013FFF is 81919. The value 81919 also
        // appears in the list under key 0x0002000C, in a separate list object.
        element.add(Integer.valueOf(0x0000000F));
        element.add(Integer.valueOf(0x000000FF));
        element.add(Integer.valueOf(0x00013FFF));
        forSaleTable.put(Integer.valueOf(0x0008000A),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00090010),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A0016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0008000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00090013),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00080010),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // The stored lists are ordinary mutable ArrayLists. Any code that later changes one
        // through the map changes what every other reader of that key sees, because the map holds
        // these objects, not copies of them.
        forSaleTable.put(Integer.valueOf(0x00090016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0007000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xEEEECC88 is -286339960, and 0x88888888 at index 5 is -2004318072.
        element.add(Integer.valueOf(0xEEEECC88));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x88888888));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00130018),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00080013),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00070010),element);

        element = new ArrayList<>();
        // 0x0CCFFFFF is 214958079, 0x0000FFFF is 65535, 0x0000EFFF is 61439 and 0x000008EC is
        // 2284.
        element.add(Integer.valueOf(0x0CCFFFFF));
        element.add(Integer.valueOf(0x0000FFFF));
        element.add(Integer.valueOf(0x0000EFFF));
        element.add(Integer.valueOf(0x000008EC));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xFFFFFECC is -308, and 0xC8880000 is -930611200.
        element.add(Integer.valueOf(0xFFFFFECC));
        element.add(Integer.valueOf(0xC8880000));
        forSaleTable.put(Integer.valueOf(0x0010000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00080016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0006000D),element);

        element = new ArrayList<>();
        // 0x77730001 is 2004025345, and 0x11100000 at index 4 is 286261248.
        element.add(Integer.valueOf(0x77730001));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x11100000));
        // 0xFF337FF1 is -13402127.
        element.add(Integer.valueOf(0xFF337FF1));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00120018),element);

        element = new ArrayList<>();
        // 0xFE000000 is -33554432 and is the only non-zero word in this entry.
        element.add(Integer.valueOf(0xFE000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x0010000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00070013),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00060010),element);

        element = new ArrayList<>();
        // 0xEEFFFFFF is -285212673, 0x08FFFFFF is 150994943 and 0x03FFFFFF is 67108863.
        element.add(Integer.valueOf(0xEEFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x08FFFFFF));
        element.add(Integer.valueOf(0x03FFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000F000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00070016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x08888880 is 143165568 and stands alone at index 4.
        element.add(Integer.valueOf(0x08888880));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00100012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Each key gets its own ArrayList, even when its contents exactly match another key's
        // list, as with this all -1 entry. equals between two such lists is true, while == is
        // false.
        forSaleTable.put(Integer.valueOf(0x0005000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00060013),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xFEEFFFEC is -17825812, 0xF7300000 is -147849216, 0xFFFFEEE0 is -4384 and 0xCC800000 is
        // -864026624.
        element.add(Integer.valueOf(0xFEEFFFEC));
        element.add(Integer.valueOf(0xF7300000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFEEE0));
        element.add(Integer.valueOf(0xCC800000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000F000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xFFFECCEC is -78612, 0x88000000 is -2013265920, 0xFFFEEECC is -69940 and 0xFEA00000 is
        // -23068672. 0x80000000 at index 6 is Integer.MIN_VALUE.
        element.add(Integer.valueOf(0xFFFECCEC));
        element.add(Integer.valueOf(0x88000000));
        element.add(Integer.valueOf(0xFFFEEECC));
        element.add(Integer.valueOf(0xFEA00000));
        element.add(Integer.valueOf(0x80000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00100015),element);

        element = new ArrayList<>();
        // 0xFFFFFFF7 is -9. 0x73331000 at index 4 is 1932726272, and 0xFFFFF731 at index 5 is
        // -2255.
        element.add(Integer.valueOf(0xFFFFFFF7));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x73331000));
        element.add(Integer.valueOf(0xFFFFF731));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00050010),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Only index 4 differs from -1: 0xFFFFFFF3 is -13.
        element.add(Integer.valueOf(0xFFFFFFF3));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00060016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xCCFFFFFF is -855638017 and 0x000888CE is 559310.
        element.add(Integer.valueOf(0xCCFFFFFF));
        element.add(Integer.valueOf(0x000888CE));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000F0012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0004000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x00000011 is 17, and 0x11113333 at index 6 is 286339891.
        element.add(Integer.valueOf(0x00000011));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x11113333));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00050013),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000F0015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x00001000 is 4096, 0x0000CE00 is 52736 and 0xFFF31100 is -847616.
        element.add(Integer.valueOf(0x00001000));
        element.add(Integer.valueOf(0x0000CE00));
        element.add(Integer.valueOf(0xFFF31100));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00040010),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D000C),element);

        element = new ArrayList<>();
        // 0x7FFF7600 is 2147448320, just below Integer.MAX_VALUE, and 0xFFFFFF77 is -137.
        element.add(Integer.valueOf(0x7FFF7600));
        element.add(Integer.valueOf(0xFFFFFF77));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0x00100000 is 1048576, 0xFFFF1000 is -61440, 0xFFFFF100 is -3840 and 0xFFFFFF70 is -144.
        element.add(Integer.valueOf(0x00100000));
        element.add(Integer.valueOf(0xFFFF1000));
        element.add(Integer.valueOf(0xFFFFF100));
        element.add(Integer.valueOf(0xFFFFFF70));
        forSaleTable.put(Integer.valueOf(0x00050016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E0012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Integer.hashCode returns the int value, so this key's hash code is 0x0003000D, which is
        // 196621. It differs from the first key in the method, 196623, only in its low bits.
        forSaleTable.put(Integer.valueOf(0x0003000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E0015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x07731000 is 124981248 and stands alone at index 3.
        element.add(Integer.valueOf(0x07731000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00040016),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D0012),element);

        element = new ArrayList<>();
        // 0xFFFFFFF3 is -13. 0x330FF710 at index 4 is 856684304, and 0xF17FFFFF at index 5 is
        // -243269633.
        element.add(Integer.valueOf(0xFFFFFFF3));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x330FF710));
        element.add(Integer.valueOf(0xF17FFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0002000D),element);

        element = new ArrayList<>();
        // 0x000000CE is 206, above the cached range, so the two 206 words at indexes 0 and 6 are
        // not guaranteed to be the same object. 0x000089FF is 35327.
        element.add(Integer.valueOf(0x000000CE));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x000089FF));
        element.add(Integer.valueOf(0x000000CE));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000B0009),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D0015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C0012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0xF3111000 is -216985600 and 0xFFFFF000 is -4096. 0x000FF000 at index 7 is 1044480.
        element.add(Integer.valueOf(0xF3111000));
        element.add(Integer.valueOf(0xFFFFF000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x000FF000));
        forSaleTable.put(Integer.valueOf(0x0001000D),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0x08888CEF is 143166703 and 0x00000017 is 23.
        element.add(Integer.valueOf(0x08888CEF));
        element.add(Integer.valueOf(0x00000017));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A0009),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000C0015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B0012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x00137737 is 1275703 and 0x17FFFFFF is 402653183. 0x77777777 at index 5 is 2004318071.
        element.add(Integer.valueOf(0x00137737));
        element.add(Integer.valueOf(0x17FFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x77777777));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00090009),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000B0015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0009000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A0012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0009000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000A0015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // The method never reads or removes keys. Entries under keys not named here survive the
        // call unchanged, and the map's earlier contents do not affect what is written.
        forSaleTable.put(Integer.valueOf(0x0008000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00090012),element);

        element = new ArrayList<>();
        // 0x30000000 is 805306368, 0xFF000000 is -16777216 and 0x88000000 is -2013265920. Indexes
        // 3 to 7 are 0.
        element.add(Integer.valueOf(0x30000000));
        element.add(Integer.valueOf(0xFF000000));
        element.add(Integer.valueOf(0x88000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000A0018),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0008000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00090015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0007000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0x00008CCC is 36044, and 0xCCCCEEEE at index 5 is -858984722.
        element.add(Integer.valueOf(0x00008CCC));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xCCCCEEEE));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00130017),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00080012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x72000000 is 1912602624, and 0x80000000 is Integer.MIN_VALUE.
        element.add(Integer.valueOf(0x72000000));
        element.add(Integer.valueOf(0x80000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x00090018),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0007000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00080015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0006000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x000017FF is 6143, 0x0011FFFF is 1179647 and 0x0FFFFFFF is 268435455. 0x11137733 at
        // index 4 is 286488371.
        element.add(Integer.valueOf(0x000017FF));
        element.add(Integer.valueOf(0x0011FFFF));
        element.add(Integer.valueOf(0x0FFFFFFF));
        element.add(Integer.valueOf(0x11137733));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00120017),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // A second call leaves the map with the same contents, because each put swaps in an equal
        // new list. Any reference a caller kept to an old list no longer matches what the map
        // holds.
        forSaleTable.put(Integer.valueOf(0x00070012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0x8CCC8888 is -1932752760, and 0x8808CC88 at index 5 is -2012689272.
        element.add(Integer.valueOf(0x8CCC8888));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x8808CC88));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x0010000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x000088CE is 35022 and stands alone at index 4.
        element.add(Integer.valueOf(0x000088CE));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        forSaleTable.put(Integer.valueOf(0x000F000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0006000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00070015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x33333333 is 858993459, and 0x000001FF at index 4 is 511.
        element.add(Integer.valueOf(0x33333333));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x000001FF));
        // 0x77000EEF is 1996492527, and 0xBB33333F on the next line is -1154272449.
        element.add(Integer.valueOf(0x77000EEF));
        element.add(Integer.valueOf(0xBB33333F));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0005000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00060012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000F000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0x00EEFFFF is 15663103, 0x0000CFFF is 53247, 0x0001FFFF is 131071 and 0x00088CCC is
        // 560332.
        element.add(Integer.valueOf(0x00EEFFFF));
        element.add(Integer.valueOf(0x0000CFFF));
        element.add(Integer.valueOf(0x0001FFFF));
        element.add(Integer.valueOf(0x00088CCC));
        forSaleTable.put(Integer.valueOf(0x00100014),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0005000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0xEFFFFFFF is -268435457, 0x09FFFFFF is 167772159, 0x0FFFFFFF is 268435455 and
        // 0x0CEFFFFF is 217055231.
        element.add(Integer.valueOf(0xEFFFFFFF));
        element.add(Integer.valueOf(0x09FFFFFF));
        element.add(Integer.valueOf(0x0FFFFFFF));
        element.add(Integer.valueOf(0x0CEFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E000B),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00060015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0x8CCCCCEF is -1932735249, and 0xEEEEECC0 at index 7 is -286331712.
        element.add(Integer.valueOf(0x8CCCCCEF));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xEEEEECC0));
        forSaleTable.put(Integer.valueOf(0x000F0011),element);

        element = new ArrayList<>();
        // 0x00000008 is 8. 0xEEEEEFFF at index 4 is -286330881, and the three words after it are
        // 2248, 1791 and 3295.
        element.add(Integer.valueOf(0x00000008));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xEEEEEFFF));
        element.add(Integer.valueOf(0x000008C8));
        element.add(Integer.valueOf(0x000006FF));
        element.add(Integer.valueOf(0x00000CDF));
        forSaleTable.put(Integer.valueOf(0x0004000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        // 0xFFF77777 is -559241, and 0x7777777F at index 7 is 2004318079.
        element.add(Integer.valueOf(0xFFF77777));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x7777777F));
        forSaleTable.put(Integer.valueOf(0x00050012),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0xCC88CCCE is -863449906, and 0xEEFFFFFF at index 7 is -285212673.
        element.add(Integer.valueOf(0xCC88CCCE));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xEEFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000F0014),element);

        element = new ArrayList<>();
        // 0x8AFFFFFF is -1962934273, 0x008CFFFF is 9240575 and 0x00008CEF is 36079. 0x3FFFFFFF at
        // index 7 is 1073741823.
        element.add(Integer.valueOf(0x8AFFFFFF));
        element.add(Integer.valueOf(0x008CFFFF));
        element.add(Integer.valueOf(0x00008CEF));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x3FFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D000B),element);

        element = new ArrayList<>();
        // 0x00880000 is 8912896 and 0xFFFFFF71 is -143. 0x11177770 at index 6 is 286750576.
        element.add(Integer.valueOf(0x00880000));
        element.add(Integer.valueOf(0xD7733111));
        element.add(Integer.valueOf(0xFFFFFF71));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x00000000));
        element.add(Integer.valueOf(0x11177770));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x0004000F),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x11133337 is 286470967. 0x00000133 at index 4 is 307, and 0x777FFFFF is 2004877311.
        element.add(Integer.valueOf(0x11133337));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0x00000133));
        element.add(Integer.valueOf(0x777FFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x00050015),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // Only index 3 breaks the run of -1: 0x7FFFFFFF is Integer.MAX_VALUE.
        element.add(Integer.valueOf(0x7FFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000E0011),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0x00000000));
        // 0x00000011 is 17, 0x000000CC is 204 and 0x0000007F is 127. 0x00EFFFFF at index 4 is
        // 15728639.
        element.add(Integer.valueOf(0x00000011));
        element.add(Integer.valueOf(0x000000CC));
        element.add(Integer.valueOf(0x0000007F));
        element.add(Integer.valueOf(0x00EFFFFF));
        element.add(Integer.valueOf(0x777FFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // 0x0003000C is 196620. It sits next to key 0x0003000F from the first block, but as a
        // different int it gets its own entry.
        forSaleTable.put(Integer.valueOf(0x0003000C),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        forSaleTable.put(Integer.valueOf(0x000D000E),element);

        element = new ArrayList<>();
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        element.add(Integer.valueOf(0xFFFFFFFF));
        // This is the last put: 0x000E0014 is 917524. When the method returns, the caller's map
        // holds every key written here, and for any key written more than once it holds the list
        // from the final put.
        forSaleTable.put(Integer.valueOf(0x000E0014),element);

    }

}
