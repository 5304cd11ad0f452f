/*
 * Tests the relation repository's queries against rows written with save. The first test writes
 * six rows per relation entity through rel, each breaking one condition, so every expected id list
 * shows which rows a query drops. The second test reads positions back keyed by id.
 */
package kd.hr.hpfs.business.service.relatiolservice.repository;

import static example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class HelperRepositoryTest {
    private static final String[] ENTITIES = {"hrpi_personrolerel", "hrpi_empsuprel", "hrpi_empposorgrel"};

    /** Row id of the given statuses (business, current, data), person 1001 (or 1003 for id 5). */
    private static void rel(String entity, long id, String... status) {
        // The statuses are read by position as business status, current version and data status,
        // so all three must be passed; only row 5 belongs to person 1003.
        Object[] common = {"id", id, "person", id == 5 ? 1003L : 1001L, "businessstatus", status[0],
            "iscurrentversion", status[1], "datastatus", status[2]};
        Object[] extra = switch (entity) {
            // Row 5 also has its own role 11 and depemp 2202, so lookups by role 10 or depemp 2201
            // leave it out.
            case "hrpi_personrolerel" -> new Object[] {"role", id == 5 ? 11L : 10L, "depemp", id == 5 ? 2202L : 2201L};
            case "hrpi_empsuprel" -> new Object[] {"superior", 1002L, "superiorrole", 10L};
            // Only row 6 is not primary, and each row's position key equals its own id.
            default -> new Object[] {"isprimary", id == 6 ? "0" : "1", "position", id};
        };
        Object[] all = Arrays.copyOf(common, common.length + extra.length);
        System.arraycopy(extra, 0, all, common.length, extra.length);
        save(entity, all);
    }

    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).toList();
    }

    @Test
    void queriesReturnOnlyEffectiveCurrentRowsMatchingTheirKey() {
        kd.hr.hpfs.TestSupport.reset();
        for (String entity : ENTITIES) {
            // Row 1 meets every condition, while rows 2, 3 and 4 each clear one status and so
            // check that each status alone excludes a row.
            rel(entity, 1, "1", "1", "1");
            rel(entity, 2, "0", "1", "1");
            rel(entity, 3, "1", "0", "1");
            rel(entity, 4, "1", "1", "0");
            rel(entity, 5, "1", "1", "1");
            rel(entity, 6, "1", "1", "1");
        }
        DynamicObject[] byRole = HelperRepository.getPersonByRole(List.of(10L));
        assertEquals(List.of(1L, 6L), ids(byRole));
        assertEquals(1001L, byRole[0].getLong("person.id"));
        // depemp is declared but not filled by this query, so it reads null.
        assertNull(byRole[0].get("depemp"));
        assertEquals(List.of(1L, 6L), ids(HelperRepository.getSuperiorByPersonIds(List.of(1001L))));
        // Every superior row has superior 1002, so only the statuses filter here and person 1003's
        // row 5 stays.
        assertEquals(List.of(1L, 5L, 6L),
            ids(HelperRepository.getEffectSuperiorByCustomerQFilter(new QFilter("superior", "=", 1002L))));
        DynamicObject[] bySuperior = HelperRepository.getSuperiorByPersonId("superior", 1002L);
        assertEquals(List.of(1L, 5L, 6L), ids(bySuperior));
        assertEquals(10L, bySuperior[0].getLong("superiorrole.id"));
        assertEquals(List.of(1L, 6L), ids(HelperRepository.getSuperiorByPersonId("person", 1001L)));
        DynamicObject[] mainFiles = HelperRepository.getMainFile(List.of(1001L));
        // Row 6 is effective but not primary, so only row 1 is returned.
        assertEquals(1, mainFiles.length);
        assertEquals(1L, mainFiles[0].getLong("position.id"));
        // isprimary is not loaded by this query, so it keeps the empty text a new row starts with.
        assertEquals("", mainFiles[0].get("isprimary"));
        assertEquals(List.of(1L, 6L),
            ids(HelperRepository.getEffectDys(new HRBaseServiceHelper("hrpi_personrolerel"), 2201L)));
    }

    @Test
    void baseDataMapKeysTheRowsOfTheIdsById() {
        kd.hr.hpfs.TestSupport.reset();
        save("hbpm_position", "id", 20L, "name", "经理", "workrole", 10L);
        save("hbpm_position", "id", 21L, "name", "主管", "workrole", 11L);
        save("hbpm_position", "id", 22L, "name", "专员", "workrole", 12L);
        Map<Long, DynamicObject> map = HelperRepository.getBaseDataMap(List.of(20L, 22L), "hbpm_position");
        assertEquals(List.of(20L, 22L), map.keySet().stream().sorted().toList());
        assertEquals(12L, map.get(22L).getLong("workrole.id"));
        assertEquals("", map.get(20L).get("name"));
        // An id with no stored row gives an empty map, not null.
        assertEquals(Map.of(), HelperRepository.getBaseDataMap(List.of(99L), "hbpm_position"));
    }
}
