/*
 * Tests IFileMapManagerService. Saving view objects into the hpfs_filemapmanager document found by
 * its business bill adds entries under entryentity, or, when the scene flag is true, under
 * entryentity_c with "_c" field names. Entries are merged by source entry, and sub-rows continue
 * the seq numbering. Other tests cover filling the hpfs_personfield catalogue from entity
 * metadata, building a missing document in the "extBill" variant, copying sub-rows into a view,
 * resolving an extension entity, merging field blacklists with a page cache, and listing
 * attachment panels. Each test resets the store first.
 */
package kd.hr.hpfs.business.service.fileMap;

import static example.Example.row;
import static example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.TextProperty;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.PageCache;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.TestSupport;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapManagerVO;
import kd.hr.hpfs.business.service.fileMap.vo.FileMapVO;

class FileMapManagerServiceTest {
    private static final String MAP = "hpfs_filemapmanager";
    private final IFileMapManagerService service = IFileMapManagerService.getInstance();

    private static FileMapManagerVO vo(String sourceEntry, String target, FileMapVO... maps) {
        return new FileMapManagerVO(sourceEntry, target, List.of(maps));
    }

    /**
     * A field mapped to the same name with action "add". Its saved sub-row shows isedit and
     * loadpersoninfo true and writepersoninfo false.
     */
    private static FileMapVO add(String field) {
        return new FileMapVO(field, field, "add", true, false);
    }

    private static long document(String bill) {
        // The document's number and business bill are the same bill name, and its id is returned
        // for later queries.
        return save(MAP, "number", bill, "name", "映射", "personnelbusinessbill", bill).getLong("id");
    }

    private static DynamicObjectCollection entries(long id, String entry) {
        return new HRBaseServiceHelper(MAP).queryOne(id).getDynamicObjectCollection(entry);
    }

    /**
     * Renders each sub-row as its tag followed by its seq, for example "name1", so one list checks
     * both order and numbering; c is "" or "_c".
     */
    private static List<String> subRows(DynamicObject entry, String c) {
        return entry.getDynamicObjectCollection("subentryentity" + c).stream()
            .map(sub -> sub.getString("sourcefieldtag" + c) + sub.get("seq")).collect(Collectors.toList());
    }

    /**
     * Catalogue rows of one target entity keyed by number; toMap throws on a duplicate number, so
     * a catalogue holding a field twice fails the test.
     */
    private static Map<String, DynamicObject> catalogue(String entity) {
        return Arrays.stream(new HRBaseServiceHelper("hpfs_personfield")
            .loadDynamicObjectArray(new QFilter("targetentity", "=", entity).toArray()))
            .collect(Collectors.toMap(field -> field.getString("number"), field -> field));
    }

    @Test
    void savesNewEntriesWithTheirSubRows() {
        TestSupport.reset();
        long id = document("hcf_person");
        service.saveFileMapManager(List.of("hcf_person"), List.of(vo("basic", "hrpi_person", add("name"), add("gender")),
            vo("", "hrpi_pertsprop", add("marriage"))), false);

        DynamicObjectCollection entries = entries(id, "entryentity");
        assertEquals(2, entries.size());
        DynamicObject basic = entries.get(0);
        // The source entity is the bill itself, the entry is not system-preset ("0"), and it is
        // first (seq 1).
        assertEquals(List.of("basic", "hrpi_person", "hcf_person", "0", "1"), List.of(basic.getString("sourceentry"),
            basic.getString("targetentity.id"), basic.getString("sourceentity.id"),
            basic.getString("srcentryissyspreset"), basic.getString("seq")));
        assertEquals(List.of("name1", "gender2"), subRows(basic, ""));
        DynamicObject gender = basic.getDynamicObjectCollection("subentryentity").get(1);
        // Saving also fills the catalogue, and the sub-row points at the catalogue row for
        // hrpi_person's gender.
        assertEquals(catalogue("hrpi_person").get("gender").getLong("id"), gender.getLong("targetfieldnew_id"));
        assertEquals("0", gender.getString("ispkid"));
        assertEquals(List.of(true, true, false), List.of(gender.getBoolean("isedit"), gender.getBoolean("loadpersoninfo"),
            gender.getBoolean("writepersoninfo")));
        DynamicObject other = entries.get(1);
        // An empty source entry becomes n_extinfo_fields, in group 其他字段分组, as the second entry.
        assertEquals(List.of("n_extinfo_fields", "其他字段分组", "2"), List.of(other.getString("sourceentry"),
            other.getString("billinfogroup"), other.getString("seq")));
        assertEquals("marriage",
            other.getDynamicObjectCollection("subentryentity").get(0).getString("targetfieldnew.number"));
    }

