/*
 * Stand-in for the sibling module hrpi: reads a person's rows of an hrpi entity (the current
 * versions, where the entity keeps versions), for rebuilding a rehired employee's data.
 */
package kd.hrmp.hrpi.business.domian.service.reentry.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReEntryServiceImpl {
    private static final ReEntryServiceImpl INSTANCE = new ReEntryServiceImpl();

    public static ReEntryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Person id to that person's rows of the entity; hrpi_person rows are the persons themselves. */
    public Map<Long, List<DynamicObject>> listEntityDataByPersonIds(List<Long> personIds, String entityNumber) {
        String personField = "hrpi_person".equals(entityNumber) ? "id" : "person";
        QFilter current = EntityMetadataCache.getDataEntityType(entityNumber).getProperties().containsKey("iscurrentversion")
            ? new QFilter("iscurrentversion", "=", "1") : null;
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber)
            .loadDynamicObjectArray(new QFilter[] {new QFilter(personField, "in", personIds), current});
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getLong(personField)));
    }

    /** Entity number to the rows of the employee's person; entities without rows are left out. */
    public Map<String, List<DynamicObject>> queryPersonDataByEmployeeId(Long employeeId, List<String> entityNumbers) {
        Map<String, List<DynamicObject>> result = new HashMap<>();
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne(employeeId);
        if (employee == null) {
            return result;
        }
        long personId = employee.getLong("person");
        for (String entityNumber : entityNumbers) {
            List<DynamicObject> rows = listEntityDataByPersonIds(List.of(personId), entityNumber).get(personId);
            if (rows != null) {
                result.put(entityNumber, rows);
            }
        }
        return result;
    }
}
