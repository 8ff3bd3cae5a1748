// Stand-in for the host framework's ModelDataFactory (com.hp.eos): wraps a Lua table (a Map) as
// ModelData.
package com.hp.eos.android.model.data;

import java.util.Map;

public class ModelDataFactory {
    public static ModelData parse(Map<?, ?> map) {
        return new ModelData(map);
    }
}
