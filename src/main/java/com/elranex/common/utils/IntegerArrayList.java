package com.elranex.common.utils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of int values without boxing.
 */
public class IntegerArrayList implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    private int[] data;
    private int size = 0;

    public IntegerArrayList() {
        this(10);
    }

    /**
     * @param initialCapacity the number of values the list holds before it grows.
     */
    public IntegerArrayList(int initialCapacity) {
        data = new int[Math.max(1, initialCapacity)];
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
    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    public int get(int index) {
        check(index);
        return data[index];
    }

    public void set(int index, int value) {
        check(index);
        data[index] = value;
    }

    /**
     * Removes the value at the index; later values move down by one.
     *
     * @return the removed value.
     */
    public int remove(int index) {
        check(index);
        int old = data[index];
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    /**
     * @return the index of the first occurrence of the value, or -1.
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value)
                return i;
        }
        return -1;
    }

    public boolean contains(int value) {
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
    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /**
     * @return an independent copy of this list.
     */
    public Object clone() {
        try {
            IntegerArrayList c = (IntegerArrayList) super.clone();
            c.data = Arrays.copyOf(data, Math.max(1, size));
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof IntegerArrayList))
            return false;
        IntegerArrayList other = (IntegerArrayList) o;
        return Arrays.equals(toArray(), other.toArray());
    }

    public int hashCode() {
        return Arrays.hashCode(toArray());
    }

    public String toString() {
        return Arrays.toString(toArray());
    }
}
