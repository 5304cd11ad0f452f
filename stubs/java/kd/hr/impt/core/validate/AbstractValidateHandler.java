/*
 * Stand-in for the import framework: a validator of imported rows.
 */
package kd.hr.impt.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

public abstract class AbstractValidateHandler {
    public abstract ValidatorOrderEnum setValidatorRole();

    /** Checks the rows, logging each problem; rows it removes are not imported. */
    public abstract void validate(List<ImportBillData> billDataList, ImportLog importLog);
}
