/*
 * Fetches the "access" record through SkuData and turns its HTML description into styled text,
 * which it publishes in an observable field for the bound layout.
 */
package ua.net.tordavik.indus.view.activity.main.access

import android.content.Context
import android.text.Spanned

import androidx.core.text.HtmlCompat
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

import ua.net.tordavik.indus.Model.retro.OthersResultModel
import ua.net.tordavik.indus.data.SkuData
import ua.net.tordavik.indus.data.SkuDataCallback

class AccessViewModel(context: Context): ViewModel() {
    val info = ObservableField<Spanned>()
    val net = SkuData(context)

    fun prepareData() {
        net.getData("access", object: SkuDataCallback {
            override fun OnDataReady(data: OthersResultModel) {
                // A null description becomes an empty string, so info is set to empty text rather
                // than left unset.
                val html = data.descr ?: ""
                val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
                info.set(spanned)
            }
        })
    }
}
