/*
 * One car's heading and coordinates, as found in car location replies.
 */
package ua.net.tordavik.indus.Model.retro;

public class CarLocationResultsModel {

    public double angle;
    public double latitude;
    public double longitude;

}
