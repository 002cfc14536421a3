package com.elranex.common.gui.entryfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that drops a set of characters from anything typed or pasted, and another set from the
 * start of the text. Used for names that become file or folder names.
 */
public class FilterDocument extends PlainDocument
{
    private char[] disallowed;
    private char[] disallowedBegin = new char[0];

    public FilterDocument(char[] disallowed)
    {
        this.disallowed = disallowed == null ? new char[0] : disallowed.clone();
    }

    public void setDisallowedChars(char[] chars)
    {
        disallowed = chars == null ? new char[0] : chars.clone();
    }

    /**
     * Characters that may not stand first in the text (for example '.' or ' ').
     */
    public void setDisallowedBeginChars(char[] chars)
    {
        disallowedBegin = chars == null ? new char[0] : chars.clone();
    }

    private static boolean contains(char[] set, char c)
    {
        for (char s : set) {
            if (s == c) return true;
        }
        return false;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        if (str == null) return;

        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (contains(disallowed, c)) continue;
            // Leading characters are checked against the position they would take.
            if (offs == 0 && sb.length() == 0 && contains(disallowedBegin, c)) continue;
            sb.append(c);
        }
        if (sb.length() > 0) super.insertString(offs, sb.toString(), a);
    }

    public void remove(int offs, int len) throws BadLocationException
    {
        // Removing the first characters must not bring a disallowed one to the front.
        if (offs == 0 && len < getLength()) {
            char next = getText(len, 1).charAt(0);
            if (contains(disallowedBegin, next)) return;
        }
        super.remove(offs, len);
    }
}
