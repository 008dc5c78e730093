/*
 * Shows the synopsis page of the details pager. It reads the activity-scoped DetailsViewModel and
 * forwards its details updates to DelegatingTask.
 */
package app.details

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import app.tasks2.DelegatingTask
import com.pelridex.duoplay.R

class SinopsisFragment : Fragment(R.layout.fragment_sinopsis) {

	/**
	 * The view model comes from the activity's store, so this fragment shares one DetailsViewModel
	 * with the activity.
	 */
	private val viewModel by createViewModelLazy(DetailsViewModel::class, { requireActivity().viewModelStore }, { requireActivity().defaultViewModelProviderFactory })

	companion object {
		const val initialValue = 0
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Passing null starts no fetch; the fragment only observes details loaded elsewhere.
		viewModel.loadDetails(null).observe(viewLifecycleOwner, DelegatingTask(this))
	}

}
