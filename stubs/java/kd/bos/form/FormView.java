/*
 * Stand-in for the host platform: a form view whose model holds named entry collections; it
 * records the forms it is asked to show.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FormView implements IFormView {
    private final Map<String, DynamicObjectCollection> entries;
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(Map<String, DynamicObjectCollection> entries) {
        this.entries = entries;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public IDataModel getModel() {
        return entries::get;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
