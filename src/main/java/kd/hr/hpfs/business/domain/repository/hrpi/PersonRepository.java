/*
 * Reads id, number and name of the hrpi_person rows for a set of person ids through
 * RepositoryUtils.queryByIds.
 */
package kd.hr.hpfs.business.domain.repository.hrpi;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hpfs.business.domain.repository.RepositoryUtils;

/**
 * 人员（hrpi_person）
 */
public class PersonRepository {
    public static DynamicObject[] queryByPersonId(Collection<Long> personIds) {
        return RepositoryUtils.queryByIds("hrpi_person", "id,number,name", personIds);
    }
}
