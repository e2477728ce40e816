/*
 * Request body for selectdriver, pairing a driver id with an order id.
 */
package ua.net.tordavik.indus.Model.retro;

public class SelectDriverModel {
    public long driver_id;
    public long order_id;
}
