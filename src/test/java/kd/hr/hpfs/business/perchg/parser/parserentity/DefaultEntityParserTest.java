/*
 * Tests run DefaultEntityParser the way a host does: init, then parse for one operation type, then
 * execute every result. Each test then reads the saved rows back from the store and checks version
 * fields, id records and linked rows. The static helpers build the change info, a write mapping
 * and the parse call, and HdmAfterDataFormatPluginServiceImplTest imports them too. SOURCE is
 * shared mutable state that info() clears, so a test must fill it after calling info(). The store
 * is reset before each test.
 */
package kd.hr.hpfs.business.perchg.parser.parserentity;

import static example.Example.his;
import static example.Example.row;
import static example.Example.save;
import static kd.hr.hpfs.common.perchg.PerChgBizOperateType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hpfs.TestSupport;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.parser.ParserResult;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

public class DefaultEntityParserTest {
    /**
     * A fixed instant, so the expected bsed, startdate and sysenddate values can be compared by
     * equality.
     */
    public static final Date BSED = new Date(1_800_000_000_000L);
    /**
     * Source data handed to every parser init; tests put attachment rows here under the entity
     * name.
     */
    public static final Map<String, List<DynamicObject>> SOURCE = new HashMap<>();
    static final String EDU = "hrpi_pereduexp";
    static final HRBaseServiceHelper STORE = new HRBaseServiceHelper(EDU);

    /** A change of person 1001 (depemp 2201) on an event and action of one id, no source data yet. */
    public static PerChgBizInfo info(long event) {
        // Clearing here keeps source rows from an earlier change out of this one, so anything a
        // test puts into SOURCE before info() is lost.
        SOURCE.clear();
        PerChgBizInfo info = new PerChgBizInfo();
        info.setActionId(event);
        info.setChgEventId(event);
        // The action and category ids are both set to the event id, so one number ties rule,
        // action, category and event together.
        info.setChgRule(row("hpfs_chgrule", "chgaction", row("hpfs_chgaction", "id", event, "chgcategory", event)));
        info.setBsed(BSED);
        info.setOldPersonId(1001L);
        info.setOldDepempId(2201L);
        return info;
    }

    /** A mapping writing each field back to the entity, but "-field". */
    public static DynamicObject mapping(String entity, String... fields) {
        DynamicObject mapping = row("hpfs_filemapmanager");
        DynamicObject entry = mapping.getDynamicObjectCollection("entryentity").addNew();
        entry.set("targetentity", entity);
        for (String field : fields) {
            DynamicObject sub = entry.getDynamicObjectCollection("subentryentity").addNew();
            // The leading "-" is dropped from both the tag and the field number and only turns
            // write-back off. For example, "-education" maps education with writepersoninfo false,
            // so the first test stores "" for education.
            sub.set("sourcefieldtag", field.replace("-", ""));
            sub.set("targetfieldnew", row("hpfs_personfield", "number", field.replace("-", "")));
            sub.set("writepersoninfo", !field.startsWith("-"));
        }
        return mapping;
    }

    /** Parses the bill rows as the host does and runs the callbacks. */
    public static List<ParserResult> parse(PerChgBizInfo info, String entity, String mode, DynamicObject mapping,
        PerChgBizOperateType op, DynamicObject... bill) {
        DefaultEntityParser parser = new DefaultEntityParser();
        // The existing rows passed in are the entity's stored rows, loaded with no filter, so rows
        // saved by an earlier parse in the same test are visible here.
        parser.init(info, entity, mode, "0", Arrays.asList(bill),
            Arrays.asList(new HRBaseServiceHelper(entity).loadDynamicObjectArray(null)), SOURCE, mapping);
        List<ParserResult> results = parser.parse(op);
        // Executing the results is what saves them; without this step stored() would find no row.
        results.forEach(ParserResult::execute);
        return results;
    }

    /**
     * Reads the in-memory row and entity name from the result's parameters, then queries the store
     * by id, so assertions see what was actually saved.
     */
    static DynamicObject stored(ParserResult result) {
        DynamicObject dy = (DynamicObject) result.getParserParam().get("hisDy");
        return new HRBaseServiceHelper((String) result.getParserParam().get("entityName")).queryOne(dy.get("id"));
    }

    static List<Object> values(DynamicObject dy, String... fields) {
        // Values come back in the order of the field names, so one assertEquals checks several
        // fields at once.
        return Arrays.stream(fields).map(dy::get).toList();
    }

    @BeforeEach
    void reset() {
        TestSupport.reset();
    }

