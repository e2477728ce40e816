/*
 * Carries one result's nullable id, descr and sku, all mutable.
 */
package ua.net.tordavik.indus.Model.retro

data class OthersResultModel(var id:Long?,
                              var descr:String?,
                              var sku:String?,
                              )
