package com.elranex.common.io;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A data file of parameter values: a tab-separated header line with the
 * parameter names, then one tab-separated line with their values.
 */
public class ParametersDataFile {

    private static final transient Class CLASS = ParametersDataFile.class;

    private final File file;
    private List parametersToWrite = null;

    /**
     * @param file the file to write.
     */
    public ParametersDataFile(File file) {
        this.file = file;
    }

    /**
     * Selects the parameters to write, by name. Without a selection (or
     * with null) every parameter is written.
     */
    public void setParametersToWrite(List names) {
        parametersToWrite = names;
    }

    /**
     * Writes the file.
     *
     * @param params the parameters: Variables, whose names and values are
     * written (the value of a scalar, the text form of any other), or
     * Values and other objects, which are named after their position in the
     * name list.
     * @throws SDKException if a value cannot be read or the file cannot be
     * written.
     */
    public void write(List params) throws SDKException {
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        try {
            for (int i = 0; i < params.size(); i++) {
                Object p = params.get(i);
                String name;
                String value;
                if (p instanceof Variable) {
                    name = ((Variable) p).getName();
                    if (p instanceof ScalarVariable)
                        value = ((ScalarVariable) p).getValueObj().getAsString();
                    else
                        value = String.valueOf(p);
                } else {
                    name = (parametersToWrite != null && i < parametersToWrite.size()
                            ? String.valueOf(parametersToWrite.get(i)) : "Parameter" + (i + 1));
                    value = (p instanceof Value ? ((Value) p).getAsString() : String.valueOf(p));
                }
                if (parametersToWrite == null || parametersToWrite.contains(name)) {
                    names.add(name);
                    values.add(value);
                }
            }
        } catch (Exception e) {
            throw new SDKException(e, new IString(CLASS, -1, "Cannot read the parameter values to export."));
        }

        try (PrintWriter pw = new PrintWriter(file, Charset.defaultCharset().name())) {
            pw.println(String.join("\t", names));
            pw.println(String.join("\t", values));
            if (pw.checkError())
                throw new IOException(file.getPath());
        } catch (IOException e) {
            throw new SDKException(e, new IString(CLASS, -1, "Cannot write the parameters data file {0}", file.getPath()));
        }
    }
}
