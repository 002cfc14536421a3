package com.elranex.common.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class ExternalizableUtilTest {

    @Test
    void externalizedStringsAndArraysReadBack() throws Exception {
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 30000; i++)
            big.append("\u00e9x");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
            ExternalizableUtil.writeString(out, null, false);
            ExternalizableUtil.writeString(out, "job-1", false);
            ExternalizableUtil.writeString(out, big.toString(), true);
            ExternalizableUtil.writeStringArray(out, new String[] { "a", null }, false);
            ExternalizableUtil.writeIntArray(out, null);
            ExternalizableUtil.writeLongArray(out, new long[] { 1L, Long.MIN_VALUE });
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            assertNull(ExternalizableUtil.readString(in, false, true));
            String s = ExternalizableUtil.readString(in, false, true);
            assertEquals("job-1", s);
            assertTrue(s == com.elranex.common.utils.StringMgr.getString(new String("job-1")));
            assertEquals(big.toString(), ExternalizableUtil.readString(in, true, false));
            assertArrayEquals(new String[] { "a", null }, ExternalizableUtil.readStringArray(in, false, false));
            assertNull(ExternalizableUtil.readIntArray(in));
            assertArrayEquals(new long[] { 1L, Long.MIN_VALUE }, ExternalizableUtil.readLongArray(in));
        }
    }
}
