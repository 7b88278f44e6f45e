/*
 * Returns the client's version number as a fixed string, "1.5".
 */
package com.symetor.uass.client;

public class Version
{

    public static String getVersion()
    {
        return "1.5";
    }
}
