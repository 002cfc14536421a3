/*
 * Builds the calculator's keypad, a grid of labeled buttons whose clicks become edits on a
 * CalculationEditor. getButtonStrings fixes the label order. The constructor lays the buttons out
 * row by row, six per row, on a GridBagLayout. ButtonHandler routes each click by its action
 * command to the editor's insert, evaluate or clearText. buttonList and buttonArray are filled in
 * the same order, so a label's index in the list is also its button's index, which
 * setCalculateEnabled relies on. getFrame is a standalone helper that finds the frame enclosing
 * any component.
 */
package com.elranex.sdk.calc;

import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/*
 *Class will make buttons and handle their events
 */
class ButtonPanel extends JPanel {

    /**
     * Class token used as the key for the localized messages looked up below.
     */
    private static final transient Class CLASS = ButtonPanel.class;

    //Declare Strings and assign actual values
    final static String BUTTON_ZERO     = "0";
    final static String BUTTON_ONE      = "1";
    final static String BUTTON_TWO      = "2";
    final static String BUTTON_THREE    = "3";
    final static String BUTTON_FOUR     = "4";
    final static String BUTTON_FIVE     = "5";
    final static String BUTTON_SIX      = "6";
    final static String BUTTON_SEVEN    = "7";
    final static String BUTTON_EIGHT    = "8";
    final static String BUTTON_NINE     = "9";
    final static String BUTTON_POINT    = ".";
    final static String BUTTON_PLUS     = "+";
    final static String BUTTON_DIVIDE   = "/";
    final static String BUTTON_MINUS    = "-";
    final static String BUTTON_STAR     = "*";
    final static String BUTTON_BRACES   = "( )";
    final static String BUTTON_AND      = "&&";
    final static String BUTTON_OR       = "||";
    final static String BUTTON_GREATER  = ">";
    final static String BUTTON_LESS     = "<";
    final static String BUTTON_GREQ     = ">=";
    final static String BUTTON_LEEQ     = "<=";
    final static String BUTTON_NOT      = "!";
    final static String BUTTON_COMPARE  = "==";
    final static String BUTTON_NOTEQ    = "!=";
    final static String BUTTON_REMINDER = "%";
    final static String BUTTON_EQUAL    = "=";
    final static String BUTTON_CAP      = "^";
    final static String BUTTON_SIN      = "sin";
    final static String BUTTON_COS      = "cos";
    final static String BUTTON_TAN      = "tan";
    final static String BUTTON_SQRT     = "sqrt";
    final static String BUTTON_EXPONENT = "e";
    final static String BUTTON_PI       = "pi";
    final static String BUTTON_LOG      = "log10";
    final static String BUTTON_LN       = "ln";
    final static String BUTTON_CALC;
    final static String BUTTON_CLEAR;

    static {
        // The Calculate and Clear labels come from the resource manager, so they may be
        // translated; the handler compares commands against these loaded values, not fixed English
        // text.
        BUTTON_CALC  = ResMgr.getMessage(CLASS, 39101, "Calculate");
        BUTTON_CLEAR = ResMgr.getMessage(CLASS, 15309, "Clear");
    }

    //Up to 42 button with text label
    private Vector buttonList;

    //One component for every button
    private JButton[] buttonArray;
    /**
     * Editor that receives every insert, evaluate and clear request from the handler; it is set
     * once in the constructor.
     */
    private CalculationEditor compViewer = null;

