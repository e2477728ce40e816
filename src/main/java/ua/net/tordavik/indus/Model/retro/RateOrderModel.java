/*
 * Request body for rateorder: order and driver ids with like and dislike counts.
 */
package ua.net.tordavik.indus.Model.retro;

public class RateOrderModel {
     public long order_id;
     public long driver_id;
     public long r_like;
     public long r_dislike;
}
