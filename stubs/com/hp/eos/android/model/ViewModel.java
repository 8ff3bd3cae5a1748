// Stand-in for the host framework's ViewModel (com.hp.eos): a model with child models, read from the
// list (or table) under "subitems"; ViewWidget turns them into its subitems.
package com.hp.eos.android.model;

import com.hp.eos.android.model.data.ModelData;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.utils.WidgetFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ViewModel extends UIModel {
    private static final long serialVersionUID = 1L;

    public List<UIModel> subitems = new ArrayList<>();

    @Override
    public void mergeFromModelData(ModelData modelData) {
        super.mergeFromModelData(modelData);
        if (modelData.has("subitems")) {
            Object value = modelData.getObject("subitems");
            Collection<?> items = value instanceof Map ? ((Map<?, ?>) value).values() : (Collection<?>) value;
            subitems = new ArrayList<>();
            for (Object item : items) {
                subitems.add(WidgetFactory.createModel(ModelDataFactory.parse((Map<?, ?>) item)));
            }
        }
    }
}
