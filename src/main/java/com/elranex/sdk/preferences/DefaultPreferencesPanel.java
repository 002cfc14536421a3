package com.elranex.sdk.preferences;

import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.gui.entryfields.NumberTextField;
import com.elranex.common.gui.entryfields.RealNumberTextField;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  Generic preference panel that builds an editor for each preference of a metamodel.
 */

public class DefaultPreferencesPanel extends AbstractPreferencePanel
{
    @SuppressWarnings("rawtypes")
	private static final transient Class CLASS = DefaultPreferencesPanel.class;

    private String name;
    /**
     * This field hides the one in AbstractPreferencePanel. The editors are built once from it, while
     * getIcon() uses the base class metamodel.
     */
    private MetaModel metaModel;

    /**
     * Maps each Preference to its editor component. apply() walks this map, so values are written
     * back in HashMap order, not in display order.
     */
    private HashMap prefEditors = new HashMap();


    /**
     *  Constructor for the DefaultPreferencesPanel object
     *
     *@param  metaModel  The metamodel whose preferences are shown
     */
    public DefaultPreferencesPanel(MetaModel metaModel)
    {

        this.metaModel = metaModel;

        // Any failure, including a null metaModel, is only printed. The panel is still built,
        // possibly with a null name and only the rows made before the failure.
        try
        {
            super.setMetaModel( metaModel );
            name = metaModel.getDisplayName();
            // name must be set before jbInit(), because the default border title is built from
            // toString().
            jbInit();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

    }


    /**
     *  Gets the panel attribute of the DefaultPreferencesPanel object
     *
     *@return                 The panel value
     */
    @Override
    public Component getPanel()
    {
        return this;
    }


    /**
     *  Builds the editors for all preferences.
     *
     *@exception  Exception   If a preference value cannot be read
     */
    private void jbInit() throws Exception
    {
        this.setLayout( new GridBagLayout() );

        // A null title selects the default title built from toString(), which is the metamodel
        // display name.
        super.setTitleBorder( null );

        int row = 0;
        Iterator it = metaModel.getPreferences().getPreferences().iterator();
        while ( it.hasNext() )
        {
            Preference pref = (Preference)it.next();
            String prefName = pref.getName();
            String prefType = pref.getType();
            String prefLimitType = pref.getVariable().getLimitType();
            JLabel label = new JLabel( prefName + ":" );

            JComponent editor = null;


            // A discrete limit takes precedence over the declared type, so, for example, a
            // discrete integer is shown as a combo box of its allowed values.
            if ( prefLimitType != null && prefLimitType.equals( "com.elranex.limit.Discrete" ) )
            {
                List prefLimitValList = ( (ScalarVariable)pref.getVariable() ).getLimit().getAllowedValueList();
                prefLimitValList.iterator();
                String[] prefLimitValString = new String[ prefLimitValList.size() ];
                for ( int p = 0; p < prefLimitValList.size(); p++ )
                {
                    prefLimitValString[p] = ( (Value)prefLimitValList.get( p ) ).getAsString();
                }

                JComboBox combo = new JComboBox( prefLimitValString );
                // On a non-editable combo a value that is not in the list leaves the selection
                // unchanged.
                combo.setSelectedItem( pref.getAsString() );

                editor = combo;
            }
            else if ( prefType.equals( "integer" ) || prefType.equals( "com.elranex.datatype.Integer" ) )
            {
                IntegerTextField intField = new IntegerTextField();
                intField.setText( pref.getAsString() );
                editor = intField ;
            }

            else if ( prefType.equals( "real" ) || prefType.equals( "com.elranex.datatype.Real" ) )
            {
                RealNumberTextField realField = new RealNumberTextField();
                realField.setText( pref.getAsString() );
                editor = realField ;
            }

            else if ( prefType.equals( "boolean" ) || prefType.equals( "com.elranex.datatype.Bool" ) )
            {
                JCheckBox checkbox = new JCheckBox( prefName );
                // The check box carries its own text, so the label is dropped and the editor spans
                // both columns below.
                label = null;

                checkbox.setSelected( pref.getAsBoolean() );

                editor = checkbox;
            }
            else // string
            {
                JTextField textfield = new JTextField();
                textfield.setText( pref.getAsString() );
                editor = textfield;
            }

            prefEditors.put( pref, editor );

            GridBagConstraints gbc;
            // Two-column grid: the label keeps its natural width in column 0, and the editor in
            // column 1 takes all extra horizontal space (weightx 1.0).
            if ( label != null )
            {
                gbc = new GridBagConstraints(
                    0, row, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets( 5, 5, 5, 5 ),
                    0, 0 );
                this.add( label, gbc );

                gbc = new GridBagConstraints(
                    1, row, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets( 5, 5, 5, 5 ),
                    0, 0 );
                this.add( editor, gbc );
            }
            else
            {
                gbc = new GridBagConstraints(
                    0, row, 2, 1, 1.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets( 5, 5, 5, 5 ),
                    0, 0 );
                this.add( editor, gbc );
            }
            row++;
        }

        // Add a label at the bottom to suck up all the free space.  Without this
        //  each component gets to 'stretch'.
        this.add( new JLabel( " " ),
                new GridBagConstraints( 0, row, 2, 1, 1.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets( 0, 5, 0, 5 ),  0, 0) );

        // Runs after every editor exists. It is called from the constructor, so a subclass
        // override runs before that subclass's own field initializers.
        initialize();
    }


    /**
     *  Sets the name attribute of the DefaultPreferencesPanel object
     *
     *@param  name           The new name value
     */
    @Override
    public void setName( String name )
    {
        // Only changes what toString() returns. The border title already built keeps the old name,
        // and Component.setName is not called.
        this.name = name;
    }


    /**
     *  Does nothing by default.
     */
    @Override
    public void initialize()
    {
    }


    /**
     *  Returns the panel name.
     *
     *@return                 The name
     */
    @Override
    public String toString()
    {
        return name;
    }


    /**
     *  Gets the icon attribute of the DefaultPreferencesPanel object
     *
     *@return    The icon value, or null if it cannot be loaded
     */
    @Override
    public Icon getIcon()
    {
        // A failed icon lookup is treated the same as having no icon.
        try
        {
            // 16-pixel icon
            return getMetaModel().getIcon( 16 );
        }
        catch ( Exception e )
        {}
        return null;
    }


    /**
     *  Writes the editor values back to their preferences.
     *
     *@return                 false if a value could not be set
     */
    @Override
    public boolean apply()
    {
        Iterator it = prefEditors.keySet().iterator();
        while ( it.hasNext() )
        {
            Preference pref = (Preference)it.next();
            Object editor = prefEditors.get( pref );

            try
            {
                if ( editor instanceof JTextField )
                {
                    // Text is trimmed before it is stored, and a blank plain text field is written
                    // as an empty string.
                    String value = ( (JTextField)editor ).getText().trim();

                    if ( editor instanceof NumberTextField && value.length() == 0 )
                    {
                        // Blank numeric fields are not written back
                        continue;
                    }

                    pref.setValue( value );
                }
                else if ( editor instanceof JCheckBox )
                {
                    pref.setValue( ( (JCheckBox)editor ).isSelected() );
                }
                else if ( editor instanceof JComboBox )
                {
                    // A combo with no allowed values has no selected item. The resulting exception
                    // is caught below and reported as an error.
                    pref.setValue( ( (JComboBox)editor ).getSelectedItem().toString() );
                }
            }
            catch ( Exception e )
            {
                // The first failure stops the loop. Preferences already written keep their new
                // values, and the rest keep their old ones.
                ExceptionHandler.showSystemError( this, e,
                    new IString( CLASS, 82324, "Error setting component preferences" ) );

                return false;
            }

        }
        return true;
    }

}
