package com.elranex.sdk.webapi.component;

import com.elranex.sdk.webapi.utils.RendererUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is used for manipulation of HTML coming from Component
 * renderer. It adds "fiperParmChanged(this);" invocation to
 * the "change" event for each &lt;input&gt;, &lt;select&gt; and
 * &lt;textarea&gt; tag and prefixes the name attribute's value
 * with "fiperparm-". The src attribute of &lt;img&gt; tags is
 * redirected to the fetcher. Also it creates an HashMap
 * getTagIdMap() of original names and their corresponding new names.
 */
public class ComponentRenderingPostProcessor {
    /**
     * Used with a "-" separator, so name="x" becomes name="fiperparm-x".
     */
    public static final String FIPER_PREFIX = "fiperparm";
    /**
     * Replaces every value attribute content in postProcessValues.
     */
    public static final String IGNORE_VALUE = "$%$ignore$%$";

    private static final String FIPER_ID = "fiperid";
    private static final String INPUT_BEGIN = "<input";
    private static final String SELECT_BEGIN = "<select";
    private static final String TEXTAREA_BEGIN = "<textarea";
    private static final String IMG_BEGIN = "<img";
    private static final String SCRIPT_BEGIN = "<script";
    private static final String TAG_END = ">";
    private static final String TAG_END_CLOSED = "/>";
    private static final String ATTR_NAME = "name=\"";
    private static final String ATTR_ONCHANGE = "onchange=\"javascript:";
    private static final String ATTR_SRC = "src=\"";
    private static final String ATTR_VALUE = "value=\"";
    private static final String FIPER_FUNCTION = "fiperParmChanged(this)";
    private static final String FIPER_FETCHER = "/sys/fiper-fetch?store=crv&res=";
    private static final String FIPER_VARID = "&id=";

    /**
     * Original name attribute value to prefixed name. It is cleared at the start of each
     * postProcess call, so it reflects only the last document.
     */
    private HashMap tagIdMap = new HashMap();

    private String id;
    private String contextRoot;

    /**
     * Constructor
     */
    public ComponentRenderingPostProcessor() {
    }

    /**
     * This method processes document of Component rendering
     * response. Particularly it prefixes a value of <name> attribute
     * of <input>, <select> and <textarea> tags with "fiperparm-".
     * Also it adds "fiperParmChanged(this); Javascript
     * for the "change" events of these tags.
     *
     * @param htmlDocument Rendering document
     */
    public String postProcessRendering(String htmlDocument) {
        // Tags are found in the lower-case copy so "<INPUT" matches, while all text is cut from
        // the original document.
        tagIdMap.clear();

        String resultDocument = "";

        String lowerCaseIn = RendererUtils.toLowerCaseSameLength(htmlDocument);

        String startTag;

        boolean finished = false;

        int len = htmlDocument.length();
        int tagBegin;
        int nextTagBegin = 0;
        int nextTagOffset;
        int nextTagEndClosedOffset;

        while (!finished) {
            tagBegin = nextTagPosition(lowerCaseIn, nextTagBegin);
            // if nothing was found then finish loop
            if (tagBegin == -1) {
                finished = true;
                continue;
            }

            // Try to detect white and not-white tags ' ".../>" variants.
            // White tag (well-formed) must accommodate ending '/>' from tag <IMG src="file" ... />.
            // Only the tag's own end counts: the '>' of a closed tag, whose '/' goes into the tag.
            nextTagEndClosedOffset = htmlDocument.indexOf(TAG_END, tagBegin);
            if (nextTagEndClosedOffset < 1 || htmlDocument.charAt(nextTagEndClosedOffset - 1) != '/') nextTagEndClosedOffset = -1;
            if (nextTagEndClosedOffset == -1) {
                nextTagOffset = htmlDocument.indexOf(TAG_END, tagBegin);
                if (nextTagOffset != -1) {
                    // Copy unprocessed part to new doc
                    resultDocument += htmlDocument.substring(nextTagBegin, tagBegin);
                }
            } else {
                // non-white tag (whatever it is)
                resultDocument += htmlDocument.substring(nextTagBegin, tagBegin);
                nextTagOffset = nextTagEndClosedOffset - 1;
            }
            // Error
            if (nextTagOffset == -1) {
                // Fail to find close tag - end of file
                finished = true;
            } else { // tag ends ok
                // The ">" case includes the ">"; the "/>" case ends on the "/".
                startTag = htmlDocument.substring(tagBegin, nextTagOffset + 1);
                String processsedTag;
                if (startTag.toLowerCase().startsWith(IMG_BEGIN)) {
                    processsedTag = processSrcAttr(startTag);
                } else {
                    // Example: <input name="x"> becomes <input name="fiperparm-x"
                    // onchange="javascript:fiperParmChanged(this)">. processOnChangeAttr drops the
                    // tag's last character, and the next copy puts it back.
                    processsedTag = processOnChangeAttr(processNameAttr(startTag));
                }

                resultDocument += processsedTag;

                // Change for next loop; processSrcAttr keeps the tag's last character
                nextTagBegin = startTag.toLowerCase().startsWith(IMG_BEGIN) ? nextTagOffset + 1 : nextTagOffset;
            }
        }

        // Also copies an unterminated final tag unchanged when no ">" or "/>" follows it.
        if (nextTagBegin < len) {
            resultDocument += htmlDocument.substring(nextTagBegin, len);
        }

        return resultDocument;
    }

