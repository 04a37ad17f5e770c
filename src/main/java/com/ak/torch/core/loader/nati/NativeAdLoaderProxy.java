/*
 * Fans one ad request out over a list of ad slots. Each load() call assigns a request id and
 * builds one NativeAdLoader per slot, carrying the proxy's current filter, category, extra and
 * placement settings. It then runs each loader's load(id) as a LoadTask on TaskManager. All
 * loaders of one call share an AdLoadCollector, which reports back through the package-visible
 * listener field. Settings arrive through the AdLoader setters or through invoke() action codes.
 * release() detaches the listener, releases the loaders and cancels the submitted tasks.
 */
package com.ak.torch.core.loader.nati;

import com.ak.ad.model.AdSlot;
import com.ak.base.log.Logger;
import com.ak.task.Task;
import com.ak.task.TaskManager;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.loader.AdLoadListener;
import com.ak.torch.core.loader.AdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * nati load功能此依赖类
 */
public class NativeAdLoaderProxy implements BridgeObject, AdLoader {

    /**
     * 广告展示位
     */
    private List adSlots;//AdSlot

    /**
     * 广告请求回调
     */
    AdLoadListener listener;

    /**
     * 加载中的广告loader
     */
    private List loadingAds = new ArrayList();

    /**
     * 所有的异步请求任务,用于销毁时解注册{@link TaskManager}
     */
    private List loadTasks = new ArrayList();

    /**
     * 请求id-正整数
     */
    private int positiveCounter = 1;

    /**
     * 请求id-负整数
     */
    private int negativeCounter = -1;

    /**
     * 定向人群参数
     */
    private HashSet categories;

    /**
     * 附加参数
     */
    private HashMap extraParams;

    /**
     * 广告位参数
     */
    private String adSpaceId;
    private String placementId;

    /**
     * 过滤参数
     */
    private HashSet adFilters;

    public NativeAdLoaderProxy(List adSlots, AdLoadListener listener) {
        this.listener = listener;
        this.adSlots = adSlots;
    }

    /**
     * 发起广告请求
     *
     * @param type 广告请求类型
     */
    @Override
    public final void load(int type) {
        // The lock is on the class, not the instance, so id counters and request building are
        // serialized across every proxy in the process.
        synchronized (NativeAdLoaderProxy.class) {
            // 分配请求id
            int loadId;
            // Id examples: type 0 always gives 1. Type 1 decrements before use, so successive
            // calls give -2, -3. Type 2 increments before use, giving 2, 3. Type -1 and any other
            // type give Integer.MIN_VALUE.
            switch (type) {
                case 0:
                    loadId = 1;
                    break;
                case 1:
                    negativeCounter--;
                    loadId = negativeCounter;
                    break;
                case 2:
                    positiveCounter++;
                    loadId = positiveCounter;
                    break;
                case -1:
                    loadId = Integer.MIN_VALUE;
                    break;
                default:
                    loadId = Integer.MIN_VALUE;
                    break;
            }
            //发起广告请求
            AdLoadCollector adLoadCollector = new AdLoadCollector(this, adSlots.size());
            // The collector expects one callback per slot, so it answers only after every slot's
            // loader has called back. An empty slot list creates no loaders and therefore produces
            // no callback at all.
            List adLoaders = new ArrayList();
            for (int i = 0; i < adSlots.size(); i++) {
                AdSlot adSlot = (AdSlot) adSlots.get(i);
                //当前位置的loader
                AdLoader adLoader = new NativeAdLoader(adSlot, adLoadCollector);
                // Settings are read from the proxy's fields at this moment, so a setter called
                // later takes effect only for subsequent load() calls.
                adLoader.setExtraParams(extraParams);
                adLoader.setAdFilters(adFilters);
                adLoader.setCategories(categories);
                adLoader.setPlacement(adSpaceId, placementId);
                adLoaders.add(adLoader);
            }
            for (Iterator i = adLoaders.iterator(); i.hasNext(); ) {
                AdLoader loader = (AdLoader) i.next();
                LoadTask task = new LoadTask(loader, loadId);
                // Each task is also kept in loadTasks so release() can cancel it.
                TaskManager.getInstance().submit(task);
                loadTasks.add(task);
            }
            // 保存正在加载的请求
            loadingAds.addAll(adLoaders);
            Logger.log("广告请求:" + adSlots);
        }
    }

    /**
     * 设置附加信息
     */
    @Override
    public final void setExtraParams(HashMap extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * 设置广告过滤参数
     */
    @Override
    public final void setAdFilters(HashSet filterSet) {
        this.adFilters = filterSet;
    }


    /**
     * 销毁请求
     */
    @Override
    public final void release() {
        // Cleared first, so a collector that finishes after release finds a null listener and
        // reports nothing.
        listener = null;
        for (Object loadingAd : loadingAds) {
            AdLoader adLoader = (AdLoader) loadingAd;
            adLoader.release();
        }
        loadingAds.clear();

        Iterator it = loadTasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            TaskManager.getInstance().cancel(task);
        }

    }

    /**
     * 设置广告相关人群参数
     */
    @Override
    public final void setCategories(HashSet categories) {
        this.categories = categories;
    }

    /**
     * 设置广告位参数
     */
    @Override
    public final void setPlacement(String adSpaceId, String placementId) {
        this.adSpaceId = adSpaceId;
        this.placementId = placementId;
    }

    @Override
    public Object invoke(int action, Object... paramsArray) {
        switch (action) {
            // Action 73001 loads with type -1, which always gets request id Integer.MIN_VALUE.
            // Action 73007 loads with the type given as the first argument.
            case 73001:
                //外部触发广告请求
                load(-1);
                return null;
            case 73002:
                release();
                break;
            // Actions 73003 to 73005 store the first argument directly after casting it to the
            // field's type; a wrong type throws ClassCastException.
            case 73003:
                // 设置过滤参数
                this.adFilters = (HashSet) paramsArray[0];
                break;
            case 73004:
                // 设置附加参数
                this.extraParams = (HashMap) paramsArray[0];
                break;
            case 73005:
                // 设置广告定向参数
                this.categories = (HashSet) paramsArray[0];
                break;
            case 73006:
                setPlacement((String) paramsArray[0], (String) paramsArray[1]);
                break;
            case 73007:
                load((Integer) paramsArray[0]);
                return null;
            default:
                break;
        }
        // Only non-loading actions reach this log, because both load branches return early; every
        // action returns null.
        Logger.debug("调用方法:" + action);
        return null;
    }
}
