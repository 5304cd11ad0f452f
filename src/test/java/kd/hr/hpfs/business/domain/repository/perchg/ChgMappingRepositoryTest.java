/*
 * Checks the repository for hpfs_filemapmanager documents. It creates an empty document, saves it
 * with one other row, then reads with a number prefix filter. The reads differ in what they
 * return: query gives only the selected field, queryOriginalArray gives the listed fields, and
 * loadDynamicObjectArray gives the full document with its entry rows.
 */
package kd.hr.hpfs.business.domain.repository.perchg;

import static example.Example.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.TestSupport;

class ChgMappingRepositoryTest {
    @Test
    void queriesLoadsAndCreatesMappingDocuments() {
        TestSupport.reset();
        ChgMappingRepository repository = ChgMappingRepository.getInstance();
        DynamicObject doc = repository.generateEmptyDynamicObject();
        assertEquals("hpfs_filemapmanager", doc.getDataEntityType().getName());
        doc.set("number", "hcf_person");
        doc.set("name", "候选人映射");
        doc.getDynamicObjectCollection("entryentity").addNew().set("sourceentry", "basic");
        new HRBaseServiceHelper("hpfs_filemapmanager")
            .save(new DynamicObject[] {doc, row("hpfs_filemapmanager", "number", "other", "name", "x")});
        // The pattern hcf_% keeps the hcf_person document and drops the row numbered other.
        QFilter[] filters = new QFilter("number", "like", "hcf_%").toArray();

        DynamicObject[] projected = repository.query("number", filters);
        assertEquals(1, projected.length);
        assertNull(projected[0].get("name"));
        assertEquals("hcf_person", repository.queryOriginalArray("number, name", filters)[0].getString("number"));

        assertEquals("basic", repository.loadDynamicObjectArray(filters)[0].getDynamicObjectCollection("entryentity")
            .get(0).getString("sourceentry"));
    }
}
