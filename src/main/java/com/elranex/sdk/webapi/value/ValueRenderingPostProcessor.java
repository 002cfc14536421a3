package com.elranex.sdk.webapi.value;

import com.elranex.sdk.webapi.utils.RendererUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <code>ValueRenderingPostProcessor</code> is to be used in all those value editors
 * that do not explicitly support postProcessor method
 * <p>
 *  This class expects an <b>html</b> input: that input has "InputTag like" elements ( input / select / textarea).
 *  Each such tag has a "name" attribute which is the parameter name in FIPER. 
 *  This method:
 *      a) modifies that name to:
 *          if  not read only
 *              prefix : fiperparm
 *          else
 *              prefix : fiperparm~readonly
 *		b) adds the fiperParmChanged() callback to the onChange attribute
 *      c) adds the id to the name.
 *  Image tags get their src attribute redirected through the fetcher instead.
 *
 */
public class ValueRenderingPostProcessor{

    /*
     * prefix to apply to name attribute
     */
    public static final String FIPER_PREFIX = "fiperparm";
    public static final String FIPER_READONLY = "readonly";
    
    private static final String FIPER_ID = "fiperid";
    
    /*
     * tag begin
     */
    private static final String INPUT_BEGIN = "<input";
    private static final String SELECT_BEGIN = "<select";
    private static final String TEXTAREA_BEGIN = "<textarea";
    private static final String IMG_BEGIN = "<img";
    private static final String SCRIPT_BEGIN = "<script";
    
    /*
     * tag end
     */
    private static final String TAG_END = ">";
    
    /*
     * name attr 
     */
    private static final String ATTR_NAME = "name=\"";

    /*
     * onchange attr
     */
    private static final String ATTR_ONCHANGE = "onchange=\"";
    
    /*
     * src attr
     */
    private static final String ATTR_SRC = "src=\"";
    
    /*
     * function to add to the onchange attr
     */
    private static final String FIPER_FUNCTION = "fiperParmChanged(this.name)";
    
    private static final String FIPER_FETCHER = "/sys/fiper-fetch?store=crv&res=";
    private static final String FIPER_VARID = "&id=";
    
    /*
     * map of old id, new id
     */
    private HashMap tagIdMap = new HashMap(); 
    
    /*
     * id that the parm should have (eg. editorx or renderery)
     */
    private String id;
    
    /*
     * indeces in output vector:
     *  null if index meaningless
     */
    private int[] indeces;
    
    /*
     * context root
     */
    private String contextRoot;
    
    /*
     * if field is read only
     */
    private boolean readOnly;
    
    /**
     *
     * @param html
     * @return the modified html
     */
    
    public String postProcessRendering(String html) {
    	
        //reset the name map
        tagIdMap.clear();
        
        //convert html to lower case: used to find next tag
        String str = html;
        // Tags are found in the lowercase copy so matching ignores case, but text is cut from the
        // original html, which needs both strings to be the same length.
        String lowerCaseHtml = RendererUtils.toLowerCaseSameLength(str);
        
        //get ready to iterate
        String newHtml = "";
        boolean stop = false;
        int start = 0;
        int end;
        int htmlLen = html.length();
        
        while(!stop) {
            //get the position of the next closest tag
            int next = nextTagPosition(lowerCaseHtml, start);
            if(next != -1) {
                //the tag
                end = html.indexOf(TAG_END, next);
                // An opening tag with no closing '>' ends the scan, and everything from start
                // onward is copied unchanged below.
                if(end != -1) {
                    //from the beginning of a tag
                    //get the html before the next tag
                    newHtml += html.substring(start, next);
                    
                    /*
                     * we found input-tag-like
                     */
                    String tag = html.substring(next, (end + 1)); //+1 because we want > also
                    String newTag = null;
                    // Image tags get only their src rewritten; input, select and textarea tags get
                    // name and onchange rewritten.
                    if(tag.toLowerCase().startsWith(IMG_BEGIN)) {
                        newTag = processSrcAttr(tag);
                    } else {
                        newTag = processNameAttr(tag);
                        newTag = processOnChangeAttr(newTag);
                    }
                    
                    //add the tag to html
                    newHtml += newTag;                    
                    
                    //go to end of tag
                    start = (end+1);
                    
                } else {
                
                    //if we got here: we found something, but there is no matching TAG_END
                    stop = true;
                }
                
            } else {
                //if we got here: all done, no more tags
                stop = true;
            }
        }
        
        //that last bit
        if(start < htmlLen) {
            // Copies the text after the last processed tag, or the whole input when no tag was
            // found.
            newHtml += html.substring(start, htmlLen);
        }
        
        return newHtml;
    }

    private synchronized String processNameAttr(String tag) { 
        String newTag = "";
        int start = 0;
        
        String lowerCaseTag = tag.toLowerCase();
        int tagLen = tag.length();
        
        //get the position of the named tag attr
        int s = lowerCaseTag.indexOf(ATTR_NAME);
        if(s != -1) {
            //from the beginning of the 'name' token
            //move to end of name token
            start = s + ATTR_NAME.length();
            int end = lowerCaseTag.indexOf('\"', start);
            
            //the name attribute value is the parameter name we want
            String parmName = tag.substring(start, end);
            String parmId = genId();
            
            /*
             * we now have the paramName and generated id
             */
            String newParmName = (String)tagIdMap.get(parmName);
            if(newParmName == null) {
                newParmName = FIPER_PREFIX;
                if(readOnly) {
                    newParmName += '~' + FIPER_READONLY;
                }
                newParmName += '~' + parmName + '~' + id;
                if(indeces!=null) {
                	newParmName += getIndecesString();
                }
                // Example: name "x", read only, id "editor1", indeces {2,3} gives
                // fiperparm~readonly~x~editor1[2][3]~ followed by the hex id.
                newParmName += '~' + parmId;
                
                tagIdMap.put(parmName, newParmName);
            }
            
            //create new tag
            newTag += tag.substring(0, start) + newParmName + '\"';
            
            // Resumes after the closing quote so the rest of the tag is copied unchanged.
            start = end+1;
        }
        newTag += tag.substring(start, tagLen);
        
        return newTag;
    }
    
