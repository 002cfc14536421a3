package com.elranex.frameworks.designdriver.utils;

import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Helpers shared by the design drivers.
 */
public class DesignDriverUtils
{
	private static final transient Class CLASS = DesignDriverUtils.class;

	/** meta-model names of the design driver components */
	private static final String[] DRIVER_COMPONENTS = {
		"com.elranex.component.DOE",
		"com.elranex.component.Optimization",
		"com.elranex.component.MonteCarlo",
		"com.elranex.component.Reliability",
		"com.elranex.component.SixSigma",
		"com.elranex.component.Taguchi",
		"com.elranex.component.TargetSolver",
		"com.elranex.component.SDI",
		"com.elranex.component.Exploration"
	};

	private DesignDriverUtils()
	{
	}

	/**
	 * Returns the meta-model names of the design driver components.
	 *
	 * @return a new array of component type names
	 */
	public static String[] getDriverComponentNames()
	{
		return DRIVER_COMPONENTS.clone();
	}

	/**
	 * Finds the parameter an attribute or option is mapped to at design time: the path is looked
	 * up among the parameters of the component, then among those of the model's root component.
	 *
	 * @param modelManager the model holding the component
	 * @param path the full path name stored for the mapping
	 * @param component the driver component, may be null
	 * @return the parameter, or null when the path does not resolve
	 */
	public static VariableReference getMappedAttrVarRef(DtModelManager modelManager, String path,
		DtComponent component)
	{
		if (path == null || path.length() == 0) {
			return null;
		}
		if (component != null) {
			try {
				return new VariableReference(component, path);
			} catch (Exception e) {
				// try the root component
			}
		}
		if (modelManager != null) {
			try {
				DtComponent root = modelManager.getRootComponent();
				if (root != null && root != component) {
					return new VariableReference(root, path);
				}
			} catch (Exception e) {
				// not found
			}
		}
		return null;
	}

	/**
	 * Finds the parameter an attribute or option is mapped to at run time, by its full path name
	 * in the context; the component is used when the context does not hold it.
	 *
	 * @param path the full path name stored for the mapping
	 * @param context the run-time context
	 * @param component the driver component, may be null
	 * @return the parameter, or null when the path does not resolve
	 */
	public static VariableReference getMappedAttrVarRef(String path, Context context, DtComponent component)
	{
		if (path == null || path.length() == 0) {
			return null;
		}
		if (context != null) {
			try {
				return new VariableReference(context, path);
			} catch (Exception e) {
				// try the component
			}
		}
		if (component != null) {
			try {
				return new VariableReference(component, path);
			} catch (Exception e) {
				// not found
			}
		}
		return null;
	}

	/**
	 * Returns the names under which the values of a design parameter are reported: its full path
	 * name, or for a whole array one name per element, e.g. "x[0]", "x[1]".
	 *
	 * @param parameter the design parameter
	 * @return the names
	 */
	public static Collection getDesignParameterNames(DesignParameter parameter)
	{
		ArrayList names = new ArrayList();
		VariableReference ref = parameter.getVariableReference();
		try {
			if (ref != null && ref.getIndexes() == null && ref.getVariable() instanceof ArrayVariable) {
				ArrayVariable array = (ArrayVariable) ref.getVariable();
				String base = ref.getFullPathName();
				int[] dims = array.getDimSize();
				int total = 1;
				for (int i = 0; i < dims.length; i++) {
					total *= dims[i];
				}
				int[] idx = new int[dims.length];
				for (int n = 0; n < total; n++) {
					names.add(base + "[" + VariableUtil.indexesToString(idx) + "]");
					for (int d = dims.length - 1; d >= 0; d--) {
						if (++idx[d] < dims[d]) {
							break;
						}
						idx[d] = 0;
					}
				}
				return names;
			}
			names.add(ref != null ? ref.getFullPathName() : parameter.getName());
		} catch (Exception e) {
			names.clear();
			names.add(parameter.getName());
		}
		return names;
	}
}
