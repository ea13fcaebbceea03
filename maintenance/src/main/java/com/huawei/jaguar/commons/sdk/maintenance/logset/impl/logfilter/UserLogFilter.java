/*
 * Picks the User entries out of a list of log category names, which carry a 'User@' prefix. accept
 * matches 'User' in any case. getLog filters by comma-separated prefixes or by the prefix alone,
 * and getLogCategory maps a bare name to its prefixed form.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl.logfilter;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * User日志类型的处理Filter
 * 
 *
 */
public class UserLogFilter implements LogTypeFilter
{

    @Override
    public boolean accept(String logType)
    {
        return "User".equalsIgnoreCase(logType);
    }

    @Override
    public List<String> getLog(String category, List<String> allCategory)
    {
        List<String> result = new ArrayList<String>(10);
        String[] cates = category.split(",");
        for (int i = 0; i < cates.length; i++)
        {
            // Unlike the other typed filters, each piece is trimmed, so 'a, b' looks for 'User@b'
            // rather than 'User@ b'.
            category = cates[i].trim();

            // A piece containing 'User@' is matched as given; otherwise the prefix is added. For
            // example, 'login' matches 'User@loginAudit'. Names already in result are skipped.
            for (String c : allCategory)
            {
                //User可能重复
                if (((category.contains("User@") && c.startsWith(category)) || (!category.contains("User@") && c.startsWith("User@" + category)))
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
            // This keeps only 'User@' names, in list order, without repeats.
            if (c.startsWith("User@") && !result.contains(c))
                result.add(c);
        }

        return result;
    }

    @Override
    public String getLogCategory(String category)
    {
        // Here 'User@x' is kept, while 'x' becomes 'User@x'.
        if (category.contains("User@"))
        {
            return category;
        }
        else
        {
            return "User@" + category;
        }
    }
}
