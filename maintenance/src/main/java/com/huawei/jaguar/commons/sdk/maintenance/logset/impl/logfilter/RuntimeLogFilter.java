/*
 * Picks the Runtime entries out of a list of log category names, which carry a 'Runtime@' prefix.
 * The type is accepted under two spellings, Runtime and RUN, in any case. getLog filters by
 * requested prefixes or by the prefix alone, and getLogCategory maps a bare name to its prefixed
 * form.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl.logfilter;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime日志类型的处理Filter
 * 
 *
 */
public class RuntimeLogFilter implements LogTypeFilter
{

    @Override
    public boolean accept(String logType)
    {
        // Both spellings select this filter, but stored names still use 'Runtime@'.
        return "Runtime".equalsIgnoreCase(logType) || "RUN".equalsIgnoreCase(logType);
    }

    @Override
    public List<String> getLog(String category, List<String> allCategory)
    {
        List<String> result = new ArrayList<String>(10);
        String[] cates = category.split(",");
        for (int i = 0; i < cates.length; i++)
        {
            category = cates[i];

            // A piece containing 'Runtime@' is used as a full prefix; otherwise the prefix is
            // added. For example, 'db' matches 'Runtime@dbPool'. Entries already collected are not
            // added again.
            for (String c : allCategory)
            {
                //Runtime可能重复
                if (((category.contains("Runtime@") && c.startsWith(category)) || (!category.contains("Runtime@") && c.startsWith("Runtime@" + category)))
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
            if (c.startsWith("Runtime@") && !result.contains(c))
                result.add(c);
        }

        return result;
    }

    @Override
    public String getLogCategory(String category)
    {
        // Here 'Runtime@x' stays unchanged, while 'x' becomes 'Runtime@x'.
        if (category.contains("Runtime@"))
        {
            return category;
        }
        else
        {
            return "Runtime@" + category;
        }
    }
}
