/*
 * Stand-in for the host platform: a form view, over a data model of entry rows.
 */
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IFormView {
    void showForm(FormShowParameter parameter);

    IDataModel getModel();

    interface IDataModel {
        DynamicObjectCollection getEntryEntity(String entryKey);
    }
}
