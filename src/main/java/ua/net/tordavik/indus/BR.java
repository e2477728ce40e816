/*
 * Integer ids for binding properties, which DataBinderMapperImpl maps back to names.
 */
package ua.net.tordavik.indus;

public class BR {
    public static final int _all = 0;
    public static final int model = 1;
}
