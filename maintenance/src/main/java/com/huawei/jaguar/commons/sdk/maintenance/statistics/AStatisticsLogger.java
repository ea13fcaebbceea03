/*
 * Base class for statistics checks: a subclass's doCheck returns result lines, and log writes each
 * one to the statistics log tagged with the checked item name.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 统计信息记录抽象类
 */
public abstract class AStatisticsLogger {

    /**
     * 统计信息记录日志
     */
    private static final DebugLog logger = LogFactory.getDebugLog("DEP_STATISTIC_LOG");

    /**
     * 统计信息类别
     */
    private String checkedItem;

    /**
     * Returns the lines to log for this check; null or an empty list means nothing is logged.
     */
    protected abstract List<String> doCheck();

    /**
     * Prepares the logger before its first log; subclasses override it.
     */
    public void init() {
    }

    public void log() {
        // If the name was never set, each line prints it as null.
        String checkedItem = getCheckedItem();
        List<String> checks = doCheck();
        if (CollectionUtils.isEmpty(checks)) {
            return;
        }
        for (String check : checks) {
            logger.info("Statistics check [" + checkedItem + "], result is : "
                    + check);
        }
    }

    protected String getCheckedItem() {
        return checkedItem;
    }

    public void setCheckedItem(String checkedItem) {
        this.checkedItem = checkedItem;
    }
}
