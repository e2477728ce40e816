/*
 * Shows the access description screen. onCreate puts the long access label into the caption of a
 * hosting MainActivity. onCreateView gets an AccessViewModel through the CustomAccess factory,
 * starts its data load and binds it to the inflated layout.
 */
package ua.net.tordavik.indus.view.activity.main.access

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import ua.net.tordavik.indus.R
import ua.net.tordavik.indus.databinding.AccessFragmentBinding
import ua.net.tordavik.indus.view.activity.main.MainActivity

class AccessFragment : Fragment() {
    private lateinit var viewModel: AccessViewModel
    private lateinit var binding: AccessFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as? MainActivity)?.let {
            it.tvCaption().text = it.getString(R.string.params_access_long_label)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProviders.of(this,
            CustomAccess(context!!)
        ).get(AccessViewModel::class.java)
        // The load starts before the binding exists, but the layout observes the model's field, so
        // text that arrives later still appears; this runs on every view creation.
        viewModel.prepareData()

        binding = DataBindingUtil.inflate(inflater, R.layout.access_fragment, container, false)
        binding.model = viewModel

        return binding.root
    }
}
