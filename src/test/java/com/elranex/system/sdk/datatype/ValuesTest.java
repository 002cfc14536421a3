/*
 * Exercises the system value types, the range and discrete limits, and file values with their data
 * handlers. The checks cover parsing, change events, store/restore round trips, limit syntax and
 * verification, and moving file content between inline storage and disk. A standalone logon runs
 * once first, since several objects are created through metamodel lookup.
 */
package com.elranex.system.sdk.datatype;

import static org.junit.jupiter.api.Assertions.*;

import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.DataHandler;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarInvalidValueException;
import com.elranex.sdk.vars.VarLimitsViolatedException;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.limit.DiscreteLimit;
import com.elranex.system.sdk.limit.RangeLimit;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The system data types, limits and data handlers.
 */
class ValuesTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // Needed before MetaModelManager lookups in the tests below.
        Logon.initStandalone();
    }

    @Test
    void scalarValuesParseConvertAndReportChanges() throws Exception
    {
        IntegerValue i = new IntegerValue();
        // A whole-number string such as "4.0" is accepted as integer 4, while "3.5" on the next
        // line is rejected as invalid.
        i.setValue("4.0");
        assertEquals(4, i.getAsInt());
        assertThrows(VarInvalidValueException.class, () -> i.setValue("3.5"));
        assertThrows(VarInvalidValueException.class, () -> new BoolValue().setValue("maybe"));
        RealValue r = new RealValue();
        List<Value> old = new ArrayList<Value>();
        r.addValueChangeListener(e -> old.add(e.getOldValue()));
        // Setting from the IntegerValue changes 0.0 to 4.0 and fires one event; setting 4.0 again
        // changes nothing, so the listener records only the old value 0.0.
        r.setValue((Object)i);
        r.setValue(4.0);
        assertEquals(1, old.size());
        assertEquals(0.0, old.get(0).getAsReal(), 0.0);
        RealValue copy = new RealValue();
        // A store/restore round trip at the latest version must give a value equal to the
        // original.
        copy.restore(Version.LATEST, r.store());
        assertEquals(r, copy);
        assertTrue(new StringValue("12").isNumericallyRepresentable());
        // "2" is compared numerically with 10.0 and comes out smaller, whereas a
        // character-by-character comparison would put "2" after "10".
        assertTrue(new StringValue("2").compareTo(new RealValue(10.0)) < 0);
    }

    @Test
    void rangeAndDiscreteLimits() throws Exception
    {
        // Created through its metamodel, so it already carries one; the copy made below needs
        // setMetaModel before restore.
        RangeLimit range = (RangeLimit)MetaModelManager.instance().lookupMetaModel(EsiTypes.RANGE_LIMIT)
            .getRuntimeClassInstance(Limit.class);
        range.setValueType(EsiTypes.REAL);
        // The parenthesis excludes 0 and the bracket includes 10, so 10.0 passes and 0.0 fails.
        range.setValue("(0, 10]");
        range.verify(new RealValue(10.0));
        assertThrows(VarLimitsViolatedException.class, () -> range.verify(new RealValue(0.0)));
        RangeLimit back = new RangeLimit();
        back.setMetaModel(range.getMetaModel());
        back.restore(Version.LATEST, range.store());
        // The restored limit prints in inequality form with real-formatted bounds; an integer 11
        // then fails as above 10.
        assertEquals("0.0 < x <= 10.0", back.getAsString());
        assertThrows(VarLimitsViolatedException.class, () -> back.verify(new IntegerValue(11)));
        // The reversed form written with the greater-or-equal sign normalizes to the same text as
        // "(0, 10]".
        back.setValue("10 \u2265 x > 0");
        assertEquals("0.0 < x <= 10.0", back.getAsString());
        back.setValue("x < 5");
        assertEquals("x < 5.0", back.getAsString());
        // "1 < 2" names no variable x, so it is rejected as an invalid limit.
        assertThrows(VarInvalidValueException.class, () -> back.setValue("1 < 2"));

        DiscreteLimit d = new DiscreteLimit();
        // Only 1.0 and 2.5 are allowed: integer 1 matches 1.0, while 2.0 matches neither.
        d.setAllowedValues(new double[] { 1.0, 2.5 });
        d.verify(new IntegerValue(1));
        assertThrows(VarLimitsViolatedException.class, () -> d.verify(new RealValue(2.0)));
    }

    @Test
    void fileValuesInlineAndOnDisk(@TempDir Path dir) throws Exception
    {
        File in = dir.resolve("in.txt").toFile();
        Files.writeString(in.toPath(), "hello");
        FileValue f = (FileValue)MetaModelManager.instance().lookupMetaModel(EsiTypes.FILE).getRuntimeClassInstance(Value.class);
        f.setValue(in.getPath());
        // Setting a file value from a path selects the inline handler; the test then deletes the
        // source and still reads "hello" after a store/restore, so the content travels inside the
        // stored value.
        assertEquals(EsiTypes.INLINE_HANDLER, f.getHandlerType().getName());
        in.delete();
        FileValue restored = new FileValue();
        restored.restore(Version.LATEST, f.store());
        try (InputStream is = restored.getHandler().getInputStream()) {
            assertEquals("hello", new String(is.readAllBytes()));
        }
        // The original path is still reported as the raw file name, even though the file no longer
        // exists.
        assertEquals(in.getPath(), restored.getRawFileName());

        File out = dir.resolve("sub/out.txt").toFile();
        // Switching to the file handler writes to sub/out.txt; the sub directory does not exist
        // beforehand, yet the write is expected to succeed.
        restored.setHandlerType(EsiTypes.FILE_HANDLER);
        DataHandler h = restored.getHandler();
        h.setResourceName(out.getPath());
        try (OutputStream os = h.getOutputStream()) {
            os.write("written".getBytes());
        }
        assertEquals("written", Files.readString(out.toPath()));
        // "written" is 7 bytes long, and the local file must be that same output path.
        assertEquals(7, h.getFileSize());
        assertEquals(out, restored.getLocalFile());
    }
}
