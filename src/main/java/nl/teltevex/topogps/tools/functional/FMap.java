package nl.teltevex.topogps.tools.functional;

import java.util.LinkedHashMap;

// Insertion-ordered hash map.
public class FMap<K, V> extends LinkedHashMap<K, V> {
}
