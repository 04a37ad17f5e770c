/*
 * Loader contract: configure with the setters, then call load with an id; in BaseAdLoader, release
 * stops result delivery.
 */
package com.ak.torch.core.loader;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 广告加载器
 */
public interface AdLoader {
    void load(int loadId);

    void setExtraParams(HashMap extraParams);

    void setAdFilters(HashSet filterSet);

    void setCategories(HashSet categories);

    void setPlacement(String adSpaceId, String placementId);

    void release();
}
