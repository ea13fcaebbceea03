/*
 * Picks the TraceLink entries out of a list of log category names, which carry a 'TraceLink@'
 * prefix. accept matches 'TraceLink' in any case. getLog filters by requested prefixes or by the
 * prefix alone, and getLogCategory maps a bare name to its prefixed form.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl.logfilter;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * TraceLink日志类型的处理Filter
 * 
 *
 */
public class TraceLinkLogFilter implements LogTypeFilter
{

    @Override
    public boolean accept(String logType)
    {
        return "TraceLink".equalsIgnoreCase(logType);
    }

    @Override
    public List<String> getLog(String category, List<String> allCategory)
    {
        List<String> result = new ArrayList<String>(10);
        String[] cates = category.split(",");
        for (int i = 0; i < cates.length; i++)
        {
            category = cates[i];

            // The contains test also holds for 'AsyncTraceLink@x', so that piece is used as a full
            // prefix and matches AsyncTraceLink entries. A bare piece such as 'req' becomes
            // 'TraceLink@req'.
            for (String c : allCategory)
            {
                //TraceLink可能重复
                if (((category.contains("TraceLink@") && c.startsWith(category)) || (!category.contains("TraceLink@") && c.startsWith("TraceLink@" + category)))
                        && !result.contains(c))
                {
                    result.add(c);
                }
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
            // Because startsWith is used, 'AsyncTraceLink@' entries are not included in this list.
            if (c.startsWith("TraceLink@") && !result.contains(c))
                result.add(c);
        }

        return result;
    }

    @Override
    public String getLogCategory(String category)
    {
        // Since 'AsyncTraceLink@x' contains 'TraceLink@', it is returned unchanged; a bare 'x'
        // becomes 'TraceLink@x'.
        if (category.contains("TraceLink@"))
        {
            return category;
        }
        else
        {
            return "TraceLink@" + category;
        }
    }
}
