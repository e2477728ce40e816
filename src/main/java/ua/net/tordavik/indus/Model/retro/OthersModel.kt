/*
 * Wraps one server response: nullable status and code strings plus a nested result.
 */
package ua.net.tordavik.indus.Model.retro

data class OthersModel(var status: String?,
                       var code: String?,
                       var results: OthersResultModel)
