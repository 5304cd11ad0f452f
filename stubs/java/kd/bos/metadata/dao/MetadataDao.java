/*
 * Stand-in for the host platform: reads the design metadata of a form, found through bos_formmeta.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class MetadataDao {
    /** The id of the form with this number, or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        QFilter filter = new QFilter("number", "=", number);
        return DataStore.rows("bos_formmeta").stream().filter(filter::test).map(row -> row.getString("id"))
            .findFirst().orElse(null);
    }

    public static Object readMeta(String id, MetaCategory category) {
        DynamicObject form = DataStore.find("bos_formmeta", id);
        List<ControlAp<?>> items = new ArrayList<>();
        if (form != null) {
            EntityMetadataCache.getDataEntityType(form.getString("number")).getAttachmentPanels()
                .forEach((key, name) -> items.add(new AttachmentPanelAp(key, name)));
        }
        return new FormMetadata(items);
    }
}
