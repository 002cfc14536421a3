/*
 * Stand-in for the table proxy of the table library that VisualTableFactory
 * loads by this class name; that library is not served here. It makes a
 * PlainTableComponent, a plain JTable of the runs, for a table data model.
 */
package com.elranex.common.visual.etable.version0;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualTableProxy;
import com.elranex.sdk.visual.datamodel.TableVisualModel;
import com.elranex.sdk.visual.options.TableVisualOptions;
import com.elranex.system.sdk.visual.datamodel.TableModelImpl;

public class Version0ETableProxyImpl implements VisualTableProxy
{
    private static final transient Class CLASS = Version0ETableProxyImpl.class;

    public Version0ETableProxyImpl()
    {
    }

    public String getName() throws VisualException
    {
        return "elranex plain tables";
    }

    public VisualComponent createVisualTable(TableVisualModel data, TableVisualOptions vo) throws VisualException
    {
        if (!(data instanceof TableModelImpl))
            throw new VisualException(new IString(CLASS, -1, "A table cannot show a data model of type {0}.",
                data == null ? "null" : data.getClass().getName()));
        return new PlainTableComponent((TableModelImpl) data, vo);
    }
}
