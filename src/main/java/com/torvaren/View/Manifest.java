package com.torvaren.View;

/**
* Permissions declared by the plugin.
*/
public final class Manifest 
{
    /**
     * Holds the name of the permission the plugin declares; only the string constant is used.
     */
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.torvaren.View.permission.C2D_MESSAGE";
    }
}
