/*
 * Dialog form whose seven text inputs are copied into a Bundle, one key per field, and passed with
 * the fragment's context to FormSender.send when the submit button is clicked. The view binding
 * exists only between onCreateView and onDestroyView.
 */
package com.galmenix.fm.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import unnamed.AddFormBinding
import unnamed.FormSender

/**
 * Form for submitting the details of a new radio channel
 */
class FragmentAddForm : DialogFragment() {
    private var _binding: AddFormBinding? = null
    /**
     * The non-null accessor throws if it is used before onCreateView or after onDestroyView.
     */
    private val binding
        get() = _binding!!

    private fun sendFormResult(fragment: FragmentAddForm, view: View?) {
        val result = Bundle()
        result.putString("Name", fragment.binding.nameInput.text.toString())
        result.putString("Genre", fragment.binding.genreInput.text.toString())
        result.putString("Description", fragment.binding.descriptionInput.text.toString())
        result.putString("Logo", fragment.binding.logoInput.text.toString())
        result.putString("Country", fragment.binding.countryInput.text.toString())
        result.putString("Website", fragment.binding.websiteInput.text.toString())
        result.putString("Stream", fragment.binding.streamInput.text.toString())
        // If the fragment is no longer attached, context is null and nothing is sent.
        fragment.context?.let { FormSender.send(it, result) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = AddFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding on to the destroyed view
        // hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val formFragement = this
        // The clicked view is passed along, but sendFormResult reads only the fragment's binding.
        binding.submitButton.setOnClickListener { v: View? -> sendFormResult(formFragement, v) }
    }
}
