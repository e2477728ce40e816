/*
 * Request body for the POST carlocation call, holding one latitude and longitude pair.
 */
package ua.net.tordavik.indus.Model.retro;

public class LocationModel {
    public double latitude;
    public double longitude;
}
