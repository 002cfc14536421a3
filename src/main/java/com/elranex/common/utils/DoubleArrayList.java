package com.elranex.common.utils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of double values without boxing.
 */
public class DoubleArrayList implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    private double[] data;
    private int size = 0;

    public DoubleArrayList() {
        this(10);
    }

    /**
     * @param initialCapacity the number of values the list holds before it grows.
     */
    public DoubleArrayList(int initialCapacity) {
        data = new double[Math.max(1, initialCapacity)];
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
    public void add(double value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /**
     * Appends all values of the array.
     */
    public void add(double[] values) {
        ensureCapacity(size + values.length);
        System.arraycopy(values, 0, data, size, values.length);
        size += values.length;
    }

    /**
     * Appends all values of the array; a null element is appended as NaN.
     */
    public void add(Double[] values) {
        ensureCapacity(size + values.length);
        for (int i = 0; i < values.length; i++)
            data[size++] = (values[i] == null ? Double.NaN : values[i].doubleValue());
    }

    /**
     * Appends all values of the array, as doubles.
     */
    public void add(int[] values) {
        ensureCapacity(size + values.length);
        for (int i = 0; i < values.length; i++)
            data[size++] = values[i];
    }

    public double get(int index) {
        check(index);
        return data[index];
    }

    public void set(int index, double value) {
        check(index);
        data[index] = value;
    }

    /**
     * Removes the value at the index; later values move down by one.
     *
     * @return the removed value.
     */
    public double remove(int index) {
        check(index);
        double old = data[index];
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    /**
     * @return the index of the first occurrence of the value, or -1.
     */
    public int indexOf(double value) {
        for (int i = 0; i < size; i++) {
            if (Double.compare(data[i], value) == 0)
                return i;
        }
        return -1;
    }

    public boolean contains(double value) {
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
    public double[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /**
     * @return an independent copy of this list.
     */
    public Object clone() {
        try {
            DoubleArrayList c = (DoubleArrayList) super.clone();
            c.data = Arrays.copyOf(data, Math.max(1, size));
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof DoubleArrayList))
            return false;
        DoubleArrayList other = (DoubleArrayList) o;
        return Arrays.equals(toArray(), other.toArray());
    }

    public int hashCode() {
        return Arrays.hashCode(toArray());
    }

    public String toString() {
        return Arrays.toString(toArray());
    }
}
