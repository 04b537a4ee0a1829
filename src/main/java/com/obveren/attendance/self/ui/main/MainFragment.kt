/*
 * Reads a session ID, a roll number and the photo held in the activity-scoped view model, then
 * calls MainViewModel.markAttendance from a coroutine. The outcome comes back through
 * viewModel.result and becomes either a toast or a move to the enrol screen. The activity-scoped
 * model also supplies the last session URL and the stored session that opens the profile.
 */
package com.obveren.attendance.self.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.main.LambdaClickListener
import app.main.MainFragmentDirections
import app.main.MainViewModel
import app.network.call.ConfigResult
import attendance.mainui.MainActivityViewModel
import attendance.self.app.core.util.makeGone
import attendance.self.app.core.util.makeVisible
import attendance.self.app.core.util.showToast
import com.obveren.attendance.self.R
import com.obveren.attendance.self.databinding.MainFragmentBinding
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The start screen: marks the student present for a session with a photo, or sends an unknown roll
 * number to the enrol screen.
 */
class MainFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no views after its
     * view is destroyed.
     */
    private var binding: MainFragmentBinding? = null
    private val viewModel: MainViewModel by viewModels()
    /**
     * Scoped to the activity, so a photo set by another screen of the same activity shows up here.
     */
    private val sharedViewModel: MainActivityViewModel by activityViewModels()

    /** The result last acted on; a result redelivered to a new view is not acted on again. */
    private var handledResult: Any? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The local binding shadows the field, so the listeners below capture this view's binding
        // and never read the nullable field.
        val binding = MainFragmentBinding.inflate(inflater, container, false).also { binding = it }
        sharedViewModel.currentUrl?.let { binding.editTextSession.setText(it) }
        sharedViewModel.uriLiveData.observe(viewLifecycleOwner) { uriData ->
            if (uriData == null) binding.imageStudent.setImageResource(R.drawable.ic_user)
            else binding.imageStudent.setImageURI(uriData.uri)
        }
        // The profile button is shown only when a session is stored; the session is passed on as a
        // JSON string.
        val session = sharedViewModel.sessionStore.loadSession()
        if (session == null) {
            binding.buttonProfile.makeGone()
        } else {
            binding.buttonProfile.makeVisible()
            binding.buttonProfile.setOnClickListener(LambdaClickListener {
                findNavController().navigate(
                    MainFragmentDirections.ActionMainFragmentToProfileFragment(Json.encodeToString(session))
                )
            })
        }
        binding.buttonCamera.setOnClickListener(LambdaClickListener {
            findNavController().navigate(R.id.action_mainFragment_to_photoCaptureFragment)
        })
        binding.buttonSubmit.setOnClickListener(LambdaClickListener { submit(binding) })
        // The identity comparison means a newly produced result that is equal to the old one is
        // still handled.
        viewModel.result.observe(viewLifecycleOwner) { result ->
            if (result === handledResult) return@observe
            handledResult = result
            when (result) {
                is ConfigResult.ConfigResultSuccess -> {
                    // If attendance is null, the toast shows the word null in place of the name
                    // and the time.
                    val attendance = result.data.data
                    showToast("${attendance?.name} marked present at ${attendance?.clockIn}")
                }
                // 401: the roll number is not enrolled for this session's class
                is ConfigResult.Failure.Http -> {
                    // With no enrollArgs, a 401 is shown as a toast, the same as any other HTTP
                    // failure.
                    val args = viewModel.enrollArgs
                    if (result.code == 401 && args != null) {
                        findNavController().navigate(
                            MainFragmentDirections.ActionMainFragmentToEnrollFragment(args.sessionId, args.rollNumber)
                        )
                    } else {
                        showToast(result.message)
                    }
                }
                is ConfigResult.Failure.Exception -> showToast(result.message)
                else -> {}
            }
        }
        return binding.root
    }

    private fun submit(binding: MainFragmentBinding) {
        val sessionId = binding.editTextSession.text.toString().trim()
        val rollNumber = binding.editTextRollNumber.text.toString().trim()
        val uriData = sharedViewModel.uriLiveData.value
        // All three inputs are required; a field that is blank after trimming, or a missing photo,
        // stops here before any request is made.
        if (sessionId.isEmpty() || rollNumber.isEmpty() || uriData == null) {
            showToast("Please enter the session ID and roll number, and take a photo.")
            return
        }
        // lifecycleScope belongs to the fragment and not to its view, so the call survives view
        // recreation and its result reaches the new view through viewModel.result.
        lifecycleScope.launch {
            viewModel.markAttendance(rollNumber, sessionId, uriData)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
