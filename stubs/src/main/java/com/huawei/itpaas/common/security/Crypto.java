// Stand-in for the platform's crypto of the ZooKeeper credentials, written from the project's calls; not vendor code.
// It is only reached when ZooKeeper auth is switched on; the stand-in has no cipher, so every call fails.
package com.huawei.itpaas.common.security;

public class Crypto
{
    public Crypto(String keyFile)
    {
    }

    public String encryptData(String data)
    {
        throw new UnsupportedOperationException("no cipher in the stand-in");
    }

    public String decryptData(String data)
    {
        throw new UnsupportedOperationException("no cipher in the stand-in");
    }
}
