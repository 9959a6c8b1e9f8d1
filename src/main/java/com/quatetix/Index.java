/*
 * Splits the sample number 23301 into its quotient by 100, printed as "233", and its remainder,
 * printed as "1".
 */
package com.quatetix;

public class Index {

    public static void main( String[] args ) {
        
        String root_pin = null;

        int index = 23301;
        root_pin = String.valueOf(index / 100);
        index = index % 100;

        System.out.println(root_pin);
        System.out.println(index);
    
    }
    
}
