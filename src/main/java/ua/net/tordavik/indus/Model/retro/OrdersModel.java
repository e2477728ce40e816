/*
 * Same wrapper shape as OrderModel, but results holds an array of orders.
 */
package ua.net.tordavik.indus.Model.retro;

public class OrdersModel {
    String code;
    String status;

    OrdersResultsModel[] results;
}