    //Constructor to setup panel
    public ButtonPanel(CalculationEditor parent) {

        compViewer = parent;

        //Get the button strings
        buttonList = getButtonStrings();
        setLayout(new GridBagLayout());

        //create a buttons for every in buttonList
        buttonArray = new JButton[buttonList.size()];

        //Handle over actionlistening to the panel
        ButtonHandler handler = new ButtonHandler();
        // Shared index into buttonList and buttonArray; it advances once per placed button, so it
        // ends equal to the list size.
        int count = 0;

        //creates a 2 pixel border around panel
        setBorder(BorderFactory.createEmptyBorder(2,2,0,2));

        //Setup button custom properties
        Insets insets               = new Insets (0, 0, 0, 0);
        // Every button shares these Insets and Dimension objects; 40 by 25 pixels is both the
        // preferred and the minimum size, so the grid does not shrink buttons below that.
        Dimension prefferedSize     = new Dimension (40, 25);
        Insets insetSize = new Insets (1, 1, 1, 1);
        int row = 0;
        int col = 0;

        //Render every button
        while( row < 7 ){
            // Up to 7 rows of up to 6 columns; with 38 labels the first six rows are full, and the
            // seventh holds only Calculate and Clear, after which count ends the inner loop.
            col = 0;
            while( col < 6 && count < buttonArray.length){

                //Get Button -- Labels
                String buttonLabel = buttonList.elementAt(count).toString();
                //Defaults
                buttonArray[count] = new JButton (buttonLabel);

                //Setup buttons
                buttonArray[count].setMargin(insets);
                buttonArray[count].setPreferredSize(prefferedSize);
                buttonArray[count].setMinimumSize(prefferedSize);
                buttonArray[count].addActionListener(handler);
                // Every button gets this font first; the minus branch and the Calculate/Clear
                // branch below replace it with another UIManager font.
                buttonArray[count].setFont(UIManager.getFont("ESIFont.mediumBold"));

                //Function for button specific properties
                if (buttonLabel == BUTTON_ZERO || buttonLabel == BUTTON_ONE ||
                    buttonLabel == BUTTON_TWO || buttonLabel == BUTTON_THREE ||
                    buttonLabel == BUTTON_FOUR || buttonLabel == BUTTON_FIVE ||
                    buttonLabel == BUTTON_SIX || buttonLabel == BUTTON_SEVEN ||
                    buttonLabel == BUTTON_EIGHT || buttonLabel == BUTTON_NINE ||
                    buttonLabel == BUTTON_POINT) {
                    // The reference comparisons work because the labels in buttonList are these
                    // same constant String objects; digits and the decimal point are drawn in
                    // blue.
                    buttonArray[count].setForeground(Color.blue);
                } else if (buttonLabel == BUTTON_SIN || buttonLabel == BUTTON_COS ||
                           buttonLabel == BUTTON_TAN || buttonLabel == BUTTON_SQRT ||
                           buttonLabel == BUTTON_LOG || buttonLabel == BUTTON_LN) {
                    // Function names get their own color, distinct from the constants pi and e.
                    buttonArray[count].setForeground(new Color(149,81,151));
                } else if (buttonLabel == BUTTON_PI || buttonLabel == BUTTON_EXPONENT) {
                    buttonArray[count].setForeground(new Color(47,47,123));
                } else if (buttonLabel == BUTTON_MINUS) {
                    buttonArray[count].setForeground(Color.BLACK);
                    String font = "ESIFont.largeBold";
                    buttonArray[count].setFont(UIManager.getFont(font));
                } else if (buttonLabel == BUTTON_CALC || buttonLabel == BUTTON_CLEAR) {
                    buttonArray[count].setForeground(Color.BLACK);
                    String font = "ESIFont.medium";
                    buttonArray[count].setFont(UIManager.getFont(font));

                } else {
                    buttonArray[count].setForeground(Color.BLACK);
                }
                //End button specific property setting

                //Special buttons
                if (buttonLabel == BUTTON_CALC){
                    // Calculate spans three columns, starting at column 0 of the last row.
                    add(buttonArray[count], new GridBagConstraints(col, row, 3, 1, 1, 1,
                                                    GridBagConstraints.CENTER,GridBagConstraints.BOTH, insetSize,0,0));

                    //Need to have calculate button disabled when there's an error in  expression
                    buttonArray[count].setEnabled(true);
                    count++;
                }
                else if (buttonLabel == BUTTON_CLEAR) {
                    // Clear is reached with col = 1, so gridx is 1 + 2 = 3, and its three-column
                    // span covers columns 3 to 5, beside Calculate's columns 0 to 2.
                    add(buttonArray[count], new GridBagConstraints(col + 2, row, 3, 1, 1, 1,
                                                    GridBagConstraints.CENTER,GridBagConstraints.BOTH, insetSize,0,0));
                    count++;
                }
                 else { //Populate rest of buttons

                    // Every other button takes one cell at (col, row).
                    add(buttonArray[count], new GridBagConstraints(col, row, 1, 1, 1, 1,
                                                    GridBagConstraints.CENTER,GridBagConstraints.BOTH, insetSize,0,0));
                    count++;
                }
                col = col + 1;
            }
            row = row + 1;
        }
    }

