/*
 * Shows one member's profile, built from session data passed as a JSON navigation argument, and
 * redraws it from whatever ProfileViewModel publishes on its result LiveData. onCreateView
 * inflates the binding and sets up the toolbar, and onActivityCreated then builds the view model
 * and attaches the observer, which relies on that binding being set. A Loading result hides the
 * content behind an animated indicator. Every other non-null result ends by stopping that
 * animation and showing the content again. A success fills the photo cards and a key/value table,
 * and a failure leaves the screen, with an HTTP failure also clearing the stored session.
 */
package com.obveren.attendance.self.ui.profile

import android.annotation.SuppressLint
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.Glide
import com.obveren.attendance.self.MemberSessionData
import com.obveren.attendance.self.R
import com.obveren.attendance.self.databinding.ProfileBinding
import com.obveren.attendance.self.databinding.ProfileRowBinding
import attendance.mainui.MainActivityViewModel
import app.network.call.ConfigResult
import app.network.call.CreatorFactory
import app.network.ApiProvider
import app.profile.nav.DownloadClickListener
import app.profile.nav.ProfileFragmentArgs
import app.profile.nav.ProfileViewModel
import attendance.self.app.core.util.showToast
import attendance.self.app.core.util.makeGone
import attendance.self.app.core.util.makeVisible
import attendance.self.app.core.util.toFloatOrDefault
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import app.profile.nav.LinkClickListener