    /**
     * This method processes document of Component value.
     * It assigns the ignore marker to any tag value. This is convenient to
     * avoid any surprises in result html parsing.
     *
     * @param htmlDocument rendering html document
     */
    public String postProcessValues(String htmlDocument) {
        tagIdMap.clear();

        String resultDocument = "";

        String lowerCaseIn = RendererUtils.toLowerCaseSameLength(htmlDocument);

        String startTag;

        boolean finished = false;

        int len = htmlDocument.length();
        int tagBegin;
        int nextTagBegin = 0;
        int nextTagOffset;
        int nextTagEndClosedOffset;

        while (!finished) {
            tagBegin = nextTagPosition(lowerCaseIn, nextTagBegin);
            // if nothing was found then finish loop
            if (tagBegin == -1) {
                finished = true;
                continue;
            }

            // Try to detect white and not-white tags ' ".../>" variants.
            // White tag (well-formed) must accommodate ending '/>' from tag <IMG src="file" ... />.
            // Only the tag's own end counts: the '>' of a closed tag, whose '/' goes into the tag.
            nextTagEndClosedOffset = htmlDocument.indexOf(TAG_END, tagBegin);
            if (nextTagEndClosedOffset < 1 || htmlDocument.charAt(nextTagEndClosedOffset - 1) != '/') nextTagEndClosedOffset = -1;
            if (nextTagEndClosedOffset == -1) {
                nextTagOffset = htmlDocument.indexOf(TAG_END, tagBegin);
                if (nextTagOffset != -1) {
                    // Copy unprocessed part to new doc
                    resultDocument += htmlDocument.substring(nextTagBegin, tagBegin);
                }
            } else {
                // non-white tag (whatever it is)
                resultDocument += htmlDocument.substring(nextTagBegin, tagBegin);
                nextTagOffset = nextTagEndClosedOffset - 1;
            }
            // Error
            if (nextTagOffset == -1) {
                // Fail to find close tag - end of file
                finished = true;
            } else { // tag ends ok
                startTag = htmlDocument.substring(tagBegin, nextTagOffset + 1);

                String processsedTag = processValueAttr(startTag);
                resultDocument += processsedTag;

                // Change for next loop
                nextTagBegin = nextTagOffset + 1;
            }
        }

        if (nextTagBegin < len) {
            resultDocument += htmlDocument.substring(nextTagBegin, len);
        }

        return resultDocument;
    }

