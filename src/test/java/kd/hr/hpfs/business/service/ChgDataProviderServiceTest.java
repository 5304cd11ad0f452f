/*
 * Tests how ChgDataProviderService rebuilds candidate (hcf) data for re-onboarding an employee
 * from current hrpi rows, using the file mapping of a change action. The action is taken from the
 * employee's latest entry record in category 1010, or from the request's chgActionId. For an
 * action not flagged as new, an enabled rule's mapping is used instead. setUp seeds persons 1 and
 * 2, employees 11 and 12 (both of person 1), one education row of person 1, and events 1010 and
 * 1020 each with a category of the same id. The helpers save mappings, actions and change records,
 * then the service is queried directly, by request map, or in a list.
 */
package kd.hr.hpfs.business.service;

import static example.Example.his;
import static example.Example.row;
import static example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.TestSupport;
import kd.hrmp.hrpi.common.enums.ErrorCodeEnum;

class ChgDataProviderServiceTest {
    private final ChgDataProviderService service = ChgDataProviderService.getInstance();

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        his("hrpi_person", 1L, "name", "张三", "gender", "男");
        his("hrpi_person", 2L, "name", "李四", "gender", "女");
        his("hrpi_employee", 11L, "person", 1L);
        his("hrpi_employee", 12L, "person", 1L);
        his("hrpi_pereduexp", 21L, "person", 1L, "school", "清华大学");
        for (long event : new long[] {1010L, 1020L}) {
            save("hpfs_chgevent", "id", event);
            // The category id equals the event id, so record() can name the category by the event
            // number.
            save("hpfs_chgcategory", "id", event, "chgevent", event);
        }
    }

    /** A mapping document; each entry {hcf entity, hrpi entity, hcf field, hrpi field, ...}, "~x" mapped but not loaded. */
    private static long mapping(long id, String[]... entries) {
        DynamicObject mapping = row("hpfs_filemapmanager", "id", id, "number", "m" + id);
        for (String[] entry : entries) {
            DynamicObject row = mapping.getDynamicObjectCollection("entryentity_c").addNew();
            row.set("sourceentity_c", entry[0]);
            row.set("targetentity_c", entry[1]);
            // Each entry is read as pairs from index 2 onward; an odd-length entry would throw at
            // entry[i + 1].
            for (int i = 2; i < entry.length; i += 2) {
                DynamicObject sub = row.getDynamicObjectCollection("subentryentity_c").addNew();
                sub.set("sourcefieldtag_c", entry[i].replace("~", ""));
                // Each target field is saved as a catalogue row of the hrpi entity, and the
                // sub-row points at that row.
                sub.set("targetfieldnew_c", save("hpfs_personfield", "number", entry[i + 1], "targetentity", entry[1]));
                // A "~" prefix is dropped from the tag and only turns loading off. For example,
                // "~gender" maps gender, yet the rebuilt person has "" for gender.
                sub.set("loadpersoninfo_c", !entry[i].startsWith("~"));
            }
        }
        new HRBaseServiceHelper("hpfs_filemapmanager").save(new DynamicObject[] {mapping});
        return id;
    }

    private static String[] entry(String... values) {
        return values;
    }

    private static void action(long id, boolean isNew, long mapping) {
        save("hpfs_chgaction", "id", id, "isnewchgaction", isNew, "filemapmanager", mapping);
    }

    private static void record(long action, long event, long time, long employee) {
        // The record's category is the event id and its effect time is the given millisecond
        // value; its single entry points at hrpi_employee with the employee id as idafter.
        DynamicObject record = row("hpfs_chgrecord", "chgaction", action, "chgcategory", event, "effecttime", new Date(time));
        DynamicObject entry = record.getDynamicObjectCollection("entryentity").addNew();
        entry.set("chgentity", "hrpi_employee");
        entry.set("idafter", employee);
        new HRBaseServiceHelper("hpfs_chgrecord").save(new DynamicObject[] {record});
    }

    private static Map<String, Object> request(Object... keyValues) {
        Map<String, Object> request = new HashMap<>();
        // Keys and values alternate; an odd count would throw at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            request.put((String) keyValues[i], keyValues[i + 1]);
        }
        return request;
    }

    private static DynamicObject only(Map<String, List<DynamicObject>> result, String hcfEntity) {
        // Asserts exactly one object and returns it; a missing key fails with a
        // NullPointerException on size().
        assertEquals(1, result.get(hcfEntity).size());
        return result.get(hcfEntity).get(0);
    }

    @Test
    void rebuildsCandidateDataFromTheEntryRecordsAction() {
        action(100L, true, mapping(1L, entry("hcf_person", "hrpi_person", "name", "name")));
        record(100L, 1010L, 1000L, 11L);

        // Employee 11 has one record, for action 100 in category 1010. Its mapping loads name, so
        // person 1's name comes back on an hcf_person object.
        Map<String, List<DynamicObject>> result = service.getHCFInfoForReOnboard(11L);

        DynamicObject person = only(result, "hcf_person");
        assertEquals("hcf_person", person.getDataEntityType().getName());
        assertEquals("张三", person.getString("name"));
    }

    @Test
    void takesTheLatestEntryRecordOfThisEmployee() {
        action(100L, true, mapping(1L, entry("hcf_person", "hrpi_person", "name", "name")));
        action(200L, true, mapping(2L, entry("hcf_person", "hrpi_person", "gender", "gender")));
        action(300L, true, mapping(3L, entry("hcf_pereduexp", "hrpi_pereduexp", "school", "school")));
        // Employee 11 has records for action 100 at time 1000 and action 200 at 2000 in category
        // 1010, and for action 300 at 3000 in category 1020. Employee 12 has action 300 at 4000.
        record(100L, 1010L, 1000L, 11L);
        record(200L, 1010L, 2000L, 11L);
        record(300L, 1020L, 3000L, 11L);
        record(300L, 1010L, 4000L, 12L);

        // Action 200 is chosen: it is the latest record of employee 11 in category 1010. The later
        // category-1020 record and employee 12's record are not used, so only gender is loaded and
        // name stays "".
        Map<String, List<DynamicObject>> result = service.getHCFInfoForReOnboard(11L);

        assertEquals(Set.of("hcf_person"), result.keySet());
        assertEquals("男", only(result, "hcf_person").getString("gender"));
        assertEquals("", only(result, "hcf_person").getString("name"));
    }

    @Test
    void nothingToRebuildGivesAnEmptyMap() {
        action(100L, true, mapping(1L, entry("hcf_person", "hrpi_person", "name", "name")));
        // The only record is in category 1020, so employee 11 has no entry record to rebuild from.
        record(100L, 1020L, 1000L, 11L);

        assertTrue(service.getHCFInfoForReOnboard(11L).isEmpty());
        // A null or zero employee id gives an empty map rather than an exception.
        assertTrue(service.getHCFInfoForReOnboard(null).isEmpty());
        assertTrue(service.getHCFInfoForReOnboard(0L).isEmpty());
        // An unknown action id, and a request without chgActionId in this setup, both give an
        // empty map.
        assertTrue(service.getHCFInfoForReOnboardByRequestMap(request("employeeId", 11L, "chgActionId", 999L)).isEmpty());
        assertTrue(service.getHCFInfoForReOnboardByRequestMap(request("employeeId", 11L)).isEmpty());
    }

    @Test
    void oneObjectPerHrpiRowInEffectAndNoneWithoutRows() {
        // Rows 22 to 26 add another current row of person 1, a row of person 2, an unconfirmed
        // row, an old version and an invalidated row. Only 21 and 22 are expected back.
        his("hrpi_pereduexp", 22L, "person", 1L, "school", "北京大学");
        his("hrpi_pereduexp", 23L, "person", 2L, "school", "复旦大学");
        save("hrpi_pereduexp", "id", 24L, "person", 1L, "school", "未生效", "iscurrentversion", "1",
            "businessstatus", "1", "datastatus", "0");
        save("hrpi_pereduexp", "id", 25L, "person", 1L, "school", "旧版本", "iscurrentversion", "0",
            "businessstatus", "1", "datastatus", "1");
        save("hrpi_pereduexp", "id", 26L, "person", 1L, "school", "已失效", "iscurrentversion", "1",
            "businessstatus", "2", "datastatus", "1");
        // The person entry loads name but maps gender unloaded, and hrpi_pertsprop has no rows at
        // all.
        action(100L, true, mapping(1L, entry("hcf_person", "hrpi_person", "name", "name", "~gender", "gender"),
            entry("hcf_pereduexp", "hrpi_pereduexp", "school", "school"),
            entry("hcf_pertsprop", "hrpi_pertsprop", "marriage", "marriage")));

        Map<String, List<DynamicObject>> result =
            service.getHCFInfoForReOnboardByRequestMap(request("employeeId", 11L, "chgActionId", 100L));

        DynamicObject person = only(result, "hcf_person");
        assertEquals("张三", person.getString("name"));
        assertEquals("", person.getString("gender"));
        assertEquals(Set.of("清华大学", "北京大学"),
            result.get("hcf_pereduexp").stream().map(edu -> edu.getString("school")).collect(Collectors.toSet()));
        assertEquals(2, result.get("hcf_pereduexp").size());
        // A mapped entity with no hrpi rows still appears as a key, with an empty list.
        assertTrue(result.get("hcf_pertsprop").isEmpty());
    }

    @Test
    void anOldActionTakesItsEnabledRulesMapping() {
        long own = mapping(1L, entry("hcf_person", "hrpi_person", "name", "name"));
        long ruled = mapping(2L, entry("hcf_person", "hrpi_person", "gender", "gender"));
        // Actions 100 and 300 are not new and 200 is. The rules of 100 and 200 are enabled and the
        // rule of 300 is disabled, all pointing at the gender mapping.
        action(100L, false, own);
        action(200L, true, own);
        action(300L, false, own);
        save("hpfs_chgrule", "chgaction", 100L, "enable", "1", "filemapmanager", ruled);
        save("hpfs_chgrule", "chgaction", 200L, "enable", "1", "filemapmanager", ruled);
        save("hpfs_chgrule", "chgaction", 300L, "enable", "0", "filemapmanager", ruled);

        // Old action 100 with an enabled rule takes the rule's mapping, so gender 男 is loaded.
        assertEquals("男", only(service.getHCFInfoForReOnboardByRequestMap(
            request("employeeId", 11L, "chgActionId", 100L)), "hcf_person").getString("gender"));
        // New action 200 and old action 300 with a disabled rule both keep the action's own
        // mapping: name loaded, gender "".
        for (long ownMapping : new long[] {200L, 300L}) {
            DynamicObject person = only(service.getHCFInfoForReOnboardByRequestMap(
                request("employeeId", 11L, "chgActionId", ownMapping)), "hcf_person");
            assertEquals("张三", person.getString("name"));
            assertEquals("", person.getString("gender"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void listsEachEmployeeByItsOwnOrTheDefaultAction() {
        String[] edu = entry("hcf_pereduexp", "hrpi_pereduexp", "school", "school");
        action(100L, true, mapping(1L, entry("hcf_person", "hrpi_person", "name", "name"), edu));
        action(200L, true, mapping(2L, entry("hcf_person", "hrpi_person", "gender", "gender"), edu));

        // Employee 11 brings its own action 100 (name). Employee 12 has none and falls back to the
        // default 200 (gender only). Both mappings share the education entry, and both employees
        // belong to person 1, so each gets 清华大学.
        Map<String, Object> result = service.listHCFInfoForReOnboard(request("defaultChgActionId", 200L,
            "onboardData", List.of(Map.of("employeeId", 11L, "chgActionId", 100L), Map.of("employeeId", 12L))));

        assertEquals(true, result.get("success"));
        Map<Long, Map<String, List<DynamicObject>>> data = (Map<Long, Map<String, List<DynamicObject>>>) result.get("data");
        assertEquals(Set.of(11L, 12L), data.keySet());
        assertEquals("张三", only(data.get(11L), "hcf_person").getString("name"));
        assertEquals("男", only(data.get(12L), "hcf_person").getString("gender"));
        assertEquals("", only(data.get(12L), "hcf_person").getString("name"));
        assertEquals("清华大学", only(data.get(11L), "hcf_pereduexp").getString("school"));
        assertEquals("清华大学", only(data.get(12L), "hcf_pereduexp").getString("school"));

        // With a default action that does not exist, employee 12 is left out of the data, while
        // employee 11 still loads through its own action.
        result = service.listHCFInfoForReOnboard(request("defaultChgActionId", 999L,
            "onboardData", List.of(Map.of("employeeId", 11L, "chgActionId", 100L), Map.of("employeeId", 12L))));
        assertEquals(Set.of(11L), ((Map<Long, ?>) result.get("data")).keySet());
    }

    @Test
    void listFailsOnAMissingKeyOrWhenNoActionLoads() {
        List<Map<String, Object>> onboard = List.of(Map.of("employeeId", 11L));
        // The three requests lack defaultChgActionId, lack onboardData, or have both with a
        // default action that loads nothing for an employee lacking its own.
        for (Map<String, Object> request : List.of(request("onboardData", onboard), request("defaultChgActionId", 100L),
            request("defaultChgActionId", 999L, "onboardData", onboard))) {
            Map<String, Object> result = service.listHCFInfoForReOnboard(request);
            assertEquals(false, result.get("success"));
            assertEquals(ErrorCodeEnum.VALIDATE_FAILED.getCode(), result.get("code"));
            for (String key : new String[] {"defaultChgActionId", "onboardData"}) {
                // The message names exactly the missing keys; in the third request both keys are
                // present, so it names neither.
                assertEquals(!request.containsKey(key), String.valueOf(result.get("message")).contains(key), key);
            }
        }
    }
}
