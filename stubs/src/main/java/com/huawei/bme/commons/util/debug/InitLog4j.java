// Stand-in for the vendor log4j initialiser, written from the project's calls; not vendor code.
// getLog4jUrl() finds the log4j.xml on the class path, where log4j 1.2 finds it when no
// log4j.configuration system property is set (nothing here sets one).
package com.huawei.bme.commons.util.debug;

import java.net.URL;

import org.apache.log4j.helpers.Loader;

public final class InitLog4j
{
    private InitLog4j()
    {
    }

    public static URL getLog4jUrl()
    {
        return Loader.getResource("log4j.xml");
    }
}