    @Test
    void newRecordsGetTheirAttachmentsAndCertificatesTheirEducation() {
        PerChgBizInfo info = info(1010L);
        // Both attachments are keyed by bill type hcf_pereduexp and an interior id; 6001 equals
        // the bill row's id.
        SOURCE.put("bos_attachment", List.of(row("bos_attachment", "fbilltype", "hcf_pereduexp", "finterid", 6001L),
            row("bos_attachment", "fbilltype", "hcf_pereduexp", "finterid", 6002L)));
        List<ParserResult> results = parse(info, EDU, "0", mapping(EDU, "school", "-education"), ADD_NEW,
            row("hcf_pereduexp", "id", 6001L, "school", "北大", "education", "硕士"));
        DynamicObject edu = stored(results.get(1));
        // The new row is stored unconfirmed (datastatus "0") but current with businessstatus "1".
        // Education is "" because its mapping does not write back. The person comes from info,
        // bsed and startdate both equal BSED, and enddate is the system max date.
        assertEquals(Arrays.asList("0", "1", "1", "北大", "", 1001L, BSED, BSED, HRDateTimeUtils.getSysMaxDate()),
            values(edu, "datastatus", "businessstatus", "iscurrentversion", "school", "education", "person_id", "bsed",
                "startdate", "enddate"));
        // The id record for the entity carries the new row's id as idAfter.
        assertEquals(edu.get("id"), info.getIdsRecord().get(EDU).get(0).getIdAfter());
        // The first result is an attachment, now pointing at the hrpi entity and at the new row's
        // id as a string.
        assertEquals(List.of(EDU, edu.getString("id")), values(stored(results.get(0)), "fbilltype", "finterid"));

        // The certificate bill refers to the education bill id 6001, and the stored certificate
        // resolves it to the new hrpi row id. No mapping is passed here.
        results = parse(info, "hrpi_pereduexpcert", "0", null, ADD_NEW, row("hcf_pereduexpcert", "edu", 6001L));
        assertEquals(edu.get("id"), stored(results.get(0)).get("pereduexp_id"));
    }

    @Test
    void modifyAndInvalidateMakeNewVersionsOfCurrentRows() {
        his("hrpi_empposorgrel", 2401L, "depemp", 2201L);
        // A second row that is not the current version, stored beside the current history row of
        // depemp 2201.
        save("hrpi_empposorgrel", "id", 2402L, "iscurrentversion", "0", "businessstatus", "1");
        PerChgBizInfo info = info(1010L);
        DynamicObject bill = row("hrpi_empposorgrel", "description", "新");
        DynamicObject mapping = mapping("hrpi_empposorgrel", "description");
        // Mode "1" (modify) writes the mapped description onto a new version that keeps depemp
        // 2201 and takes BSED.
        List<ParserResult> modified = parse(info, "hrpi_empposorgrel", "1", mapping, ADD_NEW, bill);
        assertEquals(List.of("新", 2201L, BSED), values(stored(modified.get(0)), "description", "depemp_id", "bsed"));
        List<ParserResult> invalid = parse(info, "hrpi_empposorgrel", "2", null, ADD_NEW, bill);
        assertEquals(2, invalid.size());
        // Mode "2" (invalidate) yields two results. The first is stored with businessstatus "2",
        // sysenddate BSED and enddate one day earlier (BSED minus one day).
        assertEquals(List.of("2", BSED, HRDateTimeUtils.addDay(BSED, -1L)),
            values(stored(invalid.get(0)), "businessstatus", "sysenddate", "enddate"));
        // Id records accumulate on the same info in call order: one modify record, then two
        // invalidate records.
        assertEquals(List.of("1", "2", "2"), info.getIdsRecord().get("hrpi_empposorgrel").stream()
            .map(record -> record.getChgMode()).toList());

        his("hspm_ermanfile", 2801L);
        // For hspm_ermanfile, invalidation stores businessstatus "-1" instead of "2".
        assertEquals("-1", stored(parse(info, "hspm_ermanfile", "2", null, ADD_NEW, bill).get(0)).get("businessstatus"));
        // An entity with no stored rows gives no results when invalidated.
        assertEquals(List.of(), parse(info, "hrpi_baselocation", "2", null, ADD_NEW, bill));
    }

    @Test
    void scheduledRowsAreUpdatedEffectedOrDiscarded() {
        PerChgBizInfo info = info(1010L);
        DynamicObject mapping = mapping(EDU, "school");
        // The added row is saved unconfirmed; bo 6001 is set so that a later bill row with id 6001
        // is matched to it.
        DynamicObject edu = stored(parse(info, EDU, "0", mapping, ADD_NEW, row("hcf_pereduexp")).get(0));
        edu.set("bo", 6001L);
        STORE.save(new DynamicObject[] {edu});
        // UPDATE_SCHEDULE rewrites the pending row from the bill. EFFECT, called with no bill
        // rows, then confirms it, giving datastatus "1".
        parse(info, EDU, "0", mapping, UPDATE_SCHEDULE, row("hcf_pereduexp", "id", 6001L, "school", "清华"));
        parse(info, EDU, "0", mapping, EFFECT);
        assertEquals(List.of("清华", "1"), values(STORE.queryOne(edu.get("id")), "school", "datastatus"));

        // A fresh info with the same event id; info() also clears SOURCE.
        PerChgBizInfo other = info(1010L);
        parse(other, EDU, "0", mapping, ADD_NEW, row("hcf_pereduexp"));
        parse(other, EDU, "0", mapping, DISCARD_SCHEDULE);
        // Discarding removes only the row added under other, so just the row from the first half
        // of the test remains.
        assertEquals(1, STORE.loadDynamicObjectArray(null).length);
    }
}
