/*
 * Holds a single id constant, _all, fixed at zero.
 */
package com.selranex.zombie;

public class BR {
    public final static int _all = 0;
}
