/*
 * Stand-in for the host platform: runs the "save" operation. Every required property of the rows
 * and of their entry rows must hold a value; only when all rows pass are they saved.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProperty;
import kd.bos.entity.property.FieldProperty;
import kd.bos.entity.property.ReferenceProperty;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] data,
        OperateOption option) {
        // Only "save" runs in this stub, and any other key throws, unlike the platform, which runs
        // the operations an entity defines under their keys, such as submit, audit or delete; the
        // option argument is never read here.
        if (!"save".equals(operationKey)) {
            throw new KDBizException("unknown operation " + operationKey);
        }
        List<IOperateInfo> errors = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            validate(data[i], entityNumber + " row " + (i + 1), errors);
        }
        if (errors.isEmpty()) {
            for (DynamicObject row : data) {
                DataStore.save(row);
            }
        }
        return new OperationResult(errors);
    }

    private static void validate(DynamicObject row, String where, List<IOperateInfo> errors) {
        for (IDataEntityProperty property : row.getDataEntityType().getProperties().values()) {
            if (property instanceof EntryProperty) {
                DynamicObjectCollection rows = (DynamicObjectCollection) row.get(property.getName());
                for (int i = 0; i < rows.size(); i++) {
                    validate(rows.get(i), where + " " + property.getName() + " row " + (i + 1), errors);
                }
            } else if (((FieldProperty) property).isRequired()
                && ((FieldProperty) property).isEmptyValue(
                    row.get(property.getName() + (property instanceof ReferenceProperty ? "_id" : "")))) {
                String message = where + ": " + property.getName() + " is required";
                errors.add(new IOperateInfo() {
                    @Override
                    public String getMessage() {
                        return message;
                    }

                    @Override
                    public String toString() {
                        return message;
                    }
                });
            }
        }
    }
}
