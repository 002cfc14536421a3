package com.elranex.sdk.approximation;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.common.utils.CRCUtil;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.DataHandler;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base for approximations built from sample points, which are read from a column data file or a
 * coefficients file, or produced by running a DOE.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique {
    private static final transient Class CLASS = SamplingApproximationTechnique.class;

    protected int nPoints = 0;

    protected int nIn = 0;

    protected int nOut = 0;

    protected AssocList inputParms = null;

    protected AssocList outputParms = null;

    protected DOETechnique runTimeDoeTechnique = null;

    protected DOETechnique runTimeDoeTechniqueError = null;

    /**
     * Tags stored in pMap[i][0] to mark a data column as an input or an output.
     */
    private static int INPUT_PARM = 101;

    private static int OUTPUT_PARM = 102;

    /**
     * Name or path of the data file last opened, used in error messages.
     */
    private String fileName = "";

    private int currentProgress = 0;

    protected String localDataFileName;

    /**
     * Read sampling points from a data file
     *
     * @param sampleIn          a list of input sample points. Input sample points will be added to this list.
     *                          Each sample point is an array of doubles (one double value per input).
     * @param sampleOut         a list of output sample points. Output sample points will be added to this list.
     *                          Each sample point is an array of doubles (one double value per output).
     * @param isTime            whether a coefficients data file is also copied to a local temporary file
     * @param currProgress      current progress (0-100)
     * @param progress          progress at the end of processing this method
     * @return last progress
     * @throws com.elranex.sdk.exception.SDKException
     */
    protected int readDatafilePoints(ApproxEnv env, VariableCollection varColl, String fileTag, String fileNameTag,
        List sampleIn, List sampleOut, int currProgress, int progress, boolean createFileSizeCRC, boolean isTime)
            throws SDKException, RtException {
        double range = progress - currProgress;
        InputStream inStream = null;
        File of = null;
        DataHandler fileHandler = null;
        double fileSize = 0;
        int currentProgress = 0;
        try {
            env.setProgress(-1, ResMgr.getMessage(CLASS, 28603, "Reading sampling points from data file"));

            // Open input file
            String dataFileName = runtimeEnv.getScalarPropertyByTag(fileTag).getValueObj().getAsString();
            int sourceType = (int) runtimeEnv.getScalarPropertyByTag(fileNameTag).getValueObj().getAsInt();
            ScalarVariable dataFileVar = null;
            // When sourceType is 2, the configured value names a file parameter of the component
            // in varColl. Otherwise it names a runtime property.
            if (sourceType == 2) {
                try {
                    dataFileVar = varColl.getScalarByTag(dataFileName);
                } catch (VariableException ve) {
                    throw new SDKException(ve, new IString(CLASS, 65168,
                        "File parameter with sampling data not found in the component."));
                }
            } else {
                dataFileVar = runtimeEnv.getScalarPropertyByTag(dataFileName);
            }
            FileValueType dataFile = (FileValueType) dataFileVar.getValueObj();
            String dataFileCoding = dataFile.getDataEncoding();
            // With the DataHandlerFile handler the local file is read directly and its length
            // gives the size. Any other handler is read through its stream, and the resource name
            // is used in messages.
            if (dataFile.getHandlerType() != null
                && dataFile.getHandlerType().getName().equals("com.elranex.plugin.DataHandlerFile")) {
                of = dataFile.getLocalFile();
                this.fileName = of.getAbsolutePath();
                inStream = new FileInputStream(of);
                fileSize = of.length();
            } else {
                fileHandler = dataFile.getHandler();
                this.fileName = fileHandler.getResourceName();
                if (fileName == null) {
                    throw new SDKException(new IString(CLASS,
                        34182, // message id
                        "Data file is not configured. Verify data file name." // message text (default)
                    ));
                }
                try {
                    inStream = fileHandler.getInputStream();
                } catch (VariableException e) {
                    throw new SDKException(e, new IString(CLASS,
                        67342, // message id
                        "Could not open data file \"{0}\" for reading", // message text (default)
                        fileName // message parameter list
                    ));
                }
                fileSize = fileHandler.getFileSize();
            }

            // A file parameter source that is empty gets a message naming the parameter. Any other
            // empty source gets the generic message that follows.
            if (sourceType == 2 && fileSize == 0) {
                throw new SDKException(new IString(CLASS,
                    15169, // message id
                    "File Parameter \"{0}\" is not configured or has no data.", dataFileVar.getDisplayName() // message
                    // parameter list
                ));
            }
            if (fileSize == 0) {
                throw new SDKException(new IString(CLASS,
                    91102, // message id
                    "Sampling data file \"{0}\" has no data", // message text (default)
                    fileName // message parameter list
                ));
            }
            // Open stream
            BufferedReader bf = new BufferedReader(new InputStreamReader(inStream, dataFileCoding));

            String line = bf.readLine();
            if (line == null) {
                throw new SDKException(new IString(CLASS,
                    70927, // message id
                    "Unexpected EOF in sampling data file \"{0}\" when reading the first line, file maybe empty", // message
                    // text (default)
                    fileName // message parameter list
                ));
            }

            // Counts characters of the decoded lines without terminators and compares them with
            // fileSize in bytes, so the ratio is only an estimate. For example, with currProgress
            // 20, progress 60, a 1000 byte file and 250 characters read, progress is 20 +
            // 250*40/1000 = 30.
            double nSampleCursor = 0;
            nSampleCursor += line.length();

            // The first line is compared, ignoring case, with the CoeffDataFileHeader property of
            // every "Sampling Approximation Technique" meta model. The first match treats the file
            // as a coefficients file.
            boolean isCoeffFile = false;
            try {
                for (Iterator iter = MetaModelManager.instance()
                    .browseMetaModelsByPluginTypeName("Sampling Approximation Technique").iterator(); iter.hasNext();) {
                    MetaModel metamodel = (MetaModel) iter.next();
                    if (metamodel.hasProperty("CoeffDataFileHeader")) {
                        if (line.compareToIgnoreCase(
                            metamodel.getProperty("CoeffDataFileHeader").getReference().getValueObj().getAsString())
                            == 0) {
                            isCoeffFile = true;
                            break;
                        }
                    }
                }
            } catch (MetaModelException e) {
                throw new SDKException(e, new IString(CLASS, 7353, "Error when searching for approximation plug-ins"));
            }

            // The reader is passed on already positioned after the header line, so
            // readCoeffFilePoints must not expect to read it again.
            if (isCoeffFile) {
                return readCoeffFilePoints(env, of, fileHandler, bf, sampleIn, sampleOut, currProgress, progress,
                    createFileSizeCRC, isTime);
            }

            // Dynamically map parameter names to data columns
            StringTokenizer t = null;

            // Check if CSV or tab format
            String tmp = fileName.toLowerCase();
            if (tmp.endsWith(".csv")) {
                // csv format detected enter here
                t = new StringTokenizer(line, ",");
            } else {
                // Check for tab separated line, else split on whitespace
                if (line.indexOf('\t') >= 0) {
                    t = new StringTokenizer(line, "\t");
                } else {
                    t = new StringTokenizer(line);
                }
            }

            int nParms = t.countTokens();

            // Collect the full path names of the input and output parameters
            ArrayList inputParmList = new ArrayList();
            ArrayList outputParmList = new ArrayList();

            for (Iterator parmListIter = inputParms.iterator(); parmListIter.hasNext();) {
                AssocParm parmAssoc = (AssocParm) parmListIter.next();
                inputParmList.add(parmAssoc.getParameterRef().getFullPathName());
            }

            for (Iterator parmListIter = outputParms.iterator(); parmListIter.hasNext();) {
                AssocParm parmAssoc = (AssocParm) parmListIter.next();
                outputParmList.add(parmAssoc.getParameterRef().getFullPathName());
            }

            // Build loop array to handle column permutations
            int[][] pMap = new int[nParms][2];
            // Sized from nIn and nOut, which must equal the sizes of inputParms and outputParms,
            // or the header indexes in pMap fall outside these arrays.
            boolean[] isMappedIn = new boolean[nIn];
            boolean[] isMappedOut = new boolean[nOut];
            for (int i = 0; i < nParms; i++) {
                tmp = t.nextToken();
                // Quotes are removed only when the token both starts and ends with a double quote.
                // Quoted text containing the delimiter is still split.
                if (tmp.startsWith("\"") && tmp.endsWith("\"")) {
                    tmp = tmp.substring(1, tmp.length() - 1);
                }
                // When a name appears in both lists, the column maps to the input. If a header
                // repeats a name, both columns map to the same index and the later column's value
                // overwrites the earlier one on each row.
                if (inputParmList.contains(tmp)) {
                    pMap[i][0] = INPUT_PARM;
                    pMap[i][1] = inputParmList.indexOf(tmp);
                    isMappedIn[pMap[i][1]] = true;
                } else if (outputParmList.contains(tmp)) {
                    pMap[i][0] = OUTPUT_PARM;
                    pMap[i][1] = outputParmList.indexOf(tmp);
                    isMappedOut[pMap[i][1]] = true;
                } else {
                    pMap[i][0] = -1;
                }
            }

            // ensure all approximation parameters are in datafile
            ArrayList missingParmList = new ArrayList();
            for (int i = 0; i < nIn; i++) {
                if (!isMappedIn[i]) {
                    missingParmList.add(inputParmList.get(i));
                }
            }
            for (int i = 0; i < nOut; i++) {
                if (!isMappedOut[i]) {
                    missingParmList.add(outputParmList.get(i));
                }
            }

            if (missingParmList.size() > 0) {
                StringBuffer buff = new StringBuffer();
                for (Iterator iter = missingParmList.iterator(); iter.hasNext();) {
                    buff.append(" '" + iter.next() + "'");
                }
                throw new SDKException(new IString(CLASS,
                    21783, // message id
                    "Data file {0} does not contain the following approximation parameters: {1}", // message text
                    // (default)
                    fileName, // message parameter list
                    buff));
            }

            // Read the file
            String prevParmName = "";
            int lineNumber = 0;
            double recommendedNumDesigns = getRecommendedNumberOfDesigns(inputParms, runtimeEnv.getPropertyVarList());
            while (true) {
                line = bf.readLine();
                if (line == null) {
                    break;
                }
                // A line starting with "18N", "in" or "out" is dropped only when every whitespace
                // token is "18N", starts with "in", or is "out". Such lines do not count towards
                // lineNumber or the progress cursor, and a line with any other token is parsed as
                // data.
                if (line.startsWith("18N") || line.startsWith("in") || line.startsWith("out")) {
                    boolean headerKeywords = false;
                    String[] tokens = line.split("\\s+");
                    for (int i = 0; i < tokens.length; i++) {
                        if (!tokens[i].equals("18N") && !tokens[i].startsWith("in") && !tokens[i].equals("out")) {
                            headerKeywords = true;
                            break;
                        }
                    }
                    if (!headerKeywords) {
                        continue;
                    }
                }

                lineNumber++;
                nSampleCursor += line.length();
                // Progress is reported for each of the first 49 data lines and then for every
                // tenth line only.
                if (lineNumber < 50 || lineNumber % 10 == 0) {

                    // Progress
                    if (fileSize != 0) {
                        currentProgress = currProgress + (int) ((nSampleCursor * range) / ((double) fileSize));
                    } else {
                        currentProgress = currProgress + (int) ((lineNumber * range) / recommendedNumDesigns);
                    }

                    // Reported progress is kept within 1 to progress-1 while reading, even if the
                    // character estimate overshoots.
                    if (currentProgress < 1) {
                        currentProgress = 1;
                    } else if (currentProgress >= progress) {
                        currentProgress = progress - 1;
                    }

                    env.setProgress(currentProgress, ResMgr.getMessage(CLASS, 77755,
                        "Reading data point {0}",
                        new Integer(lineNumber)));

                }

                // Process the line

                // Check if CSV or tab format
                tmp = fileName.toLowerCase();
                // The delimiter is chosen again for each data line. Files named .csv always use
                // commas. Otherwise a line with any tab splits on tabs and one without splits on
                // whitespace, so each line may use a different delimiter.
                if (tmp.endsWith(".csv")) {
                    // csv format detected enter here
                    t = new StringTokenizer(line, ",");
                } else {
                    // Check for tab separated line, else split on whitespace
                    if (line.indexOf('\t') >= 0) {
                        t = new StringTokenizer(line, "\t");
                    } else {
                        t = new StringTokenizer(line);
                    }
                }

                nParms = t.countTokens();
                // Blank lines are skipped, but they have already been counted in lineNumber, so
                // later line numbers in messages include them.
                if (nParms == 0) {
                    continue;
                }
                // Every non-blank data line must have as many tokens as the header. lineNumber+1
                // is reported because the header is the first line of the file.
                if (nParms != pMap.length) {
                    throw new SDKException(new IString(CLASS,
                        66080, // message id
                        "Number of values in line {0} of file {1} does not match the number of parm names in the header line", // message
                        // text (default)
                        new Integer(lineNumber + 1), fileName // message parameter list
                    ));
                }
                // Every slot of x and y gets a value, because the missing-parameter check above
                // guarantees each input and output has a column.
                double[] x = new double[nIn];
                double[] y = new double[nOut];

                int currParmNum = -1;
                while (t.hasMoreTokens()) {
                    tmp = t.nextToken();
                    if (tmp.startsWith("\"") && tmp.endsWith("\"")) {
                        tmp = tmp.substring(1, tmp.length() - 1);
                    }
                    currParmNum++;
                    // Values in columns that match no approximation parameter are ignored without
                    // being parsed.
                    if (pMap[currParmNum][0] < 0) {
                        continue;
                    }
                    try {
                        if (pMap[currParmNum][0] == INPUT_PARM) {
                            prevParmName = (String) inputParmList.get(pMap[currParmNum][1]);
                            x[pMap[currParmNum][1]] = Double.parseDouble(tmp);
                        } else if (pMap[currParmNum][0] == OUTPUT_PARM) {
                            prevParmName = (String) outputParmList.get(pMap[currParmNum][1]);
                            y[pMap[currParmNum][1]] = Double.parseDouble(tmp);
                        }
                    } catch (NumberFormatException e) {
                        throw new SDKException(e, new IString(CLASS,
                            26376, // message id
                            "Data file {0} contains non-numeric value for parameter {1} on line {2}", // message text
                            // (default)
                            fileName, // message parameter list
                            prevParmName,
                            new Integer(lineNumber)
                        ));
                    }

                }
                sampleIn.add(x);
                sampleOut.add(y);
            }
            // The stream is closed and set to null here so that the finally block does not close
            // it again. A later CRC pass reopens the file into the same variable.
            try {
                inStream.close();
                inStream = null;
            } catch (IOException e) {
            }

            // The first pass consumed the stream, so the file is opened a second time from the
            // start to record its byte size and combined length-and-CRC value together with the
            // initialization time.
            if (createFileSizeCRC) {
                runtimeEnv.getScalarPropertyByTag("DataFileInitializationTime").getValueObj()
                    .setValue(System.currentTimeMillis());

                if (of != null) {
                    inStream = new FileInputStream(of);
                } else {
                    inStream = fileHandler.getInputStream();
                }
                byte[] data = IOUtil.readStream(inStream, 0);
                try {
                    inStream.close();
                    inStream = null;
                } catch (IOException e) {
                }

                runtimeEnv.getScalarPropertyByTag("DataFileByteSize").getValueObj().setValue(data.length);
                CRCUtil crcUtil = new CRCUtil();
                crcUtil.add(data);
                long crc = crcUtil.getCombinedLengthAndCRC();
                runtimeEnv.getScalarPropertyByTag("DataFileCRC").getValueObj().setValue(crc);
            }
        } catch (SDKException e) {
            throw e;
        } catch (RtException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e, new IString(CLASS,
                32509, // message id
                "Could not read sampling data file" // message text (default)
            ));
        } catch (IOException e) {
            throw new SDKException(e, new IString(CLASS,
                32509, // message id
                "Could not read sampling data file" // message text (default)
            ));
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
        return currentProgress;
    }

    /**
     * Expected layout after the header: two skipped lines, then "x = name" lines, one skipped
     * line, then "y = name" lines. Later come "Number of recorded designs: N", a dashed line, N
     * input rows, another dashed line and N output rows.
     */
    protected int readCoeffFilePoints(ApproxEnv env, File of, DataHandler fileHandler, BufferedReader inFile,
        List sampleIn, List sampleOut, final int currProgress, final int progress, boolean createCRC, boolean isTime)
            throws SDKException, RtException {
        int currentProgress = 0;
        double range = progress - currProgress;
        InputStream inStream = null;
        try {
            // nIn and nOut are reset here from the parameter lists, so this path does not depend
            // on the values set by the caller.
            nIn = inputParms.size();
            nOut = outputParms.size();
            ArrayList inputParmList = new ArrayList();
            ArrayList outputParmList = new ArrayList();
            for (Iterator parmListIter = inputParms.iterator(); parmListIter.hasNext();) {
                AssocParm parmAssoc = (AssocParm) parmListIter.next();
                inputParmList.add(parmAssoc.getParameterRef().getFullPathName());
            }
            for (Iterator parmListIter = outputParms.iterator(); parmListIter.hasNext();) {
                AssocParm parmAssoc = (AssocParm) parmListIter.next();
                outputParmList.add(parmAssoc.getParameterRef().getFullPathName());
            }

            ArrayList inputParmMap = new ArrayList();
            ArrayList outputParmMap = new ArrayList();
            boolean[] isMappedIn = new boolean[nIn];
            boolean[] isMappedOut = new boolean[nOut];

            String line;

            // Skip the two lines before the input parm section
            inFile.readLine();
            inFile.readLine();
            line = inFile.readLine().trim();

            // --------- ----------------------------------
            // Read parm names for inputs
            // --------- ----------------------------------
            // first line of this section contains the x = parmname line
            while (line.startsWith("x")) {
                // Quotes are replaced by spaces and trimmed before the lookup. A name that matches
                // no parameter maps to -1, and its column is skipped when rows are read.
                String[] tmp = line.split("=");
                tmp[1] = tmp[1].replaceAll("\"", " ").trim();
                int pos = inputParmList.indexOf(tmp[1]);
                if (pos >= 0) {
                    isMappedIn[pos] = true;
                }
                inputParmMap.add(new Integer(pos));
                line = inFile.readLine().trim();
            }

            // --------- ----------------------------------
            // Read parm names for outputs
            // --------- ----------------------------------
            // skip the line before the output parm section
            inFile.readLine();
            // first line of this section contains the y = parmname line
            line = inFile.readLine().trim();
            while (line.startsWith("y")) {
                String[] tmp = line.split("=");
                tmp[1] = tmp[1].replaceAll("\"", " ").trim();
                int pos = outputParmList.indexOf(tmp[1]);
                if (pos >= 0) {
                    isMappedOut[pos] = true;
                }
                outputParmMap.add(new Integer(outputParmList.indexOf(tmp[1])));
                line = inFile.readLine().trim();
            }

            // Make sure all parms are accounted for
            ArrayList missingParmList = new ArrayList();
            for (int i = 0; i < nIn; i++) {
                if (!isMappedIn[i]) {
                    missingParmList.add(inputParmList.get(i));
                }
            }
            for (int i = 0; i < nOut; i++) {
                if (!isMappedOut[i]) {
                    missingParmList.add(outputParmList.get(i));
                }
            }
            if (missingParmList.size() > 0) {
                StringBuffer buff = new StringBuffer();
                for (Iterator iter = missingParmList.iterator(); iter.hasNext();) {
                    buff.append(" '" + iter.next() + "'");
                }
                throw new SDKException(new IString(CLASS,
                    62087, // message id
                    "Coefficients data file {0} does not contain the following approximation parms: {1}", // message
                    // text
                    // (default)
                    fileName, // message parameter list
                    buff));
            }

            // --------- ----------------------------------
            // Read number of samples
            // --------- ----------------------------------
            while (!line.startsWith("Number of recorded designs")) {
                line = inFile.readLine();
            }
            String[] tmp = line.split(":");
            int numSamples = Integer.parseInt(tmp[1].trim());
            // The line containing ---------- just before the samples
            while (!line.startsWith("----------")) {
                line = inFile.readLine();
            }
            // --------- ----------------------------------
            // Read and load input data.
            // --------- ----------------------------------
            for (int count = 0; count < numSamples; count++) {
                line = inFile.readLine();
                if (line == null) {
                    throw new SDKException(new IString(CLASS,
                        7716, // message id
                        "Unexpected EOF while reading inputs matrix in coefficients data file {0}", // message text
                        // (default)
                        fileName // message parameter list
                    ));
                }

                double[] x = new double[nIn];
                // Input rows use the first half of the progress range and output rows the second.
                // For example, with 0 to 100 and 50 samples, input row 10 reports 10 and output
                // row 10 reports (10+50)*100*0.5/50 = 60.
                currentProgress = currProgress
                    + (int) ((count * range * 0.5) / ((double) numSamples));
                if (currentProgress < 1) {
                    currentProgress = 1;
                } else if (currentProgress >= progress) {
                    currentProgress = progress - 1;
                }

                env.setProgress(currentProgress, ResMgr.getMessage(CLASS, 23669,
                    "Reading input values for data point {0}",
                    new Integer(count + 1)));

                // The first column is skipped; the rest hold the values in the order of the x lines
                String[] values = line.split("\\|");
                for (int i = 1; i < values.length; i++) {
                    Integer tInt = (Integer) inputParmMap.get(i - 1);
                    if (tInt.intValue() >= 0) {
                        x[tInt.intValue()] = Double.parseDouble(values[i].trim());
                    }
                }

                sampleIn.add(x);
            }

            // Make sure we are at the correct location
            while (!line.startsWith("----------")) {
                line = inFile.readLine();
            }
            // --------- ----------------------------------
            // Read and load output data.
            // --------- ----------------------------------

            for (int count = 0; count < numSamples; count++) {
                line = inFile.readLine();
                if (line == null) {
                    throw new SDKException(new IString(CLASS,
                        83326, // message id
                        "Unexpected EOF while reading outputs matrix in coefficients data file {0}", // message text
                        // (default)
                        fileName // message parameter list
                    ));
                }
                double[] y = new double[nOut];

                currentProgress = currProgress
                    + (int) (((count + numSamples) * range * 0.5) / ((double) numSamples));
                if (currentProgress < 1) {
                    currentProgress = 1;
                } else if (currentProgress >= progress) {
                    currentProgress = progress - 1;
                }

                env.setProgress(currentProgress, ResMgr.getMessage(CLASS, 94037,
                    "Reading output values for data point {0}",
                    new Integer(count + 1)));

                // The first column is skipped; the rest hold the values in the order of the y lines
                String[] values = line.split("\\|");
                for (int i = 1; i < values.length; i++) {
                    Integer tInt = (Integer) outputParmMap.get(i - 1);
                    if (tInt.intValue() >= 0) {
                        y[tInt.intValue()] = Double.parseDouble(values[i].trim());
                    }
                }

                sampleOut.add(y);
            }
            if (createCRC) {
                try {
                    runtimeEnv.getScalarPropertyByTag("DataFileInitializationTime").getValueObj()
                        .setValue(System.currentTimeMillis());
                    if (of != null) {
                        inStream = new FileInputStream(of);
                    } else {
                        inStream = fileHandler.getInputStream();
                    }
                    byte[] data = IOUtil.readStream(inStream, 0);
                    runtimeEnv.getScalarPropertyByTag("DataFileByteSize").getValueObj().setValue(
                        data.length);
                    CRCUtil crcUtil = new CRCUtil();
                    crcUtil.add(data);
                    long crc = crcUtil.getCombinedLengthAndCRC();
                    runtimeEnv.getScalarPropertyByTag("DataFileCRC").getValueObj().setValue(crc);

                    // Only when createCRC is also set are the bytes just read copied into a unique
                    // local temp file. Its canonical path is stored in localDataFileName.
                    if (isTime) {
                        File localCoeffDataFileName = IOUtil.createUniqueLocalTempFile("CoeffData", "txt");
                        this.localDataFileName = localCoeffDataFileName.getCanonicalPath();
                        FileOutputStream localCoeffDataFile = new FileOutputStream(localCoeffDataFileName);
                        localCoeffDataFile.write(data);
                        localCoeffDataFile.close();
                    }
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (SDKException e) {
            throw e;
        } catch (RtException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e, new IString(CLASS,
                41670, // message id
                "Could not read coefficients data file" // message text (default)
            ));
        } catch (IOException e) {
            throw new SDKException(e, new IString(CLASS,
                41670, // message id
                "Could not read coefficients data file" // message text (default)
            ));
        }
        return currentProgress;
    }

    protected int executeDoeSamplingPoints(ApproxEnv env, VariableCollection varColl, List xSamplePoint,
        List ySamplePoint, int currProgress, int progress) throws SDKException, RtException {
        if (runTimeDoeTechnique == null) {
            throw new RtException(new IString(CLASS,
                38170, // message id
                "DOE Plug-in not found, execution terminated" // message text (default)
            ));
        }
        // Only the shortfall below the minimum number of designs is run. For example, a minimum of
        // 10 with 4 points already executed asks the DOE for 6 more.
        int alreadyNSamplePoints = getNumberExecutedSamplingPoints(nIn);
        int minNumDesigns = getMinimumNumberOfDesigns(inputParms, varColl);
        int remainingPoints = minNumDesigns - alreadyNSamplePoints;
        int executed = executeDoePoints(env, varColl, "DoeSetup", runTimeDoeTechnique, 0, progress, xSamplePoint,
            ySamplePoint, remainingPoints);
        nPoints = xSamplePoint.size();

        // Points whose outputs were rejected are not in xSamplePoint, so fewer points than
        // requested makes initialization fail.
        if (nPoints < remainingPoints) {
            throw new RtException(new IString(CLASS,
                74271, // message id
                "{0} sampling points failed due to bad output values. \nNumber of successful evaluations ({1}) is not sufficient for initialization. \nVerify sampling ranges for input parameters and analysis execution.", // message
                // text
                // (default)
                new Integer(executed), new Integer(nPoints) // message parameter list
            ));
        }
        return progress;
    }

    private void executeDoeErrorPoints(ApproxEnv env, VariableCollection varColl, List xSamplePoint, List ySamplePoint)
        throws SDKException, RtException {
        if (runTimeDoeTechniqueError == null) {
            throw new RtException(new IString(CLASS,
                38170, // message id
                "DOE Plug-in not found, execution terminated" // message text (default)
            ));
        }
        // Runs two extra points using the ErrorDoeSetup configuration, reporting progress from the
        // stored currentProgress up to 100.
        executeDoePoints(env, varColl, "ErrorDoeSetup", runTimeDoeTechniqueError, currentProgress, 100, xSamplePoint,
            ySamplePoint, 2);
    }

}
