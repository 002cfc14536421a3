package com.elranex.system.sdk.handler;

/**
 * Reads and writes the tagged texts that file values and data handlers keep their settings
 * in, e.g. <code>&lt;fName&gt;a.txt&lt;/fName&gt;</code>. The text inside a tag has '&amp;' and
 * '&lt;' escaped, so tags can be nested without confusion.
 */
public final class ConfigTags
{
    private ConfigTags()
    {
    }

    /**
     * Appends a tag holding a text; nothing is appended for null.
     *
     * @param sb the buffer
     * @param tag the tag name
     * @param text the text, may be null
     */
    public static void append(StringBuffer sb, String tag, String text)
    {
        if (text == null)
            return;
        sb.append('<').append(tag).append('>');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else
                sb.append(c);
        }
        sb.append("</").append(tag).append('>');
    }

    /**
     * Returns the text of the first occurrence of a tag.
     *
     * @param tag the tag name
     * @param s the tagged text, may be null
     * @return the unescaped text, or null if the tag is missing
     */
    public static String get(String tag, String s)
    {
        if (s == null)
            return null;
        String start = "<" + tag + ">";
        int a = s.indexOf(start);
        if (a < 0)
            return null;
        int b = s.indexOf("</" + tag + ">", a);
        if (b < 0)
            return null;
        return s.substring(a + start.length(), b).replace("&lt;", "<").replace("&amp;", "&");
    }
}
