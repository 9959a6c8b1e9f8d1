/*
 * Holds a fixed multi-line banner string, which main prints and getVersion returns.
 */
package com.quatetix;

public class cryptoVersion {
    /**
     * The lines are joined with \n escapes, so printing the string shows the boxed block exactly
     * as written.
     */
    static final String VERSION = "/**************************************\n *  crypto v3  (SingleKey-1-1) info   *\n *                                    *\n *  by     : sample-dev               *\n *  time   : 2015-08-27               *\n *  version: v3.1.8                   *\n *  company: nordix                   *\n *                                    *\n **************************************/";
    
    public static void main(String[] args) {
        System.out.println(VERSION);
    }
    
    
    public static String getVersion() {
        return VERSION;
    }

}
