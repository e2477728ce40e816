/*
 * Request body for the joindriver call, carrying an order id and a price2 value.
 */
package ua.net.tordavik.indus.Model.retro;

public class JoinDriverModel {
    public long order_id;
    public double price2;
}