    @Test
    void existingEntryAndDel() {
        TestSupport.reset();
        long id = document("hcf_person");
        List<String> bills = List.of("hcf_person");
        service.saveFileMapManager(bills, List.of(vo("basic", "hrpi_person", add("name"))), false);
        // The basic entry is reused, so there are still two entries. The name already present is
        // not added again, while description is appended as seq 2.
        service.saveFileMapManager(bills, List.of(vo("edu", "hrpi_pereduexp", add("school")),
            vo("basic", "hrpi_person", add("name"), add("description"))), false);

        DynamicObjectCollection entries = entries(id, "entryentity");
        assertEquals(2, entries.size());
        assertEquals(List.of("name1", "description2"), subRows(entries.get(0), ""));
        assertEquals("hrpi_person", entries.get(0).getDynamicObjectCollection("subentryentity").get(1)
            .getString("targetfieldnew.targetentity"));
        // The new edu entry is appended after basic with seq 2.
        assertEquals(List.of("edu", "2"), List.of(entries.get(1).getString("sourceentry"), entries.get(1).getString("seq")));

        // Deleting name removes it, and deleting gender, which was never present, changes nothing.
        // Description keeps seq 2, so numbers are not compacted.
        service.saveFileMapManager(bills, List.of(vo("basic", "hrpi_person", new FileMapVO("name", "name", "del", true, true),
            new FileMapVO("gender", "gender", "del", true, true))), false);
        assertEquals(List.of("description2"), subRows(entries(id, "entryentity").get(0), ""));

        for (int i = 0; i < 2; i++) {
            // A field with the unknown target nosuch is appended on both saves in this scene, as
            // age3 and age4.
            service.saveFileMapManager(bills, List.of(vo("basic", "hrpi_person",
                new FileMapVO("age", "nosuch", "add", true, true))), false);
        }
        service.saveFileMapManager(bills, List.of(vo("basic", "hrpi_person", add("name"))), false);
        // Numbering continues after the highest seq, so the re-added name becomes name5.
        assertEquals(List.of("description2", "age3", "age4", "name5"), subRows(entries(id, "entryentity").get(0), ""));
    }

    @Test
    void hcfSceneSkipsUnknownTargetFields() {
        TestSupport.reset();
        long id = document("hcf_person");
        // In the hcf scene (true), entries go under entryentity_c, and gender with the unknown
        // target nosuch is skipped. The next save adds gender with a real target as gender2.
        service.saveFileMapManager(List.of("hcf_person"), List.of(vo("hcf_person", "hrpi_person", add("name"),
            new FileMapVO("gender", "nosuch", "add", true, true))), true);
        service.saveFileMapManager(List.of("hcf_person"), List.of(vo("hcf_person", "hrpi_person", add("gender"))), true);

        DynamicObjectCollection entries = entries(id, "entryentity_c");
        assertEquals(1, entries.size());
        DynamicObject entry = entries.get(0);
        assertEquals(List.of("hcf_person", "hcf_person", "hrpi_person", "0", "1"), List.of(
            entry.getString("sourceentity_c.number"), entry.getString("sourceentry_c"),
            entry.getString("targetentity_c.id"), entry.getString("srcentryissyspreset_c"), entry.getString("seq")));
        assertEquals(List.of("name1", "gender2"), subRows(entry, "_c"));
        DynamicObject name = entry.getDynamicObjectCollection("subentryentity_c").get(0);
        // sourcefield_c holds a display name, here 姓名 for name, next to the target field number.
        assertEquals(List.of("姓名", "name"), List.of(name.getString("sourcefield_c"), name.getString("targetfieldnew_c.number")));
        assertTrue(name.getBoolean("isedit_c"));

        for (int i = 0; i < 2; i++) {
            // Saving the empty-source-entry object twice leaves a single n_extinfo_fields entry
            // after hcf_person.
            service.saveFileMapManager(List.of("hcf_person"), List.of(vo("", "hrpi_pertsprop", add("marriage"))), true);
        }
        assertEquals(List.of("hcf_person", "n_extinfo_fields"), entries(id, "entryentity_c").stream()
            .map(row -> row.getString("sourceentry_c")).collect(Collectors.toList()));
    }