    private synchronized String processOnChangeAttr(String tag) {
        
        String base = "";
        int start = 0;

        String str = tag;        
        String lowerCaseTag = str.toLowerCase();
        int tagLen = tag.length();
        
        //get the position of the named tag attr
        int s = lowerCaseTag.indexOf(ATTR_ONCHANGE);
        if(s != -1) {
            //from the beginning of the 'onchange' token
            //move to end of onchange token
            start = s + ATTR_ONCHANGE.length();
            int end = lowerCaseTag.indexOf('\"', start);
            
            // An existing handler is kept: onchange="a()" becomes
            // onchange="a();fiperParmChanged(this.name)".
            base += tag.substring(0, end) + ';' + FIPER_FUNCTION + '\"';
            
            start = end+1;
        } else {
            // Drops the tag end, which postProcessRendering guarantees is '>' or '/>', then re-adds
            // it after the new attribute. For example, <input name="n"> gains
            // onchange="javascript:fiperParmChanged(this.name)".
            int endLen = tag.endsWith("/>") ? 2 : 1;
            base += tag.substring(0, tagLen-endLen) + ' ' + ATTR_ONCHANGE + "javascript:" + FIPER_FUNCTION + '\"' + tag.substring(tagLen-endLen);
            start = tagLen;
        }
        base += tag.substring(start, tagLen);
        
        return base;
    }
    
    private String processSrcAttr(String tag) {
        String base = "";
        int start = 0;

        String str = tag;
        String lowerCaseTag = str.toLowerCase();
        int tagLen = tag.length();
        
        //get the position of the named tag attr
        int s = lowerCaseTag.indexOf(ATTR_SRC);
        if(s != -1) {
            //from the beginning of the 'src' token
            //move to end of src token
            start = s + ATTR_SRC.length();
            base += tag.substring(0, start);
                
            int end = lowerCaseTag.indexOf('\"', start);
            String resUrl = tag.substring(start, end);
            // Example: src="img.png" with context root "/ctx" and id "r1" becomes
            // src="/ctx/sys/fiper-fetch?store=crv&res=img.png&id=r1". The value is inserted as is.
            base += contextRoot + FIPER_FETCHER + resUrl + FIPER_VARID + id + '\"';
            
            // Skips the original value plus its closing quote.
            start += resUrl.length()+1;
        }
        base += tag.substring(start, tagLen);
        
        return base;
    }
    
    /**
     * Return the position of the next tag found based on the following criteria:
     *  - some tag that looks like an input tag (i.e. : input/select/textarea/img)
     *
     * @param s the string to search
     * @param startAt where to start in string
     * @return int the position of the next tag to process or -1 if no tag found
     */
    private int nextTagPosition(String s, int startAt) {
        // Returns the smallest match position among input, select, textarea and img, or -1 when
        // none remain.
        int result = -1;

        //get the Input position
        int firstInput = s.indexOf(INPUT_BEGIN, startAt);
        
        //if we found input, we expect select
        int firstSelect = s.indexOf(SELECT_BEGIN, startAt);
        if ((firstSelect != -1) && ((firstInput == -1) || (firstSelect < firstInput)))
            result = firstSelect;
        else
            result = firstInput;
        
        //if we found a textarea
        int firstTextArea = s.indexOf(TEXTAREA_BEGIN, startAt);
        if((firstTextArea != -1) && ((result == -1) || (firstTextArea < result)))
            result = firstTextArea;
            
        //if we found an image
        int firstImg = s.indexOf(IMG_BEGIN, startAt);
        if((firstImg != -1) && ((result == -1) || (firstImg < result)))
            result = firstImg;
            
        return result;
    }
    
    /**
     * Generate an id, based on the current time, that does not occur in any
     * of the names already generated
     * @return the id
     */
    private String genId(){
        boolean done = false;
        // The id is the current time in hex milliseconds. When a generated name already contains
        // it, the loop re-reads the clock until the millisecond changes, so each new name in one
        // rendering gets a distinct id.
        String id = Long.toHexString(System.currentTimeMillis());
        while(!done){
            boolean used = false;
            Iterator it = tagIdMap.keySet().iterator();
            while(it.hasNext()) {
                if(((String)tagIdMap.get(it.next())).indexOf(id) != -1) {
                    used = true;
                    break;
                }
            }
            if(!used) {
                done = true;
            } else {
                id = Long.toHexString(System.currentTimeMillis());
            }
        }
        return id;
    }
    
    public HashMap getTagIdMap() {
        // Returns the live map, which is cleared at the start of every postProcessRendering call.
        return tagIdMap;
    }

    public String getId() {
        return id;
    }

    public void setId(String string) {
        id = string;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public void setContextRoot(String string) {
        contextRoot = string;
    }

	public void setIndeces(int[] ds) {
		indeces=ds;
	}

	private String getIndecesString() {
		String result = null;
		if(indeces!=null) {
			// Example: {2,3} gives "[2][3]", and an empty array gives an empty suffix.
			result = new String("");
			for(int i=0; i<indeces.length; i++)
				result+="["+indeces[i]+"]";
		}
		return result;
	}

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean b) {
        readOnly = b;
    }
}
