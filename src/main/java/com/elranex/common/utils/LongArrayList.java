package com.elranex.common.utils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of long values without boxing.
 */
public class LongArrayList implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    private long[] data;
    private int size = 0;

    public LongArrayList() {
        this(10);
    }

    /**
     * @param initialCapacity the number of values the list holds before it grows.
     */
    public LongArrayList(int initialCapacity) {
        data = new long[Math.max(1, initialCapacity)];
    }

    private void ensureCapacity(int n) {
        if (n > data.length)
            data = Arrays.copyOf(data, Math.max(n, data.length * 2));
    }

    private void check(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
    }

    /**
     * Appends the value.
     */
    public void add(long value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    public long get(int index) {
        check(index);
        return data[index];
    }

    public void set(int index, long value) {
        check(index);
        data[index] = value;
    }

    /**
     * Removes the value at the index; later values move down by one.
     *
     * @return the removed value.
     */
    public long remove(int index) {
        check(index);
        long old = data[index];
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    /**
     * @return the index of the first occurrence of the value, or -1.
     */
    public int indexOf(long value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value)
                return i;
        }
        return -1;
    }

    public boolean contains(long value) {
        return indexOf(value) >= 0;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        size = 0;
    }

    /**
     * @return a new array with the values in order.
     */
    public long[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /**
     * @return an independent copy of this list.
     */
    public Object clone() {
        try {
            LongArrayList c = (LongArrayList) super.clone();
            c.data = Arrays.copyOf(data, Math.max(1, size));
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof LongArrayList))
            return false;
        LongArrayList other = (LongArrayList) o;
        return Arrays.equals(toArray(), other.toArray());
    }

    public int hashCode() {
        return Arrays.hashCode(toArray());
    }

    public String toString() {
        return Arrays.toString(toArray());
    }
}
