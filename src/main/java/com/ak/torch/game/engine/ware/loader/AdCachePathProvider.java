/*
 * Builds the folder path for cached ad files by joining a root folder with a folder named after
 * the date in yyyyMMdd form and a trailing separator. Each part is looked up once and then reused.
 */
package com.ak.torch.game.engine.ware.loader;

import android.text.TextUtils;

import com.ak.common.time.TimeUtil;
import com.ak.torch.base.util.DirUtils;

import java.io.File;

final class AdCachePathProvider {
    /**
     * 缓存根路径
     */
    private String baseDir;
    /**
     * 日期路径
     */
    private String dateDir;

    /**
     * 获取广告缓存目录
     */
    final String getCachePath() {
        return getBaseDir() + getDateDir() + File.separator;
    }

    /**
     * 获取缓存根路径
     */
    final String getBaseDir() {
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = DirUtils.getRewardDir();
        }
        return baseDir;
    }

    /**
     * 获取缓存日期路径
     */
    final String getDateDir() {
        if (TextUtils.isEmpty(dateDir)) {
            // The date is fixed at first use, so an instance still alive after midnight keeps the
            // earlier day's folder.
            dateDir = TimeUtil.formatNow("yyyyMMdd");
        }
        return dateDir;
    }
}
