/*
 * Stand-in for the sibling module hrpi: reads a person's rows of an hrpi entity that are in effect
 * (current version, business status and data status "1", where the entity keeps them; a row that a
 * change wrote with datastatus "0" is not in effect yet), for rebuilding a rehired employee's data.
 */
package kd.hrmp.hrpi.business.domian.service.reentry.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReEntryServiceImpl {
    private static final ReEntryServiceImpl INSTANCE = new ReEntryServiceImpl();
    private static final List<String> IN_EFFECT = List.of("iscurrentversion", "businessstatus", "datastatus");

    public static ReEntryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Person id to that person's rows of the entity; hrpi_person rows are the persons themselves. */
    public Map<Long, List<DynamicObject>> listEntityDataByPersonIds(List<Long> personIds, String entityNumber) {
        String personField = "hrpi_person".equals(entityNumber) ? "id" : "person";
        DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType(entityNumber).getProperties();
        QFilter[] filters = Stream.concat(Stream.of(new QFilter(personField, "in", personIds)), IN_EFFECT.stream()
            .filter(properties::containsKey).map(status -> new QFilter(status, "=", "1"))).toArray(QFilter[]::new);
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).loadDynamicObjectArray(filters);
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
