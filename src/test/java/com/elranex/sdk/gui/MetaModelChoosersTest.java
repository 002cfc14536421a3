/*
 * Tests two meta-model pickers. MetaModelChooserCombo must place the preferred meta-models last,
 * in the order the caller gave them. PluginChooserList must refuse a list of tab names that does
 * not match its lists.
 */
package com.elranex.sdk.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.server.Logon;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The meta-model pickers: preferred meta-models come last in the order the caller gave, and tab
 * names must match the lists of a plug-in chooser.
 */
class MetaModelChoosersTest
{
    /**
     * These are the full meta-model names passed to lookupMetaModel. The preferred-order test
     * compares combo item names against them.
     */
    static final String TASK = "com.elranex.component.Task";
    static final String LOOP = "com.elranex.component.Loop";
    static final String DOE = "com.elranex.component.DOE";

    @Test
    void preferredMetaModelsFollowTheCallersOrder() throws Exception
    {
        Logon.initStandalone();
        MetaModelManager mgr = MetaModelManager.instance();
        List<MetaModel> models = List.of(mgr.lookupMetaModel(DOE), mgr.lookupMetaModel(LOOP), mgr.lookupMetaModel(TASK));
        // The anonymous subclass overrides buildMetaModelList, so the combo sees exactly these
        // three models in the order DOE, LOOP, TASK instead of whatever the manager holds.
        MetaModelChooserCombo combo = new MetaModelChooserCombo() {
            protected List buildMetaModelList() {
                return new ArrayList(models);
            }
        };
        // TASK and DOE are preferred and LOOP is not. The expected order is therefore LOOP first,
        // then TASK and DOE as given here, which differs from the DOE-first source list.
        combo.setPreferredMetaModels(new String[] {TASK, DOE});
        combo.setType("any");
        List<String> names = new ArrayList<String>();
        // getAppDataAt returns the MetaModel stored behind each combo row, so its name can be
        // compared.
        for (int i = 0; i < combo.getItemCount(); i++)
            names.add(((MetaModel)combo.getAppDataAt(i)).getName());
        assertEquals(List.of(LOOP, TASK, DOE), names);
    }

    @Test
    void tabNamesMustMatchTheLists()
    {
        // This passes one list against two tab names. The mismatch must raise MetaModelException.
        ArrayList lists = new ArrayList();
        lists.add(new ArrayList());
        assertThrows(MetaModelException.class,
            () -> new PluginChooserList().setMetaModelList(null, new String[] {"a", "b"}, lists));
    }
}