    @Test
    void onlyExtBillBuildsAMissingDocument() {
        TestSupport.reset();
        // The current user id becomes the creator of a built document.
        RequestContext.get().setCurrUserId(7L);
        List<FileMapManagerVO> vos = List.of(vo("", "hrpi_pertsprop", add("marriage")));
        // With the boolean overload, no document exists for hcf_pertsprop, so nothing is saved.
        service.saveFileMapManager(List.of("hcf_pertsprop"), vos, false);
        assertEquals(0, new HRBaseServiceHelper(MAP).loadDynamicObjectArray(null).length);

        // The "extBill" overload builds the missing document, taking the bill as number and
        // business bill, 候选人附属信息 as name, and user 7 as creator.
        service.saveFileMapManager(List.of("hcf_pertsprop"), vos, "extBill");
        DynamicObject built = new HRBaseServiceHelper(MAP).loadDynamicObjectArray(null)[0];
        assertEquals(List.of("hcf_pertsprop", "候选人附属信息", "hcf_pertsprop", "7"), List.of(built.getString("number"),
            built.getString("name"), built.getString("personnelbusinessbill.id"), built.getString("creator.id")));

        // With hcf_pereduexp_2 and its name already taken, the built document is numbered
        // hcf_pereduexp_3 and named with suffix _3.
        save(MAP, "number", "hcf_pereduexp_2", "name", "候选人教育经历_2");
        service.saveFileMapManager(List.of("hcf_pereduexp"), List.of(vo("edu", "hrpi_pereduexp", add("school"))), "extBill");
        DynamicObject next = new HRBaseServiceHelper(MAP).queryOne(null,
            new QFilter("personnelbusinessbill", "=", "hcf_pereduexp").toArray(), null);
        assertEquals(List.of("hcf_pereduexp_3", "候选人教育经历_3"), List.of(next.getString("number"), next.getString("name")));
    }

    @Test
    void failedSaveThrows() {
        TestSupport.reset();
        // A document without number and name fails validation on save; both row errors are joined
        // with a comma.
        long id = save(MAP, "personnelbusinessbill", "hcf_person").getLong("id");
        KDBizException e = assertThrows(KDBizException.class, () -> service.saveFileMapManager(List.of("hcf_person"),
            List.of(vo("basic", "hrpi_person", add("name"))), false));
        assertEquals("hpfs_filemapmanager row 1: number is required,hpfs_filemapmanager row 1: name is required",
            e.getMessage());
        // After the failed save, the stored document still has no entries.
        assertTrue(entries(id, "entryentity").isEmpty());
    }

    @Test
    void subRowsAreAppendedToTheView() {
        TestSupport.reset();
        for (String c : List.of("", "_c")) {
            // The source collection holds two sub-rows; shown already holds one row before the
            // call.
            DynamicObjectCollection rows = row(MAP).getDynamicObjectCollection("entryentity" + c).addNew()
                .getDynamicObjectCollection("subentryentity" + c);
            rows.addNew().set("sourcefieldtag" + c, "name");
            rows.addNew().set("isedit" + c, true);
            DynamicObjectCollection shown = row(MAP).getDynamicObjectCollection("entryentity" + c).addNew()
                .getDynamicObjectCollection("subentryentity" + c);
            shown.addNew();
            // The view maps the sub-entry key to its collection, which is how the service reaches
            // the shown rows.
            FormView view = new FormView(Map.of("subentryentity" + c, shown));
            if (c.isEmpty()) {
                service.setSubEntryEntity(rows, view);
            } else {
                service.setSubEntryEntityC(rows, view);
            }
            // The two source rows are appended after the existing one, keeping their values and
            // order.
            assertEquals(3, shown.size());
            assertEquals("name", shown.get(1).getString("sourcefieldtag" + c));
            assertTrue(shown.get(2).getBoolean("isedit" + c));
        }
    }