    /**
     * This method does manipulation on input xml tag.
     * It replaces the value of the name attribute by
     * "fiperparm-" + original name.
     * Also it creates an entry of the map for the original name.
     *
     * @param tag input tag string
     */
    private synchronized String processNameAttr(String tag) {
        String processedTag = "";
        String tagToProcess;
        String tagToProcessLowerCase;

        int tagLen;

        int attrBegin = 0;
        int attrNameBegin;
        int attrNameLen;
        int attrNameEnd;

        tagToProcess = tag;
        tagToProcessLowerCase = tagToProcess.toLowerCase();
        tagLen = tagToProcess.length();

        int i;
        attrNameBegin = tagToProcessLowerCase.indexOf(ATTR_NAME);
        attrNameLen = ATTR_NAME.length();
        if (attrNameBegin != -1) {
            if ((attrNameBegin + attrNameLen) < tagToProcess.length()) {
                attrNameBegin += attrNameLen;
                i = tagToProcessLowerCase.indexOf('\"', attrNameBegin);
                if (i > 0) {
                    attrNameEnd = i;
                    String origName = tagToProcess.substring(attrNameBegin, attrNameEnd);
                    String newId = genId();
                    String tagId = (String) tagIdMap.get(origName);
                    if (tagId == null) {
                        tagId = FIPER_PREFIX + "-" + origName;
                        tagIdMap.put(origName, tagId);
                    }
                    processedTag += tagToProcess.substring(attrBegin, attrNameBegin) + tagId + '\"';
                    attrBegin = attrNameEnd + 1;
                }
            }
        }
        processedTag += tagToProcess.substring(attrBegin, tagLen);

        return processedTag;
    }

    /**
     * Always drops the tag's last character and relies on the caller's next copy to restore it. An
     * existing onchange="javascript:foo()" becomes
     * onchange="javascript:fiperParmChanged(this);foo()". Only the javascript: form is recognised.
     */
    private synchronized String processOnChangeAttr(String tag) {
        String processedTag = "";

        String tagToProcess = tag;
        String tagToProcessLowerCase = tagToProcess.toLowerCase();

        int tagLen = tagToProcess.length();
        int attrBegin = 0;
        int valueBegin;

        int onchangeBegin = tagToProcessLowerCase.indexOf(ATTR_ONCHANGE);
        if (onchangeBegin != -1) {
            valueBegin = onchangeBegin + (ATTR_ONCHANGE.length() + 1);
            processedTag += tagToProcess.substring(attrBegin, valueBegin - 1);
            processedTag += FIPER_FUNCTION + ";";
            processedTag += tagToProcess.substring(valueBegin - 1, tagLen - 1);
        } else {
            processedTag += tagToProcess.substring(attrBegin, tagLen - 1) +
                    " " + ATTR_ONCHANGE +
                    FIPER_FUNCTION + "\"";
        }

        return processedTag;
    }

    /**
     * Example: root "/app", id "7", src "a.png" gives
     * src="/app/sys/fiper-fetch?store=crv&res=a.png&id=7". The old value is appended as is. Both
     * root and id must be set first, or "null" appears in the URL.
     */
    private String processSrcAttr(String tag) {
        String processedTag = "";

        String tagToProcess = tag;

        String tagToProcessLowerCase = tagToProcess.toLowerCase();

        int tagLen = tagToProcess.length();
        int attrBegin = 0;
        int valueBegin;
        int valueEnd;
        int imageNameBegin = tagToProcessLowerCase.indexOf(ATTR_SRC);
        if (imageNameBegin != -1) {
            valueBegin = imageNameBegin + ATTR_SRC.length();
            processedTag += tagToProcess.substring(attrBegin, valueBegin);

            // The src value must have a closing quote, or substring throws.
            valueEnd = tagToProcessLowerCase.indexOf('\"', valueBegin);
            String olfSrcValue = tagToProcess.substring(valueBegin, valueEnd);
            String newSrcValue = contextRoot + FIPER_FETCHER + olfSrcValue + FIPER_VARID + id + "\"";
            processedTag += newSrcValue;
            attrBegin = valueBegin + olfSrcValue.length() + 1;
        }

        if (attrBegin < tagLen) {
            processedTag += tagToProcess.substring(attrBegin, tagLen);
        }
        return processedTag;
    }

