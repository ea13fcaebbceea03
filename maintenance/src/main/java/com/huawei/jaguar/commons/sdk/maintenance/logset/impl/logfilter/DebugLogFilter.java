/*
 * Handles DEBUG logs, whose category names carry no type prefix. The no-argument form of getLog
 * keeps only names without an '@', and the prefix form matches requested pieces against whole
 * names. getLogCategory passes names through untouched.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl.logfilter;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug 日志类型的处理Filter
 * 
 *
 */
public class DebugLogFilter implements LogTypeFilter
{

    @Override
    public boolean accept(String logType)
    {
        return "DEBUG".equalsIgnoreCase(logType);
    }

    @Override
    public List<String> getLog(String category, List<String> allCategory)
    {
        List<String> result = new ArrayList<String>(10);
        String[] cates = category.split(",");
        for (int i = 0; i < cates.length; i++)
        {
            category = cates[i];

            // The piece is compared with the whole name, so 'Interface' would also match
            // 'Interface@x'. An empty piece, as in 'a,,b', matches every name.
            for (String c : allCategory)
            {
                if (c.startsWith(category) && !result.contains(c))
                    result.add(c);
            }
        }

        return result;
    }

    @Override
    public List<String> getLog(List<String> allCategory)
    {
        List<String> result = new ArrayList<String>(10);
        for (String c : allCategory)
        {
            // Any '@' marks a typed entry, so names like 'Runtime@x' are left out. Repeats in
            // allCategory are kept once.
            if (!c.contains("@") && !result.contains(c))
            {
                result.add(c);
            }
        }

        return result;
    }

    @Override
    public String getLogCategory(String category)
    {
        return category;
    }
    
}
