/*
 * Fills the generic outputs table with objectives. Ticking a row adds an objective that minimizes,
 * and unticking removes it. The settings columns are direction, target, scale factor and weight
 * factor. Direction is set through setDirection, and the other settings go to the base setSetting,
 * where blank text removes the attribute.
 */
package com.elranex.frameworks.designdriver.gui.opt;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.Objective;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.Collection;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Chooses the outputs of an optimization plan to minimize or maximize (or bring to a target),
 * with their target, scale factor and weight factor.
 */
public class ObjectivesPanel extends AbstractOutputsPanel
{
	private static final transient Class CLASS = ObjectivesPanel.class;

	public ObjectivesPanel()
	{
		super();
		// Column 2 is the first settings column after "use" and the name, which is Direction, so
		// its value is picked from the three direction constants.
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(
			new JComboBox(new String[] {Objective.MINIMIZE, Objective.MAXIMIZE, Objective.TARGET})));
	}

	protected Collection getParameters()
	{
		return plan.getObjectives();
	}

	protected DesignParameter getParameter(String name) throws DesignDriverException
	{
		return plan.getObjective(name);
	}

	protected void addParameter(String name) throws DesignDriverException
	{
		// An objective that already exists is left unchanged, so ticking again keeps its
		// direction. A null result from addObjective means the name is not a model parameter.
		if (plan.getObjective(name) == null && plan.addObjective(name, Objective.MINIMIZE) == null) {
			throw new DesignDriverException(ResMgr.getMessage(CLASS, -1, "\"{0}\" is not a parameter of the model", name));
		}
	}

	protected void removeParameter(String name) throws DesignDriverException
	{
		plan.removeObjective(name);
	}

	protected void setSetting(DesignParameter p, String attrName, String text) throws DesignDriverException
	{
		// The cast holds because getParameter returns plan objectives. Direction text is passed as
		// is, with no trimming and no blank removal.
		if (attrName.equals(Objective.DIRECTION)) {
			((Objective) p).setDirection(text);
			return;
		}
		super.setSetting(p, attrName, text);
	}

	protected String[] getSettingColumns()
	{
		return new String[] {ResMgr.getMessage(CLASS, -1, "Direction"), ResMgr.getMessage(CLASS, -1, "Target"),
			ResMgr.getMessage(CLASS, -1, "Scale Factor"), ResMgr.getMessage(CLASS, -1, "Weight Factor")};
	}

	protected String[] getSettingAttributes()
	{
		// The order must match getSettingColumns, since both are indexed by column-2; for example,
		// column 3 edits ATTR_TARGET under "Target".
		return new String[] {Objective.DIRECTION, Objective.ATTR_TARGET, Objective.SCALE_FACTOR, Objective.WEIGHT_FACTOR};
	}

	protected String getUseTitle()
	{
		return ResMgr.getMessage(CLASS, -1, "Objective");
	}

	protected String getNameTitle()
	{
		return ResMgr.getMessage(CLASS, -1, "Output");
	}
}
