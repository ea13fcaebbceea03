/*
 * Selects log category names for the ALL log type, where every category is in scope. A
 * comma-separated request is matched against the part of each name after its '@', so one prefix
 * can pick up entries of any type. With no request, the full list comes back unfiltered.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl.logfilter;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有日志类型的处理Filter
 *
 */
public class AllLogFilter implements LogTypeFilter
{

    @Override
    public boolean accept(String logType)
    {
        return "ALL".equalsIgnoreCase(logType);
    }
    
    @Override
    public List<String> getLog(String category, List<String> allCategory)
    {
        List<String> result=new ArrayList<String>(10);
        // Each comma-separated piece is its own prefix, and a null category throws
        // NullPointerException here. Results follow piece order first, then allCategory order.
        String[] cates=category.split(",");
        for(int i=0;i<cates.length;i++)
        {
            category=cates[i];
            
            for (String c : allCategory)
            {
                String[] s = c.split("@");
                String r="";
                if(s.length==1)
                {
                    r=s[0];
                }
                else if(s.length==2)
                {
                    // For 'Operation@login', r is 'login', so the piece 'log' matches and 'login'
                    // is stored without its type prefix. A name with two or more '@' leaves r
                    // empty, which only an empty piece can match.
                    r=s[1];
                }
                //OperationA重复
                if (r.startsWith(category) && !result.contains(r))
                    result.add(r);
            }
        }
        return result;
    }

    @Override
    public List<String> getLog(List<String> allCategory)
    {
        // The caller gets the same list instance back, not a copy.
        return allCategory;
    }

    @Override
    public String getLogCategory(String category)
    {
        return category;
    }
}
