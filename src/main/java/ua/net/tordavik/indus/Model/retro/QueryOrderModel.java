/*
 * Request body naming an order by id, used by the revokeorder call.
 */
package ua.net.tordavik.indus.Model.retro;

public class QueryOrderModel {
    public long order_id;
}
