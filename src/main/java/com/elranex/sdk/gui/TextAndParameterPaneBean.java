package com.elranex.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * This class allows to operate with intermixed texts and parameters. It accepts, modifies and
 * returns texts using just one string, which format is next: if some text is placed between
 * braces, it is parameter, otherwise text. For example, if we have text "User text" and parameters
 * "par_one" and "other_param", it will be-- "User text{var par_one}{var other_param}". The class
 * provides to operate with it in the string form by setString() and getString() methods. The class
 * provides to operate also with an array from strings and styles.
 */

public class TextAndParameterPaneBean extends JTextPane {
  private static final transient Class CLASS = TextAndParameterPaneBean.class;

  public static final String STYLE_TEXT = "text";
  public static final String STYLE_PARAMETER = "parameter";

  private Style styleText;
  private Style styleParameter;

  private boolean isLeftArrowPressed = false;
  private boolean isShiftPressed = false;
  private int lastSelectMark = -1;
  private int lastSelectDot = -1;
  private int lastCaretMark = 0;
  private int lastSelectionEnd = 0;

  private TextAndParameterPaneStyledDocument tappsd;

  public TextAndParameterPaneBean() {
    tappsd = new TextAndParameterPaneStyledDocument(this);
    // setStyledDocument must run before initializeStyles, because JTextPane.addStyle registers
    // styles with the current document; created earlier, the styles would belong to the document
    // being replaced.
    setStyledDocument(tappsd);

    initializeStyles();

    // Keeps the caret and the selection edges off the inside of a parameter, so a parameter is
    // selected or stepped over as a whole.
    addCaretListener(new CaretListener() {
      public void caretUpdate(CaretEvent e) {
        if (e.getDot() != e.getMark()) {
          // While Shift is held, the edges are only recorded; the key listener snaps the last
          // recorded pair when Shift is released.
          if (isShiftPressed) {
            lastSelectMark = e.getMark();
            lastSelectDot = e.getDot();
          } else {
            selectText(e.getMark(), e.getDot());
          }
        } else {
          moveCaret(e.getMark());
        }
      }
    });

    addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
        // The left-arrow flag lets moveCaret tell a leftward step that ends at a parameter end
        // apart from other caret moves.
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
          isLeftArrowPressed = true;
        } else if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
          isShiftPressed = true;
        }
      }

      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
          isLeftArrowPressed = false;
        } else if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
          isShiftPressed = false;
          if (lastSelectMark > -1 && lastSelectDot > -1) {
            selectText(lastSelectMark, lastSelectDot);
          }
          // -1 means nothing was recorded, so releasing Shift without a selection change leaves
          // the selection alone.
          lastSelectMark = -1;
          lastSelectDot = -1;
        }
      }
    });
  }

  private void initializeStyles() {
    // Set font for this JTextPane
    Font font = (new JLabel()).getFont();
    // The label font is copied but forced to plain, so only the parameter style adds bold.
    setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));

    Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

    styleText = addStyle(STYLE_TEXT, defaultStyle);
    StyleConstants.setFontFamily(defaultStyle, "SansSerif");

    // The parameter style inherits from styleText and differs only by bold and background. The two
    // styles must stay distinct, since every character is classified by an isEqual comparison
    // against them.
    styleParameter = addStyle(STYLE_PARAMETER, styleText);
    StyleConstants.setBold(styleParameter, true);
    StyleConstants.setBackground(styleParameter, new Color(148, 199, 156));
  }

  /**
   * Mark and dot may arrive in either order; the smaller one becomes the start.
   */
  private void selectText(int selectionStart, int selectionEnd) {
    if (selectionEnd >= selectionStart) {
      setParameterSelectionStart(selectionStart);
      setParameterSelectionEnd(selectionEnd);
    } else {
      setParameterSelectionStart(selectionEnd);
      setParameterSelectionEnd(selectionStart);
    }
  }

  /**
   * Moves a start that falls inside a parameter back to that parameter's first character. The loop
   * ends because isParameterPositionStart holds at offset 0 or wherever a text character precedes
   * the parameter.
   */
  private void setParameterSelectionStart(int selectStart) {
    int newSelectStart = selectStart;
    // in case if selectStart is inside a parameter.
    if (tappsd.isParameterPosition(newSelectStart)) {
      while (!tappsd.isParameterPositionStart(newSelectStart)) {
        --newSelectStart;
      }
    }
    if (newSelectStart != selectStart) {
      setSelectionStart(newSelectStart);
    }
  }

  /**
   * Moves an end that falls inside a parameter forward to the offset just past it; an end exactly
   * at a parameter start is already outside. The loop stops at the document length at the latest,
   * where a trailing parameter counts as ended.
   */
  private void setParameterSelectionEnd(int selectEnd) {
    int newSelectEnd = selectEnd;
    // in case if selectEnd is inside a parameter.
    if (tappsd.isParameterPosition(newSelectEnd)) {
      if (tappsd.isParameterPositionStart(newSelectEnd)) {
        // do nothing
      } else {
        while (!tappsd.isParameterPositionEnd(newSelectEnd)) {
          ++newSelectEnd;
        }
      }
    }
    if (newSelectEnd != selectEnd) {
      setSelectionEnd(newSelectEnd);
    }
    lastSelectionEnd = newSelectEnd;
  }

  /**
   * Landing inside a parameter jumps to its end. Pressing left while already at a parameter end
   * jumps to its start, so the arrow crosses a parameter in one step.
   */
  private void moveCaret(int caretMark) {
    int newCaretMark = caretMark;

    if (tappsd.isParameterPosition(newCaretMark)) {
      if (tappsd.isParameterPositionStart(newCaretMark)) {
        // do nothing
      } else {
        while (!tappsd.isParameterPositionEnd(newCaretMark)) {
          ++newCaretMark;
        }
        setCaretPosition(newCaretMark);
      }
    } else if (tappsd.isParameterPositionEnd(newCaretMark)) {
      // lastCaretMark equals this position only when the caret was already here, i.e. the left
      // step went into the parameter and was pushed back to its end. Arriving at the end from the
      // right leaves the caret there.
      if (isLeftArrowPressed) {
        // moves the caret to the start of the parameter, in case, if you pressed left arrow
        // otherwise - do nothing, i.e. if you press right arrow.
        if (lastCaretMark == newCaretMark) {
          while (!tappsd.isParameterPositionStart(newCaretMark)) {
            --newCaretMark;
          }
          setCaretPosition(newCaretMark);
        }
      }
    }
    // Stored for the comparison above on the next caret move.
    lastCaretMark = newCaretMark;
  }

  /**
   * Inserts the parameter to the document, at current caret position by default, or if the text is
   * selected - replaces. Character attributes is set to Parameter.
   * 
   * @param text String
   * @return boolean
   */
  public boolean insertParameter(String text) {
    return tappsd.insertParameter(text);
  }

  /**
   * Inserts the parameter to the document, at the specified offset. Character attributes is set to
   * Parameter.
   * 
   * @param text String
   * @param offset int
   * @return boolean Returns TRUE, in case of success, FALSE - otherwise.
   */
  public boolean insertParameter(String text, int offset) {
    return tappsd.insertParameter(text, offset);
  }

  /**
   * Appending next to a trailing parameter first inserts a separating space (see the document's
   * insertString).
   */
  public boolean insertParameterAtEnd(String text) {
    return tappsd.insertParameter(text, tappsd.getLength());
  }

  /**
   * Inserts the text to the document, at current caret position by default, or if the text is
   * selected - replaces. Character attributes is set to Text.
   * 
   * @param text String
   * @return boolean
   */
  public boolean insertText(String text) {
    return tappsd.insertText(text);
  }

  /**
   * Inserts the text to the document, at the specified offset. Character attributes is set to Text.
   * 
   * @param text String
   * @param offset int
   * @return boolean Returns TRUE, in case of success, FALSE - otherwise.
   */
  public boolean insertText(String text, int offset) {
    return tappsd.insertText(text, offset);
  }

  public boolean insertTextAtEnd(String text) {
    return tappsd.insertText(text, tappsd.getLength());
  }

  /**
   * Splits the document into maximal runs of parameter or non-parameter characters, in document
   * order. getTextStyles must yield the same runs in the same order, because getString pairs the
   * two arrays by index. Touching parameters would merge into one run, which is why the document
   * keeps a space between them.
   */
  public String[] getTextStrings() {
    String[] strings = null;
    ArrayList list = new ArrayList();

    try {
      StringBuffer buffer = new StringBuffer();
      buffer.append(getText(0, 1));
      boolean prevPos = tappsd.isParameterPosition(0);
      boolean curPos;

      for (int i = 1; i < tappsd.getLength(); ++i) {
        curPos = tappsd.isParameterPosition(i);
        if (prevPos != curPos) {
          list.add(new String(buffer));
          buffer.setLength(0);
        }
        buffer.append(getText(i, 1));
        prevPos = tappsd.isParameterPosition(i);
      }
      // adds the last sub-string to the list
      list.add(buffer.toString());
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    // A document whose only run is blank yields null rather than an array; getString turns that
    // into "".
    if (list.size() == 1 && ((String) list.get(0)).trim().length() == 0) {
      // to avoid situations, when TextAndParameterPaneBean has one empty string.
      return null;
    } else {
      // returns the array
      return (String[]) list.toArray(new String[list.size()]);
    }
  }

  /**
   * Uses the same run detection as getTextStrings and emits one style name per run, with the style
   * of the run that just ended.
   */
  public String[] getTextStyles() {
    String[] styles = null;
    Vector list = new Vector(0, 1);

    try {
      boolean prevPos = tappsd.isParameterPosition(0);
      boolean curPos;
      for (int i = 1; i < tappsd.getLength(); ++i) {
        curPos = tappsd.isParameterPosition(i);
        if (prevPos != curPos) {
          if (prevPos) {
            // adds "parameter" style
            list.addElement(STYLE_PARAMETER);
          } else {
            // adds "text" style
            list.addElement(STYLE_TEXT);
          }
        }
        prevPos = tappsd.isParameterPosition(i);
      }
      // adds a style for the very last sub-string in the document.
      if (prevPos) {
        // adds "parameter" style
        list.addElement(STYLE_PARAMETER);
      } else {
        // adds "text" style
        list.addElement(STYLE_TEXT);
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    styles = new String[list.size()];
    // copies the strings to the array
    for (int i = 0; i < list.size(); ++i) {
      styles[i] = list.elementAt(i).toString();
    }
    return styles;
  }

  /**
   * Returns the document content in a string form. Parameters are placed between braces as
   * "{var var_name}", texts are placed as is.
   * 
   * @return String
   */
  public String getString() {
    // Example: the text "a{b" followed by the parameter "x}y" gives "a{{b{var x{}y}".
    String[] s1 = getTextStrings();
    if (s1 == null) {
      return "";
    }
    String[] styles = getTextStyles();
    StringBuffer sBuffer = new StringBuffer(tappsd.getLength());
    for (int i = 0; i < s1.length; ++i) {
      String s2 = s1[i];
      if (styles[i].equals("text")) {
        // Only the first '{' of a text run is checked. If it opens one of the listed tokens, the
        // whole run stays unquoted, and setString reads the token back as plain text.
        int ind = s2.indexOf('{');
        if (ind >= 0) {
          String sub = s2.substring(ind);
          // if a sub-string starts with "{modeldir}", "{rundir}", "{homedir}" or
          // "{root " we do not want to quote it.
          if (!(sub.startsWith("{modeldir}") || sub.startsWith("{rundir}")
              || sub.startsWith("{homedir}") || sub.startsWith("{root "))) {
            s2 = quote(s2, '{');
          }
        }
        sBuffer.append(s2);
      } else {
        if (s2.indexOf('{') >= 0 || s2.indexOf('}') >= 0) {
          s2 = quote(s2, '}');
        }
        sBuffer.append('{');
        sBuffer.append("var ");
        sBuffer.append(s2);
        sBuffer.append('}');
      }
    }

    return sBuffer.toString();
  }

  /**
   * Puts '{' before every '{' and every c. Text passes c = '{', so only '{' is escaped. Parameter
   * names pass '}', so both braces are escaped, because an unescaped '}' ends a name in setString.
   */
  private String quote(String s, char c) {
    StringBuffer sBuffer = new StringBuffer(s.length() + 2/* a init capacity */);
    char ch;
    for (int i = 0; i < s.length(); ++i) {
      ch = s.charAt(i);
      if (ch == '{' || ch == c) {
        sBuffer.append('{');
      }
      sBuffer.append(ch);
    }
    return sBuffer.toString();
  }

  /*
   * Restores the document content from string to such, which can be inserted into
   * TextAndParameterPaneBean. Document contains two types of content. One of them is the texts and
   * another is the parameters, written as "{var name}". Braces, which are a part of a text or a
   * parameter name, are quoted by a preceding '{' symbol, i.e. "{{" and "{}". For example, if
   * parameter name is "{myparam}", its string representation will be: "{var {{myparam{}}".
   */
  public void setString(String s1) {
    clear();
    int curPos = 0;
    int startSubPos;
    char curChar;
    int endSubPos;
    StringBuffer strParameter;
    // A null s1 fails here after the document has already been cleared.
    int strLength = s1.length();

    // After each '{': "{{" and "{}" give a literal brace, "{var name}" gives a parameter, and any
    // other '{' stays as text. "{var a}{var b}" comes back as "a", " ", "b", because the document
    // separates adjacent parameters with a space.
    try {
      // the loop stops, when it finds that we have no the parameter
      while ((startSubPos = s1.indexOf('{', curPos)) >= 0) {
        // to add the text up to the "{"
        tappsd.insertString(tappsd.getLength(), s1.substring(curPos, startSubPos), styleText);
        // increments to exclude the "{"
        curPos = startSubPos + 1;
        // in case, if "{" was the last symbol in the string.
        if (curPos == strLength) {
          // adds the rest of the string to the document
          tappsd.insertString(tappsd.getLength(), s1.substring(startSubPos), styleText);
          // A lone trailing '{' is kept as text.
          break;
        }
        curChar = s1.charAt(curPos);
        // in case, if it is the masked symbol, it will be added to the document as is.
        if (curChar == '{' || curChar == '}') {
          tappsd.insertString(tappsd.getLength(), s1.substring(curPos, curPos + 1), styleText);
          // increments once to exclude the masked symbol
          ++curPos;
        } else if (s1.startsWith("var ", curPos)) {
          curPos += "var ".length();
          strParameter = new StringBuffer();
          endSubPos = curPos;
          // Within a name, '{' before '{' or '}' yields that brace, and '{' before any other
          // character is kept along with it. The first unescaped '}' ends the name.
          while (endSubPos < strLength) {
            if ((curChar = s1.charAt(endSubPos)) == '}') {
              break;
            }
            if (curChar == '{') {
              if (endSubPos < strLength - 1) {
                curChar = s1.charAt(++endSubPos);
                if (curChar == '{' || curChar == '}') {
                  strParameter.append(curChar);
                } else {
                  strParameter.append('{');
                  strParameter.append(curChar);
                }
              } else {
                // in case, if it the last symbol of the parameter
                strParameter.append('{');
              }
            } else {
              strParameter.append(curChar);
            }
            ++endSubPos;
          }
          // With no closing '}', the rest becomes text prefixed with "{var ", with escapes already
          // resolved; "{var a{}b" becomes the text "{var a}b".
          if (endSubPos == strLength) {
            // in case, if bad parameter string, adds it as text.
            tappsd.insertString(tappsd.getLength(), "{var " + strParameter.toString(), styleText);
            curPos = endSubPos;
            break;
          }
          // adds the parameter to the document
          tappsd.insertString(tappsd.getLength(), strParameter.toString(), styleParameter);
          // increments to exclude the "}"
          curPos = ++endSubPos;
        } else {
          // Only the '{' itself is inserted here; the characters after it are handled as ordinary
          // text on the next pass.
          tappsd.insertString(tappsd.getLength(), s1.substring(startSubPos, curPos), styleText);
        }
      }
      if (curPos < strLength) {
        // adds the rest of the string to the document
        tappsd.insertString(tappsd.getLength(), s1.substring(curPos), styleText);
      }
    } catch (BadLocationException exc) {
      // Whatever was inserted before the failure stays in the document.
      SysLog.log(Log.ERROR, exc, new IString(CLASS, 53848, "Unable to insert text in the viewer."));
    }
  }

  /**
   * strings and styles are parallel arrays, as returned by getTextStrings and getTextStyles. If
   * their lengths differ, the document is only cleared. Any style other than STYLE_PARAMETER is
   * inserted as text, and an element whose insertion fails is skipped.
   */
  public void setText(String[] strings, String[] styles) {
    clear();
    if (strings == null || strings.length != styles.length) {
      return;
    }
    for (int i = 0; i < strings.length; ++i) {
      String s1 = strings[i];
      try {
        if (styles[i].equals(STYLE_PARAMETER)) {
          tappsd.insertString(tappsd.getLength(), s1, styleParameter);
        } else {
          tappsd.insertString(tappsd.getLength(), s1, styleText);
        }
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }

  /**
   * Clears the content of the TextAndParameterPaneBean document.
   */
  public void clear() {
    try {
      tappsd.remove(0, tappsd.getLength());
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
   * The class represents the document model for TextAndParameterPaneBean.
   */
  private class TextAndParameterPaneStyledDocument extends DefaultStyledDocument {
    /**
     * Every character here carries either styleParameter or styleText. insertString and remove add
     * a text space wherever they would otherwise join two parameters, so a change of kind marks
     * the edge of a single parameter.
     */
    TextAndParameterPaneBean tapp;

    private TextAndParameterPaneStyledDocument(TextAndParameterPaneBean _tapp) {
      tapp = _tapp;
    }

    /**
     * Inserts the sting to the document at the given offset. Before insertion, checks operation
     * correctness and if necessary - moves the offset to outside of the parameter area.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      // if another style is specified -> the compare method doesn't work.
      AttributeSet newStyle;
      // Caller styles are matched to styleParameter by string form, ignoring case. Anything else
      // is stored as styleText, so the document holds only these two styles.
      String curStyle = a.toString().toUpperCase();
      if (curStyle.equals(tapp.styleParameter.toString().toUpperCase())) {
        newStyle = tapp.styleParameter;
      } else {
        // inserts as a text.
        newStyle = tapp.styleText;
      }
      // An offset inside a parameter moves to just past its end, and the caret follows, so this
      // insert does not split a parameter.
      int newOffs = offs;
      // in case if newOffs is inside a parameter.
      if (isParameterPosition(newOffs)) {
        if (isParameterPositionStart(newOffs)) {
          // do nothing
        } else {
          while (!isParameterPositionEnd(newOffs)) {
            ++newOffs;
          }
          tapp.setCaretPosition(newOffs);
        }
      }
      // A new parameter placed against an existing one gets a text space between them. At the old
      // one's start the space goes in first and the new name before it ("NEW OLD"). At its end the
      // offset steps past the space ("OLD NEW"). These recursive calls insert text, so they add no
      // further spaces.
      if (newStyle.isEqual(tapp.styleParameter)) {
        // separates the new parameter from an adjacent one by a space.
        if (isParameterPositionStart(newOffs)) {
          insertString(newOffs, " ", tapp.styleText);
        } else if (isParameterPositionEnd(newOffs)) {
          insertString(newOffs++, " ", tapp.styleText);
        }
      }
      super.insertString(newOffs, str, newStyle);
    }

    /**
     * Removes the string from the document. Before removing, checks operation correctness and if
     * necessary - move the offset and the length to outside of the parameter area. If the removing
     * substring is the parameter's boundary, adds a space to the place of removed parameter's
     * boundary.
     */
    public void remove(int offs, int len) throws BadLocationException {
      // Removing exactly the text between two parameters would join them, so a space is inserted
      // first and the removal shifted past it. Example: parameter "A", text "xy", parameter "B";
      // remove(1, 2) leaves "A B".
      int newOffs = offs;
      int newLen = len;
      if (isParameterPositionEnd(newOffs) && isParameterPositionStart(newOffs + newLen)) {
        // keeps the adjacent parameters separated by a space.
        insertString(newOffs++, " ", tapp.styleText);
      } else if (isParameterPosition(newOffs)) {
        // A range starting inside a parameter is extended back to that parameter's start; its end
        // stays fixed.
        while (newOffs > 0 && !isParameterPositionStart(newOffs)) {
          ++newLen;
          --newOffs;
        }
      }

      super.remove(newOffs, newLen);
    }

    /**
     * Negative offsets and lookup failures count as false.
     */
    public boolean isParameterPosition(int curPos) {
      try {
        if (curPos < 0) {
          return false;
        }
        if (getCharacterElement(curPos).getAttributes().isEqual(tapp.styleParameter)) {
          return true;
        }
      } catch (Exception exc) {
      }
      return false;
    }

    /**
     * True at a parameter's first character: a parameter character preceded by text, or at offset
     * 0. A parameter character preceded by another parameter does not count, which is why
     * parameters are kept apart.
     */
    public boolean isParameterPositionStart(int curPos) {
      if (curPos > 0) {
        try {
          if (getCharacterElement(curPos).getAttributes().isEqual(tapp.styleParameter)) {
            if (getCharacterElement(curPos - 1).getAttributes().isEqual(tapp.styleText)) {
              return true;
            } else {
              return false;
            }
          } else {
            return false;
          }
        } catch (Exception exc) {
          return false;
        }
      } else if (curPos == 0) {
        if (getCharacterElement(curPos).getAttributes().isEqual(tapp.styleParameter)) {
          return true;
        } else {
          return false;
        }
      } else {
        // no exception, but this is a bad situation.
        return false;
      }
    }

    /**
     * True at the offset just past a parameter: text after a parameter character, or the document
     * length after a trailing parameter. With parameter "ab" at offsets 0 to 1 followed by text, 2
     * is its end and 0 its start.
     */
    public boolean isParameterPositionEnd(int curPos) {
      if (curPos < getLength()) {
        try {
          if (getCharacterElement(curPos).getAttributes().isEqual(tapp.styleText)) {
            if (getCharacterElement(curPos - 1).getAttributes().isEqual(tapp.styleParameter)) {
              return true;
            } else {
              return false;
            }
          } else {
            return false;
          }
        } catch (Exception exc) {
          return false;
        }
      } else if (curPos == getLength()) {
        if (getCharacterElement(curPos - 1).getAttributes().isEqual(tapp.styleParameter)) {
          return true;
        } else {
          return false;
        }
      } else {
        // no exception, but this is a bad situation.
        return false;
      }
    }

    public boolean insertParameter(String text) {
      try {
        // The selection is removed first so the parameter replaces it. The insert position is read
        // again afterwards, because the removal can move the selection start, for example back to
        // a parameter's start.
        int selectStart = tapp.getSelectionStart();
        int selectEnd = tapp.getSelectionEnd();
        // if text is selected, removes it before inserting.
        if (selectStart != selectEnd) {
          remove(selectStart, Math.abs(selectEnd - selectStart));
        }

        insertString(tapp.getSelectionStart(), text, tapp.styleParameter);
        return true;
      } catch (Exception exc) {
        exc.printStackTrace();
        return false;
      }
    }

    public boolean insertParameter(String text, int offset) {
      try {
        int newOffset = offset;
        // Offsets past the end are clamped to the document length.
        if (offset > getLength()) {
          newOffset = getLength();
        }
        insertString(newOffset, text, tapp.styleParameter);
        return true;
      } catch (Exception exc) {
        exc.printStackTrace();
        return false;
      }
    }

    public boolean insertText(String text) {
      try {
        int selectStart = tapp.getSelectionStart();
        int selectEnd = tapp.getSelectionEnd();
        // if text is selected, removes it before inserting.
        if (selectStart != selectEnd) {
          remove(selectStart, Math.abs(selectEnd - selectStart));
        }
        insertString(tapp.getSelectionStart(), text, tapp.styleText);
        return true;
      } catch (Exception exc) {
        exc.printStackTrace();
        return false;
      }
    }

    public boolean insertText(String text, int offset) {
      try {
        int newOffset = offset;
        if (offset > getLength()) {
          newOffset = getLength();
        }
        insertString(newOffset, text, tapp.styleText);
        return true;
      } catch (Exception exc) {
        exc.printStackTrace();
        return false;
      }
    }
  } // end class TextAndParameterPaneStyledDocument

  /**
   * Test frame: TEST prints getString and the runs, Enter in the field inserts its trimmed text as
   * a parameter, and SetString parses the field with setString.
   */
  public static void main(String[] args) {
    JFrame f = new JFrame("TextAndParameterPaneBean Test");

    final TextAndParameterPaneBean tapp = new TextAndParameterPaneBean();
    JButton test = new JButton("TEST");
    final JTextField editName = new JTextField(20);
    JButton b1 = new JButton("Exit");
    JButton setString = new JButton("SetString");
    JPanel p = new JPanel(new FlowLayout());
    p.add(test);
    p.add(new JLabel("  Parm name:"));
    p.add(editName);
    p.add(setString);
    p.add(b1);
    f.setSize(600, 550);
    f.getContentPane().add(tapp, BorderLayout.CENTER);
    f.getContentPane().add(p, BorderLayout.SOUTH);
    test.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("String = '" + tapp.getString() + "'");
        String texts[] = tapp.getTextStrings();
        if (texts == null) {
          texts = new String[0];
        }
        String styles[] = tapp.getTextStyles();
        System.out.println("Strings.   nText=" + texts.length + "   nStyle=" + styles.length);
        for (int i = 0; i < texts.length; i++) {
          System.out.println(i + "\t" + styles[i] + "\t'" + texts[i] + "'");
        }
      }
    });
    b1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });
    setString.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tapp.setString(editName.getText());
      }
    });
    editName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tapp.insertParameter(editName.getText().trim());
      }
    });
    f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    f.setVisible(true);
  }
}
