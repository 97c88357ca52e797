package nl.teltevex.topogps.tools.functional;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.ToDoubleFunction;

// ArrayList with functional helpers. getFirst/getLast return null when the list is empty.
public class FList<T> extends ArrayList<T> {

    /**
     * Lets callers name a mapper type under FList; it adds nothing to Mapper.
     */
    public interface MapperInterface<I, O> extends Mapper<I, O> {
    }

    public FList() {
        super();
    }

    public FList(int capacity) {
        super(capacity);
    }

    public FList(Collection<? extends T> collection) {
        super(collection);
    }

    // ---- Access

    public T getFirst() {
        // A null element at index 0 also gives null, so a null result does not tell an empty list
        // apart.
        return isEmpty() ? null : get(0);
    }

    public T getLast() {
        return isEmpty() ? null : get(size() - 1);
    }

    // Null when index is out of range.
    public T getSafe(int index) {
        return (index >= 0 && index < size()) ? get(index) : null;
    }

    public T removeLast() {
        return isEmpty() ? null : remove(size() - 1);
    }

    /**
     * Returns size(), so every element, nulls included, is counted.
     */
    public int getCoreCount() {
        return size();
    }

    // ---- Changing

    public boolean addIfNotNull(T element) {
        // Returns false for null without adding anything; otherwise ArrayList.add always returns
        // true.
        return element != null && add(element);
    }

    public void moveToFrontIfExists(T element) {
        // Removes only the first equal element and then inserts it at index 0; nothing happens
        // when the element is absent.
        if (remove(element)) add(0, element);
    }

    // Sorts in place and returns this list.
    public FList<T> fsort(Comparator<T> comparator) {
        sort(comparator);
        return this;
    }

    // ---- Copies and transforms

    public FList<T> shallowCopy() {
        // The new list holds the same element objects, so a change to one element shows in both
        // lists.
        return new FList<>(this);
    }

    public FList<T> reversedShallowCopy() {
        FList<T> copy = shallowCopy();
        Collections.reverse(copy);
        return copy;
    }

    public <R> FList<R> map(Mapper<? super T, ? extends R> mapper) {
        FList<R> result = new FList<>(size());
        // Null results are kept, so the result always has this list's size.
        for (T element : this) result.add(mapper.map(element));
        return result;
    }

    // Maps each element and drops the null results.
    public <R> FList<R> compactMap(Mapper<? super T, ? extends R> mapper) {
        FList<R> result = new FList<>(size());
        for (T element : this) result.addIfNotNull(mapper.map(element));
        return result;
    }

    public FList<T> filter(Predicate<? super T> predicate) {
        FList<T> result = new FList<>();
        for (T element : this) {
            if (predicate.test(element)) result.add(element);
        }
        return result;
    }

    // The elements' strings joined by separator.
    public String collapse(String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) builder.append(separator);
            // StringBuilder.append writes null elements as 'null', and an empty list gives ''.
            builder.append(get(i));
        }
        return builder.toString();
    }

    // ---- Extremes (callers check for emptiness first; an empty list gives +/- infinity)

    public double minimizeDouble(ToDoubleFunction<? super T> function) {
        double min = Double.POSITIVE_INFINITY;
        // Each element's value is computed once, and a NaN value makes Math.min return NaN for the
        // rest of the scan.
        for (T element : this) min = Math.min(min, function.applyAsDouble(element));
        return min;
    }

    public double maximizeDouble(ToDoubleFunction<? super T> function) {
        double max = Double.NEGATIVE_INFINITY;
        for (T element : this) max = Math.max(max, function.applyAsDouble(element));
        return max;
    }

    // The smallest value with its element; null when the list is empty.
    public Pair<Double, T> minimizeDoubleWithElement(ToDoubleFunction<? super T> function) {
        Pair<Double, T> best = null;
        for (T element : this) {
            double value = function.applyAsDouble(element);
            // The strict < keeps the first of several equal smallest values: for values [3, 1, 1],
            // the element at index 1 is returned.
            if (best == null || value < best.first) best = new Pair<>(value, element);
        }
        return best;
    }
}
