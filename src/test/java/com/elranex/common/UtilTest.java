package com.elranex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.encode.EncodingException;
import com.elranex.common.encode.Encrypt;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void licenceFeaturesAreRefused() throws Exception {
        assertFalse(Util.isObtained("doe.technique"));
        LicenseException e = assertThrows(LicenseException.class, () -> Util.open("doe.technique"));
        assertTrue(e.getMessage().contains("doe.technique"), e.getMessage());
    }

    @Test
    void tagsNamesAndFilters() throws Exception {
        String cfg = "<origFname>a.txt</origFname><SigEnc>42</SigEnc>";
        assertEquals("a.txt", Util.getTag("<origFname>", "</origFname>", cfg));
        assertEquals("42", Util.getTag("<SigEnc>", "</SigEnc>", cfg));
        assertNull(Util.getTag("<x>", "</x>", cfg));

        assertEquals(1, Util.invalidNameCharIndex("a.b"));
        assertEquals(-1, Util.invalidNameCharIndex("a_b(1)"));
        assertTrue(Util.fileNameHasAnyExtension("RUN.TXT", new String[] { "csv", "txt" }));
        assertFalse(Util.fileNameHasAnyExtension("RUNTXT", new String[] { "txt" }));

        Util.FileExtFilter f = new Util.FileExtFilter("pub", "update", Util.FileExtFilter.MatchingMode.INCLUDE);
        assertTrue(f.accept(null, "update9.pub"));
        assertFalse(f.accept(null, "full.pub"));
        assertFalse(f.accept(null, "update9.pub.bak"));
        f = new Util.FileExtFilter("pub", "update", Util.FileExtFilter.MatchingMode.EXCLUDE);
        assertTrue(f.accept(null, "full.pub"));
    }

    @Test
    void encodedPasswordsDecode() throws Exception {
        String enc = Encrypt.encode("p\u00e4ss word");
        assertFalse(enc.contains("ss word"));
        assertEquals("p\u00e4ss word", Encrypt.decode(enc));
        assertThrows(EncodingException.class, () -> Encrypt.decode("not base64 !"));
    }
}
