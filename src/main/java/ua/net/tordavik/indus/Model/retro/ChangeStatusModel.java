/*
 * Status change body pairing an order id with its new status id.
 */
package ua.net.tordavik.indus.Model.retro;

public class ChangeStatusModel {

    public long order_id;
    public int status_id;

}
