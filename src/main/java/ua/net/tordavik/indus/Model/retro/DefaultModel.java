/*
 * Reply envelope for calls whose whole payload is status, code and message.
 */
package ua.net.tordavik.indus.Model.retro;

public class DefaultModel {

    public String status;
    public String code;
    public String message;

}
