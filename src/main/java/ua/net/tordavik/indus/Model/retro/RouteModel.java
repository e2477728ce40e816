/*
 * Holds a route's points as one string, passed as is.
 */
package ua.net.tordavik.indus.Model.retro;

public class RouteModel {
    public String points;
}
