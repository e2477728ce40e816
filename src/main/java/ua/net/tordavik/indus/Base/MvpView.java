/*
 * Empty marker type for views that a presenter can attach to.
 */
package ua.net.tordavik.indus.Base;

public interface MvpView {
}
