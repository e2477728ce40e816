/*
 * Holder for a car's color, model and number, filled by Gson by name.
 */
package ua.net.tordavik.indus.Model.retro;

public class DriverCarModel {

    public String color;
    public String model;
    public String number;

}
