/*
 * Collects a member's name, ID, mobile number, email and photo, uploads them as one multipart
 * enrollment request, and on success stores a session and offers navigation to a profile screen.
 * The photo URI lives in the activity-scoped view model; this fragment observes it for the preview
 * and reads it when submitting. The submit listener validates input, sets enrollViewModel.isIdle
 * to false so back and up navigation are ignored, and prepares the photo and sends the request on
 * the IO dispatcher. It then turns the result into a dialog or toast and restores the button. The
 * binding exists only while the view does, so most UI work after the upload first checks isAdded.
 */
package com.obveren.attendance.self.ui.enroll

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.obveren.attendance.self.MemberSessionData
import com.obveren.attendance.self.R
import com.obveren.attendance.self.activities.MainActivity
import com.obveren.attendance.self.databinding.EnrollFragmentBinding
import app.image.ImageOrientationFixer
import attendance.mainui.MainActivityViewModel
import app.network.call.ConfigRepository
import app.network.call.ConfigResult
import app.enroll.enrollUploadProfile
import app.enroll.EnrollFragmentArgs
import app.enroll.EnrollFragmentDirections
import app.enroll.EnrollViewModel
import attendance.self.app.core.util.currentDate
import attendance.self.app.core.util.makeGone
import attendance.self.app.core.util.makeInvisible
import attendance.self.app.core.util.makeVisible
import attendance.self.app.core.util.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class EnrollFragment : Fragment() {
    companion object {
        /**
         * Passed as the flags argument of hideSoftInputFromWindow, requesting no extra hide
         * behaviour.
         */
        private const val NO_FLAGS = 0
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so every binding!! below assumes the view
     * currently exists.
     */
    private var binding: EnrollFragmentBinding? = null

    /**
     * Scoped to this fragment; its isIdle flag is shared by the toolbar, the back callback and the
     * submit coroutine.
     */
    private val enrollViewModel: EnrollViewModel by viewModels()
    /**
     * Scoped to the activity, so the photo URI, session store and currentUrl are shared with other
     * fragments of the same activity.
     */
    private val sessionViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Supplies the roll number that pre-fills the ID field and the session ID sent with the
     * upload.
     */
    private val studentArgs: EnrollFragmentArgs by navArgs()
    private val analytics: FirebaseAnalytics by lazy { Firebase.analytics }

    private fun showMessageDialog(message: String) {
        MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded).setMessage(message)
            .setCancelable(true).setPositiveButton("Okay", null).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The local binding shadows the field, and also() stores the same instance in the field.
        val binding = EnrollFragmentBinding.inflate(layoutInflater, container, false).also { binding = it }
        binding.toolbar.title = "Enroll"
        binding.toolbar.setNavigationOnClickListener {
            // While an upload is running, the toolbar's up arrow does nothing.
            if (!enrollViewModel.isIdle) return@setNavigationOnClickListener
            findNavController().navigateUp()
        }
        // Registered with viewLifecycleOwner, so it is removed when the view is destroyed; while
        // the fragment is not idle, back presses are consumed and dropped.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (enrollViewModel.isIdle) {
                    // Disable
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        })
        binding.layoutButton.setOnClickListener(submitListener)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding!!.apply {
            // The ID field starts with the roll number from the navigation arguments but can still
            // be edited.
            editTextID.setText(studentArgs.rollNumber)
            sessionViewModel.uriLiveData.observe(viewLifecycleOwner) { uriData ->
                if (uriData == null) {
                    // A null URI means no photo has been taken yet, so the placeholder icon is
                    // shown.
                    imageStudentProfile.setImageResource(R.drawable.ic_user)
                } else {
                    imageStudentProfile.setImageURI(uriData.uri)
                }
            }
            // Called after the observer is attached.
            sessionViewModel.sessionStore.loadSession()
        }
    }

    /**
     * Property initializers run at construction, so this listener already exists when onCreateView
     * attaches it.
     */
    private val submitListener: View.OnClickListener = View.OnClickListener {
        val bundle = Bundle().apply {
            putString("status", "1")
        }
        analytics.logEvent("onclick_submit", bundle)
        activity?.run {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // With no focused view the token is null.
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, NO_FLAGS)
        }
        // Runs in the fragment's lifecycleScope rather than the view's, so the coroutine can
        // outlive the view; this is why isAdded is checked later.
        lifecycleScope.launch {
            val binding = binding!!
            val name = binding.editTextName.text.toString().trim()
            val id = binding.editTextID.text.toString().trim()
            val mobileNumber = binding.editTextMobileNumber.text.toString().trim()
            val email = binding.editTextEmail.text.toString().trim()
            val sessionId = studentArgs.sessionId
            // Checks run in order: name, ID, photo. Mobile number and email may be empty and are
            // then sent as empty strings.
            if (name.isEmpty()) {
                showMessageDialog("Please enter your name.")
                return@launch
            }
            if (id.isEmpty()) {
                showMessageDialog("Please enter ID")
                return@launch
            }
            if (sessionViewModel.uriLiveData.value == null) {
                showMessageDialog("Please take a photo.")
                return@launch
            }
            val bundleEnroll = Bundle().apply {
                putString("clicked", "1")
            }
            analytics.logEvent("button_enroll", bundleEnroll)
            // The button is disabled and isIdle cleared before any slow work, which blocks double
            // taps and back navigation during the upload.
            binding.layoutButton.isEnabled = false
            enrollViewModel.isIdle = false
            val loadingAnimation = requireContext().getDrawable(R.drawable.loading_animation) as AnimatedVectorDrawable
            binding.loading.makeVisible()
            binding.textSubmit.makeInvisible()
            binding.loading.setImageDrawable(loadingAnimation)
            loadingAnimation.start()
            // The value of this block, the ConfigResult from the last line, becomes result.
            val result = withContext(Dispatchers.IO) {
                val uriData = sessionViewModel.uriLiveData.value
                // Orientation fixing runs once per photo. The isCompressed flag marks it done, so
                // a retry after a failed upload skips it.
                if (uriData != null && !uriData.isCompressed) {
                    uriData.uri.toFile().apply {
                        ImageOrientationFixer.fixOrientation(this, requireContext(), true)
                    }
                    val updatedUriData = uriData.copy(isCompressed = true)
                    // LiveData is set on the main thread.
                    withContext(Dispatchers.Main) { sessionViewModel.setUriData(updatedUriData, false) }
                }
                // Map keys become the multipart part names of the request.
                val fields = HashMap<String, RequestBody>().apply {
                    put("name", name.toRequestBody())
                    put("localId", id.toRequestBody())
                    put("mobileNumber", mobileNumber.toRequestBody())
                    put("email", email.toRequestBody())
                    put("date", currentDate().toRequestBody())
                    // Current instant in UTC, rendered by Joda-Time as an ISO-8601 string.
                    val clock = DateTime(DateTimeZone.UTC).toString().toRequestBody()
                    put("clock", clock)
                }
                // The photo was checked before the upload, so uriData and the body are not null.
                val body = uriData?.uri?.toFile()?.asRequestBody("image/jpeg".toMediaType())
                val profileImage = MultipartBody.Part.createFormData(name = "image",
                    filename = "image.jpeg",
                    body = body!!)
                // makeCall wraps the upload call and returns the ConfigResult that is matched
                // below.
                ConfigRepository.makeCall("error") { enrollUploadProfile(fields, profileImage, sessionId) }
            }
            // Set to the session ID whatever the outcome.
            sessionViewModel.currentUrl = studentArgs.sessionId
            when (result) {
                // These states need no message; the flow continues to the button reset.
                ConfigResult.Empty, ConfigResult.Loading -> {}
                // If success, then save the session data and update UI
                is ConfigResult.ConfigResultSuccess -> {
                    var sessionData: String? = null
                    val token = result.data.token
                    val member = result.data.data
                    // A session is saved only when both token and member are present. For a member
                    // whose collectionId is null, the stored data holds memberId, "" and the
                    // token.
                    if (token != null && member != null) {
                        val data = MemberSessionData(member.memberId.orEmpty(), member.collectionId.orEmpty(), token)
                        sessionData = Json.encodeToString(data)
                        sessionViewModel.sessionStore.saveSession(sessionData)
                    }
                    val activity = requireActivity() as MainActivity
                    activity.loadAd()
                    if (this@EnrollFragment.isAdded) {
                        MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Rounded).apply {
                            setTitle("Profile saved successfully")
                            setCancelable(false)
                            // Pressing Okay always clears the shared photo. It navigates to the
                            // profile only if session data was built; otherwise the dialog simply
                            // closes.
                            setPositiveButton("Okay") { _, _ ->
                                sessionViewModel.setUriData(null)
                                sessionData?.let { encoded ->
                                    val directions: NavDirections =
                                        EnrollFragmentDirections.ActionEnrollFragmentToProfileFragment(encoded)
                                    findNavController().navigate(directions)
                                }
                            }
                            show()
                        }
                    }
                }
                // In case of error
                is ConfigResult.Failure.Http -> {
                    if (this@EnrollFragment.isAdded) {
                        // Codes 401 and 481 get fixed explanatory dialogs; any other HTTP code
                        // shows the server's message as a toast.
                        when (result.code) {
                            // RollNumberNotFound
                            401 -> showMessageDialog(
                                "Roll Number was not found! For remote enrolment, ask your teacher to choose 'allow enrollment' option in his/her app!"
                            )
                            // SessionUrlNotFound
                            481 -> showMessageDialog("Session ID is invalid or has expired!")
                            // Pass message by itself
                            else -> showToast(result.message)
                        }
                    }
                }
                // In case the request failed
                is ConfigResult.Failure.Exception -> {
                    // Network-level failures show one generic long toast, with no isAdded check.
                    showToast(
                        "Error occurred while communicating with server. Please check the network connectivity and try again.",
                        Toast.LENGTH_LONG)
                }
            }
            // The reset runs after every outcome, restoring isIdle so back and up navigation work
            // again.
            if (this@EnrollFragment.isAdded) {
                this@EnrollFragment.binding!!.apply {
                    (loading.drawable as? AnimatedVectorDrawable)?.stop()
                    loading.makeGone()
                    textSubmit.makeVisible()
                    layoutButton.isEnabled = true
                    enrollViewModel.isIdle = true
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy; it is recreated in the next
        // onCreateView.
        binding = null
    }
}
