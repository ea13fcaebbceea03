// Stand-in for the vendor log4j initialiser, written from the project's calls; not vendor code.
// getLog4jUrl() finds the log4j.xml the way log4j 1.2 does: the log4j.configuration system
// property (a URL or a class path resource), else log4j.xml on the class path.
package com.huawei.bme.commons.util.debug;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.helpers.Loader;

public final class InitLog4j
{
    private InitLog4j()
    {
    }

    public static URL getLog4jUrl()
    {
        String conf = System.getProperty("log4j.configuration");
        if (null == conf)
        {
            return Loader.getResource("log4j.xml");
        }
        try
        {
            return new URL(conf);
        }
        catch (MalformedURLException e)
        {
            return Loader.getResource(conf);
        }
    }
}
