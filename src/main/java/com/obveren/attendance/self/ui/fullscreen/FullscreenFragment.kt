/*
 * Builds its whole view from navigation arguments alone, putting the name into the toolbar and
 * loading the image URL with Glide; the toolbar's navigation icon pops back up the stack.
 */
package com.obveren.attendance.self.ui.fullscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.fullscreen.FullscreenFragmentArgs
import com.bumptech.glide.Glide
import com.obveren.attendance.self.databinding.FullscreenFragmentBinding

/** Shows one of the member's photos full screen, titled with the member's name. */
class FullscreenFragment : Fragment() {
    private val args: FullscreenFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = FullscreenFragmentBinding.inflate(inflater, container, false)
        binding.toolbar.title = args.name
        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        // Glide.with(this) ties the load to this fragment's lifecycle, so the load stops along
        // with the fragment.
        Glide.with(this).load(args.imageUrl).into(binding.imageFullscreen)
        return binding.root
    }
}
