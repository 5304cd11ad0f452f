/*
 * Stand-in for the sibling module hrpi: reads employees (hrpi_employee).
 */
package kd.hrmp.hrpi.business.domian.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIEmployeeRepository {
    public static DynamicObject[] listEmployeeById(Collection<Long> employeeIds) {
        return new HRBaseServiceHelper("hrpi_employee").loadDynamicObjectArray(new QFilter("id", "in", employeeIds).toArray());
    }
}
