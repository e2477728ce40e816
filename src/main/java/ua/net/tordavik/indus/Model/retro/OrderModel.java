/*
 * Response wrapper holding a single order in results; its fields are package-private.
 */
package ua.net.tordavik.indus.Model.retro;

public class OrderModel {
    String code;
    String status;

    OrdersResultsModel results;
}
