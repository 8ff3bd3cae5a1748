package com.hp.marykay.channel.view;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelData;

/**
 * Keys maxCount (number of stars) and scoreValue.
 */
public class ScoreViewModel extends UIModel {
    private static final long serialVersionUID = 1L;

    /**
     * 5 stars, as in the video list cells and the player's rating bar.
     */
    private int maxCount = 5;

    private float scoreValue;

    @Override
    public void mergeFromModelData(ModelData modelData) {
        super.mergeFromModelData(modelData);
        if (modelData.has("maxCount")) {
            this.maxCount = (int) modelData.getFloat("maxCount");
        }
        if (modelData.has("scoreValue")) {
            this.scoreValue = modelData.getFloat("scoreValue");
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public float getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(float scoreValue) {
        this.scoreValue = scoreValue;
    }
}