    /**
     * Internal class for button handling.
     * Action is performed depending on which button is clicked
     * Handled here by the actionCommand of button clicked
     */
    class ButtonHandler implements ActionListener {
      //Handle which button was pressed
      @Override
      public void actionPerformed(ActionEvent e) {

          String toInsert = "";
          Object okay;
          // A JButton's action command defaults to its label text, so commands match the button
          // strings.
          String actionCommand = e.getActionCommand();

          //Compare actionCommand to button strings

          //Try to clear up all text in input area
          if (actionCommand.equalsIgnoreCase(BUTTON_CLEAR)){

              // A Yes/No confirmation guards the clear, because it erases all calculations.
              String message, title;
              int messageType;
              message = ResMgr.getMessage(CLASS, 60163,"This will erase all the calculations.\n Is that what you wish to do?");
              title = ResMgr.getMessage(CLASS, 27069,"Clear Calculations");
              messageType = JOptionPane.YES_NO_OPTION;

              // showConfirmDialog returns an int, boxed here; JOptionPane.YES_OPTION is 0, so
              // comparing its string form with "0" detects Yes, while No or closing the dialog
              // leaves the text unchanged.
              okay = JOptionPane.showConfirmDialog(ButtonPanel.this, message, title, messageType);
              if (okay.toString().equals("0")){

                      compViewer.clearText();
              }
          }
          //Calculate button pressed
          else if ((actionCommand.equalsIgnoreCase(BUTTON_CALC))){
              // Evaluation is left entirely to the editor.
              compViewer.evaluate();
          }
          //Case of functions and constants -- append parentheses
          else if (actionCommand.equalsIgnoreCase(BUTTON_LOG) ||
                  actionCommand.equalsIgnoreCase(BUTTON_LN) ||
                  actionCommand.equalsIgnoreCase(BUTTON_SIN) ||
                  actionCommand.equalsIgnoreCase(BUTTON_COS) ||
                  actionCommand.equalsIgnoreCase(BUTTON_TAN) ||
                  actionCommand.equalsIgnoreCase(BUTTON_SQRT) ||
                  actionCommand.equalsIgnoreCase(BUTTON_EXPONENT) ||
                  actionCommand.equalsIgnoreCase(BUTTON_PI)){

                  //Get actionCommand and add on piece
                  toInsert = actionCommand + BUTTON_BRACES;
                  // Functions and the constants e and pi are inserted with an empty pair of
                  // parentheses; for example sin becomes "sin( )" and pi becomes "pi( )".
                  compViewer.insert( toInsert );
          }
          else{
              //for all other buttons just add their respective actionCommand
              compViewer.insert( actionCommand );

          }
      }
  }

  /**
   * Walks up the parent chain from c to the nearest JFrame, returning c itself if it is a frame;
   * when the chain runs out without one, a new JFrame is returned rather than null, so callers
   * still get a frame to use as a dialog owner.
   */
  public static JFrame getFrame( Component c ) {
      if( c instanceof JFrame) {
          return (JFrame) c;
      }
      Container parent = c.getParent();
      while ( parent != null && ! ( parent instanceof JFrame) ) {
          parent = parent.getParent();
          if( parent == null || !( parent instanceof Container) ) {
              return new JFrame();
          }
      }
      if( parent == null)
          return new JFrame();
      return (JFrame) parent;
  }

  /**
   * Set calculate button enabled or disabled
   */
  public void setCalculateEnabled(boolean enable){
      // indexOf uses equals to find the label's position, for example 36 for Calculate as the 37th
      // entry, and that same index selects its button because both collections were filled in the
      // same order.
      buttonArray[buttonList.indexOf(BUTTON_CALC)].setEnabled(enable);
  }

  /**
   * Add Strings to buttonList.
   */
  private Vector getButtonStrings() {

      // Insertion order is the on-screen order: each run of six entries fills one grid row, so
      // moving an entry moves its button to another cell.
      Vector vect = new Vector();
      //first row
      vect.add(BUTTON_SIN);
      vect.add(BUTTON_COS);
      vect.add(BUTTON_TAN);
      vect.add(BUTTON_SQRT);
      vect.add(BUTTON_LOG);
      vect.add(BUTTON_LN);

      //second row
      vect.add(BUTTON_LESS);
      vect.add(BUTTON_LEEQ);
      vect.add(BUTTON_NOTEQ);
        vect.add(BUTTON_COMPARE);
        vect.add(BUTTON_GREQ);
      vect.add(BUTTON_GREATER);

      //third row
      vect.add(BUTTON_SEVEN);
      vect.add(BUTTON_EIGHT);
      vect.add(BUTTON_NINE);
      vect.add(BUTTON_DIVIDE);
      vect.add(BUTTON_REMINDER);
      vect.add(BUTTON_AND);

      //4th row
      vect.add(BUTTON_FOUR);
      vect.add(BUTTON_FIVE);
      vect.add(BUTTON_SIX);
      vect.add(BUTTON_STAR);
      vect.add(BUTTON_CAP);
      vect.add(BUTTON_OR);

      //5th row
      vect.add(BUTTON_ONE);
      vect.add(BUTTON_TWO);
      vect.add(BUTTON_THREE);
      vect.add(BUTTON_MINUS);
      vect.add(BUTTON_BRACES);
      vect.add(BUTTON_NOT);

      //6th row
      vect.add(BUTTON_ZERO);
      vect.add(BUTTON_POINT);
      vect.add(BUTTON_EQUAL);
      vect.add(BUTTON_PLUS);
      vect.add(BUTTON_EXPONENT);
      vect.add(BUTTON_PI);

      //7th row
      vect.add(BUTTON_CALC);
      vect.add(BUTTON_CLEAR);

      return vect;
    }
}
