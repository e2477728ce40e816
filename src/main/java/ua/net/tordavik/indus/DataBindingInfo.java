/*
 * Declares an empty public class with no fields or methods.
 */
package ua.net.tordavik.indus;

public class DataBindingInfo {
}