    @Test
    void catalogueHoldsEveryFieldOfTheTarget() {
        TestSupport.reset();
        // The existing school row keeps its id, and its name 旧 is replaced by the metadata name
        // 学校.
        long schoolId = save("hpfs_personfield", "number", "school", "name", "旧", "targetentity", "hcf_pereduexp").getLong("id");
        DynamicObject entry = row(MAP).getDynamicObjectCollection("entryentity").addNew();
        entry.set("targetentity", "hcf_pereduexp");
        service.insertOrUpdatePersonfields(entry);

        Map<String, DynamicObject> fields = catalogue("hcf_pereduexp");
        // Every field of hcf_pereduexp is catalogued, including id and the attachment panel key.
        assertEquals(Set.of("id", "school", "education", "attachmentpanelap_std"), fields.keySet());
        DynamicObject school = fields.get("school");
        assertEquals(schoolId, school.getLong("id"));
        assertEquals(List.of("学校", "文本", TextProperty.class.getName()), List.of(school.getString("name"),
            school.getString("fieldtype"), school.getString("fieldtypekey")));
        DynamicObject panel = fields.get("attachmentpanelap_std");
        assertEquals(List.of("附件", "附件面板", AttachmentPanelAp.class.getName()), List.of(panel.getString("name"),
            panel.getString("fieldtype"), panel.getString("fieldtypekey")));

        TestSupport.reset();
        DynamicObject entryC = row(MAP).getDynamicObjectCollection("entryentity_c").addNew();
        entryC.set("targetentity_c", "hcf_pereduexp");
        // After a reset, the _c variant catalogues the same fields without the attachment panel
        // and leaves fieldtypekey empty.
        service.insertOrUpdatePersonFieldsOfC(entryC);
        fields = catalogue("hcf_pereduexp");
        assertEquals(Set.of("id", "school", "education"), fields.keySet());
        assertEquals("文本", fields.get("school").getString("fieldtype"));
        assertEquals("", fields.get("school").get("fieldtypekey"));
    }

    @Test
    void mainEntityOfAnExtensionEntity() {
        TestSupport.reset();
        // The extension entity resolves to its main entity; a non-extension entity resolves to
        // itself.
        assertEquals("hcf_person", service.getEntityNameByExtEntityName("hcf_personext").getName());
        assertEquals("hcf_pertsprop", service.getEntityNameByExtEntityName("hcf_pertsprop").getName());
    }

    @Test
    void blackListIsMergedAndCachedInThePage() {
        TestSupport.reset();
        // Blacklists are stored per entity under "<entity>_fields_blacklist" as ";"-separated
        // values. The extension's list and its main entity's list are merged, and gender appears
        // once.
        save("hpfs_devparamconfig", "businesskey", "hcf_person_fields_blacklist", "largebusinessvalue_tag", "birthday;gender");
        save("hpfs_devparamconfig", "businesskey", "hcf_personext_fields_blacklist", "largebusinessvalue_tag", "hobby;gender");
        PageCache page = new PageCache();
        Set<String> expected = Set.of("birthday", "gender", "hobby");
        assertEquals(expected, service.getAllBlackListFields(MetadataServiceHelper.getDataEntityType("hcf_personext"), page));

        TestSupport.reset();
        // After a reset the configuration rows are gone, yet the same set comes back, served from
        // the page cache; the result is compared as a set.
        assertEquals(expected, Set.copyOf(
            service.getAllBlackListFields(MetadataServiceHelper.getDataEntityType("hcf_personext"), page)));
    }

    @Test
    void attachmentPanelsOfAForm() {
        TestSupport.reset();
        List<AttachmentPanelAp> panels = service.getAllAttachementPanel("hcf_pereduexp");
        // hcf_pereduexp has one panel, attachmentpanelap_std, and hcf_person has none.
        assertEquals(List.of("attachmentpanelap_std"), panels.stream().map(AttachmentPanelAp::getKey).collect(Collectors.toList()));
        assertTrue(service.getAllAttachementPanel("hcf_person").isEmpty());
    }
}
