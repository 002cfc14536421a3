package com.elranex.common.model;

import java.util.NoSuchElementException;

/**
 * Iterates the indexes of the elements of an array slice in row-major order. A slice index of -1
 * stands for a whole dimension; dimensions beyond the slice indexes given are whole too, and no
 * slice indexes at all means the whole array.
 */
public class ArraySliceIterator
{
    private final int[] dims;
    private final int[] fixed;
    private int[] next;

    public ArraySliceIterator(int[] dims, int[] sliceIndexes)
    {
        this.dims = dims == null ? new int[0] : dims.clone();
        this.fixed = new int[this.dims.length];
        for (int i = 0; i < this.dims.length; i++)
            fixed[i] = sliceIndexes != null && i < sliceIndexes.length ? sliceIndexes[i] : -1;
        next = new int[this.dims.length];
        for (int i = 0; i < this.dims.length; i++)
        {
            next[i] = fixed[i] >= 0 ? fixed[i] : 0;
            if (next[i] >= this.dims[i])
                next = null;
            if (next == null)
                break;
        }
        if (this.dims.length == 0)
            next = null;
    }

    public boolean hasNext()
    {
        return next != null;
    }

    /**
     * Returns the indexes of the next element of the slice.
     */
    public int[] nextIndex()
    {
        if (next == null)
            throw new NoSuchElementException();
        int[] result = next.clone();
        advance();
        return result;
    }

    private void advance()
    {
        for (int d = dims.length - 1; d >= 0; d--)
        {
            if (fixed[d] >= 0)
                continue;
            next[d]++;
            if (next[d] < dims[d])
                return;
            next[d] = 0;
        }
        next = null;
    }
}