import kotlin.math.roundToInt
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class ProfileFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ProfileViewModel

    private val sharedViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Nullable so the view can be inflated lazily; every use below unwraps it with !!, which
     * assumes onCreateView has run.
     */
    private var binding: ProfileBinding? = null
    private val navArgs: ProfileFragmentArgs by navArgs()

    val firebaseAnalytics by lazy { Firebase.analytics }

    @SuppressLint("ResourceType")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProvider calls the CreatorFactory lambda only when this fragment's store has no
        // ProfileViewModel yet, so the JSON argument is decoded only then; malformed JSON makes
        // decodeFromString throw.
        viewModel = ViewModelProvider(
            this,
            CreatorFactory {
                ProfileViewModel(Json.decodeFromString<MemberSessionData>(navArgs.sessionData))
            }
        ).get(ProfileViewModel::class.java)

        // Bound to viewLifecycleOwner, so the observer is detached when the fragment's view is
        // destroyed.
        viewModel.result.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            binding!!.run {
                when (it) {
                    ConfigResult.Loading -> {

                        // The cast assumes loading_animation is an animated vector; starting it is
                        // what makes the indicator move.
                        val animationDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.loading_animation) as AnimatedVectorDrawable
                        parentLayout.makeGone()
                        imageLoading.makeVisible()
                        imageLoading.setImageDrawable(animationDrawable)
                        animationDrawable.start()
                        // The loading indicator stays until the next result arrives
                        return@observe
                    }

                    is ConfigResult.ConfigResultSuccess -> {

                        // When this yields null, rendering stops and the views keep what they
                        // showed before, but the indicator is still hidden by the block after the
                        // when.
                        val member = it.data.getContentIfNotHandled() ?: return@run

                        var hasAttendance = false

                        if (!member.photoUrl.isNullOrBlank()) {
                            // The two photo listeners get different first arguments (0 here, 1 for
                            // the attendance photo), which LinkClickListener is left to interpret.
                            cardStudentProfile.setOnClickListener(
                                LinkClickListener(0, this@ProfileFragment, member)
                            )
                            Glide.with(requireContext()).load(ApiProvider.BASE_URL + member.photoUrl).into(imageStudentProfile)
                        } else {
                            imageStudentProfile.setImageResource(R.drawable.ic_user)
                        }

                        // The attendance card needs both a non-blank photo path and a clock-in
                        // time, so a member with a path but no clockInTime gets no card.
                        if (!member.attendanceUrl.isNullOrBlank()  && member.attendance?.clockInTime != null) {
                            hasAttendance = true
                        }

                        if (hasAttendance) {
                            cardAttendancePhoto.makeVisible()
                        } else {
                            cardAttendancePhoto.makeGone()
                        }

                        if (hasAttendance) {
                            Glide.with(requireContext()).load(ApiProvider.BASE_URL + member.attendanceUrl).into(imageAttendancePhoto)

                            imageAttendancePhoto.setOnClickListener(
                                LinkClickListener(1, this@ProfileFragment, member)
                            )
                        } else {
                            // Clearing the listener stops a tap from acting on a member rendered
                            // earlier.
                            imageAttendancePhoto.setOnClickListener(null)
                        }

                        fabCSV.makeVisible()
                        fabCSV.setOnClickListener(DownloadClickListener(this@ProfileFragment))

                        // Emptying the table first keeps repeated successes from stacking
                        // duplicate rows.
                        tableProfile.removeAllViews()

                        textProfileName.text = member.name

                        val classNameCell = ProfileRowBinding.inflate(layoutInflater)
                        classNameCell.run {
                            classNameCell.textKey.text = "Class Name"
                            classNameCell.textValue.text = member.collectionName
                            classNameCell.textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
                        }
                        tableProfile.addView(classNameCell.root)

                        val idCell = ProfileRowBinding.inflate(layoutInflater)
                        idCell.run {
                            idCell.textKey.text = "ID"
                            idCell.textValue.text = member.localId
                            idCell.textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
                        }
                        tableProfile.addView(idCell.root)

                        // Without attendance data the table ends after the name and ID rows.
                        val attendance = member.attendance ?: return@run

                        // The lambda supplies 0F as the fallback value for the count.
                        val classCount = attendance.classCount.toFloatOrDefault { 0F }

                        val attendanceCount = attendance.attendanceCount.toFloatOrDefault { 0F }

                        // The zero check matters because float division by zero gives NaN or
                        // Infinity, and roundToInt throws on NaN. For example, 15 attended of 20
                        // classes gives 15 / 20 * 100 = 75.0.
                        val percentage: Float = when (classCount) {
                            0.0F -> 0.0F
                            else -> attendanceCount / classCount * 100F
                        }

                        // roundToInt rounds half up, so 2 of 3 classes (66.67) shows as 67%.
                        val percentageInt = percentage.roundToInt()

                        val classCountCell = ProfileRowBinding.inflate(layoutInflater)
                        classCountCell.run {
                            classCountCell.textKey.text = "Class count"
                            // toInt truncates, so a count parsed as 12.9 shows as 12.
                            classCountCell.textValue.text = classCount.toInt().toString()
                            classCountCell.textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
                        }
                        tableProfile.addView(classCountCell.root)

                        val attendanceCountCell = ProfileRowBinding.inflate(layoutInflater)
                        attendanceCountCell.run {
                            attendanceCountCell.textKey.text = "Attendance count"
                            attendanceCountCell.textValue.text = attendanceCount.toInt().toString()
                            attendanceCountCell.textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
                        }
                        tableProfile.addView(attendanceCountCell.root)

                        val percentageCountCell = ProfileRowBinding.inflate(layoutInflater)
                        percentageCountCell.run {
                            percentageCountCell.textKey.text = "Percentage"
                            percentageCountCell.textValue.text = "$percentageInt%"
                            percentageCountCell.textValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText))
                        }
                        tableProfile.addView(percentageCountCell.root)
                    }

                    is ConfigResult.Failure.Http -> {
                        // Saving null removes the stored session before leaving, so the member is
                        // not restored from it afterwards; an Exception failure below keeps the
                        // session.
                        sharedViewModel.sessionStore.saveSession(null)
                        findNavController().navigateUp()
                        showToast(it.message)
                    }

                    is ConfigResult.Failure.Exception -> {
                        showToast(it.message)
                        findNavController().navigateUp()
                    }

                    ConfigResult.Empty -> {}
                }
            }
            // Runs after every non-null result except Loading, including Empty, both failures and
            // successes that ended early through return@run.
            binding!!.run {
                // The drawable is checked rather than cast because the loader may never have been
                // given the animated drawable.
                val animationDrawable = imageLoading.drawable
                if (animationDrawable is AnimatedVectorDrawable) {
                    animationDrawable.stop()
                }

                imageLoading.makeGone()
                parentLayout.makeVisible()
            }
        }
    }

    /**
     * setHasOptionsMenu(true) asks the host to offer this fragment the options-menu callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding stays set after onDestroyView, so it keeps pointing at the old view
        // hierarchy, which onCreateView hands back rather than inflating a new one.
        binding?.let { return it.root }
        binding = ProfileBinding.inflate(inflater, container, false)
        binding!!.run {

            // The title is set in code and the navigation icon pops this screen, matching what the
            // failure branches do.
            toolbar.title = "Profile"
            toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val defaultFlags = 0
    }

}
