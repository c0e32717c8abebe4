/*
 * Compile-time version constants for the server, combined into a single display string.
 */
package com.bridarix.impl;

public interface Configuration {

    public static final int SERVER_VERSION_MAJOR = 2;
    
    public static final int SERVER_VERSION_MINOR = 1;
    
    public static final int SERVER_VERSION_PATCH = 0;
    
    public static final int SERVER_VERSION_BUILD = 2;
    
    public static final String SERVER_VERSION_COMMENT = "";
    
    public static final String SERVER_VERSION_ID = "8f7739a";
    
    /**
     * Joins major, minor and build with the comment appended, so these values give "2.1-2". The
     * patch number and the ID are not part of the string.
     */
    public static final String SERVER_VERSION = SERVER_VERSION_MAJOR + "." + SERVER_VERSION_MINOR
            + "-" + SERVER_VERSION_BUILD + SERVER_VERSION_COMMENT;

}
