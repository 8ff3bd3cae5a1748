// Stand-in for the host framework's WaterFallModel (com.cap.widget.waterfall, type "collection"): a
// container model whose subitems are laid out in "columns" columns (default 2).
package com.cap.widget.waterfall.model;

import com.hp.eos.android.model.ViewModel;
import com.hp.eos.android.model.data.ModelData;

public class WaterFallModel extends ViewModel {
    private static final long serialVersionUID = 1L;

    public int columns = 2;

    @Override
    public void mergeFromModelData(ModelData modelData) {
        super.mergeFromModelData(modelData);
        if (modelData.has("columns")) {
            columns = Math.max(1, (int) modelData.getFloat("columns"));
        }
    }
}
