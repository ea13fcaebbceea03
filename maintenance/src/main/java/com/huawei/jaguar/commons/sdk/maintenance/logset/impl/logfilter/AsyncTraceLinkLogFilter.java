/*
 * Picks the AsyncTraceLink entries out of a list of log category names, which carry an
 * 'AsyncTraceLink@' prefix. accept binds the filter to its type name, case-insensitively. getLog
 * narrows the list by requested prefixes or returns every prefixed entry, and getLogCategory turns
 * a bare name into its prefixed form.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl.logfilter;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTraceLink日志类型的处理Filter
 * 
 *
 */
public class AsyncTraceLinkLogFilter implements LogTypeFilter
{

    @Override
    public boolean accept(String logType)
    {
        return "AsyncTraceLink".equalsIgnoreCase(logType);
    }

    @Override
    public List<String> getLog(String category, List<String> allCategory)
    {
        List<String> result = new ArrayList<String>(10);
        String[] cates = category.split(",");
        for (int i = 0; i < cates.length; i++)
        {
            category = cates[i];

            // A piece that already holds 'AsyncTraceLink@' is used as a full prefix, while a bare
            // piece gets the prefix added. For example, 'job' matches 'AsyncTraceLink@job1'.
            // Matching is case-sensitive, and entries already in result are skipped.
            for (String c : allCategory)
            {
                //AsyncTraceLink可能重复
                if (((category.contains("AsyncTraceLink@") && c.startsWith(category)) || (!category.contains("AsyncTraceLink@") && c.startsWith("AsyncTraceLink@" + category)))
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
            // Entries without the prefix, such as bare debug names, are dropped.
            if (c.startsWith("AsyncTraceLink@") && !result.contains(c))
                result.add(c);
        }

        return result;
    }

    @Override
    public String getLogCategory(String category)
    {
        // The check uses contains, not startsWith, so a name with the prefix anywhere in it is
        // returned unchanged.
        if (category.contains("AsyncTraceLink@"))
        {
            return category;
        }
        else
        {
            return "AsyncTraceLink@" + category;
        }
    }
}