    /**
     * This method does manipulation on input xml tag.
     * It changes input tag's substring like 'value="SOME-VALUE"'
     * to 'value="$%$ignore$%$"'.
     *
     * @param tag input tag string
     */
    private synchronized String processValueAttr(String tag) {
        String processedTag = "";
        String tagToProcess;
        String tagToProcessLowerCase;

        int tagLen;

        int attrBegin = 0;
        int attrValueBegin;
        int attrValueLen;
        int attrValueEnd;
        String attrValue;

        tagToProcess = tag;
        tagToProcessLowerCase = tagToProcess.toLowerCase();
        tagLen = tagToProcess.length();

        attrValueBegin = tagToProcessLowerCase.indexOf(ATTR_VALUE);
        attrValueLen = ATTR_VALUE.length();
        if (attrValueBegin != -1) {
            attrValueBegin += attrValueLen;
            attrValueEnd = tagToProcessLowerCase.indexOf('\"', attrValueBegin);
            attrValue = tagToProcess.substring(attrValueBegin, attrValueEnd);
            processedTag += tagToProcess.substring(attrBegin, attrValueBegin) +
                    IGNORE_VALUE +
                    '\"';
            attrBegin = attrValueEnd + 1;
        }
        processedTag += tagToProcess.substring(attrBegin, tagLen);

        return processedTag;
    }

    /**
     * Earliest of the four openings at or after fromIndex, or -1 if none is found.
     */
    private int nextTagPosition(String htmlDocument, int fromIndex) {

        int inputPos = htmlDocument.indexOf(INPUT_BEGIN, fromIndex);
        int selectPos = htmlDocument.indexOf(SELECT_BEGIN, fromIndex);
        int textareaPos = htmlDocument.indexOf(TEXTAREA_BEGIN, fromIndex);
        int imgPos = htmlDocument.indexOf(IMG_BEGIN, fromIndex);

        int result = inputPos;

        if (selectPos != -1) {
            if (result == -1) {
                result = selectPos;
            } else {
                if (selectPos < result) {
                    result = selectPos;
                }
            }
        }

        if (textareaPos != -1) {
            if (result == -1) {
                result = textareaPos;
            } else {
                if (textareaPos < result) {
                    result = textareaPos;
                }
            }
        }

        if (imgPos != -1) {
            if (result == -1) {
                result = imgPos;
            } else {
                if (imgPos < result) {
                    result = imgPos;
                }
            }
        }

        return result;
    }

    /**
     * Hex of the current millisecond clock, for example 255 ms gives "ff". The clock is re-read
     * until its text no longer appears in any mapped name, so this can spin until the next
     * millisecond.
     */
    private String genId() {
        String result;

        boolean duplicate;

        // Result string in hex, based on current time millis.
        result = Long.toHexString(System.currentTimeMillis());
        duplicate = true;
        while (duplicate) {
            duplicate = false;
            for (Iterator it = tagIdMap.keySet().iterator(); it.hasNext();) {
                if (((String) tagIdMap.get(it.next())).indexOf(result) != -1) {
                    duplicate = true;
                    break;
                }
            }

            if (duplicate) {
                result = Long.toHexString(System.currentTimeMillis());
            }
        }

        return result;
    }

    /**
     * This method returns HashMap object representing a map
     * of pairs where the key is the original <name> attribute's value
     * and the value is the rendered name. It is used for further
     * operation on transforming fiper variables.
     */
    public HashMap getTagIdMap() {
        // Returns the live map, which the next postProcess call clears.
        return tagIdMap;
    }

    /**
     * Gets Id's value.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets Id's value.
     */
    public void setId(String id) {
        // Appended to every rewritten img src as the id parameter.
        this.id = id;
    }

    /**
     * Gets the context root used when editing component properties.
     */
    public String getContextRoot() {
        return contextRoot;
    }

    /**
     * Sets the context root used when editing component properties.
     */
    public void setContextRoot(String root) {
        contextRoot = root;
    }

}
