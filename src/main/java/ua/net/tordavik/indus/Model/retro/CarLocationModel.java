/*
 * Reply envelope for car positions; Gson fills the package-private fields too.
 */
package ua.net.tordavik.indus.Model.retro;

public class CarLocationModel {

    String status;
    String code;
    CarLocationResultsModel[] results;

}
