/*
 * Order creation body; Gson nests both PlacesItem addresses as JSON objects under addr_from and
 * addr_to.
 */
package ua.net.tordavik.indus.Model.retro;

import ua.net.tordavik.indus.Model.PlacesItem;

public class CreateOrderModel {

    public double price;
    public String descr;

    public String addr_from_entr;

    public PlacesItem addr_from;
    public PlacesItem addr_to;

}
