/*
 * Shows a dialog the user cannot dismiss with Back or an outside tap, which downloads a CSV file
 * and then offers to open or share it. On creation it checks the Android version and the storage
 * permission. It either starts the download at once or asks for permission and starts it from the
 * permission callback. The download coroutine calls a MediaStore helper on API 29 and above, or a
 * legacy helper below that. When the download ends, the progress indicator is replaced by the file
 * name and action buttons. The nested click listener acts through the dialog's downloadJob and
 * fileUri fields.
 */
package com.obveren.attendance.self.dialogs.dia_download

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.whenResumed
import androidx.navigation.fragment.navArgs
import com.obveren.attendance.self.databinding.DialogDownloadBinding
import app.download.DialogDownloadArgs
import app.download.legacyDownloadCoroutine
import app.download.mediaStoreDownloadCoroutine
import attendance.mainui.MainActivityViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obveren.attendance.self.R
import attendance.self.app.core.util.makeGone
import attendance.self.app.core.util.makeInvisible
import attendance.self.app.core.util.makeVisible
import attendance.self.app.core.util.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class DialogDownload : DialogFragment() {
    private var _binding: DialogDownloadBinding? = null
    /**
     * Throws if read before onCreateDialog sets the binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    private val viewModel by activityViewModels<MainActivityViewModel>()
    val navArgs by navArgs<DialogDownloadArgs>()
    /**
     * Kept so the Cancel listener can cancel the running download before dismissing.
     */
    private var downloadJob: Job? = null
    /**
     * Each listener is told its action by one of the constants in DownloadClickListener's
     * companion.
     */
    private val cancelListener = DownloadClickListener(DownloadClickListener.CANCEL, this)
    private val openListener = DownloadClickListener(DownloadClickListener.OPEN, this)
    private val shareListener = DownloadClickListener(DownloadClickListener.SHARE, this)
    /**
     * Read by the Open and Share actions; while it is null, both do nothing.
     */
    var fileUri: Uri? = null

    override fun onCreateDialog(savedInstanceState: Bundle?) = run {
        val view = layoutInflater.inflate(R.layout.dialog_download, null, false)
        _binding = DialogDownloadBinding.bind(view)
        // Back presses and outside taps cannot close the dialog, so the Cancel button is the
        // user's only way out before the download ends or fails.
        isCancelable = false
        binding.buttonCancel.setOnClickListener(cancelListener)
        MaterialAlertDialogBuilder(requireActivity(), R.style.MaterialAlertDialog_Rounded)
            .setView(binding.root)
            .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The MediaStore path of API 29 and above needs no storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startDownload()
        } else {
            // The request code 5555 must match the check in onRequestPermissionsResult, which
            // starts the download only when every requested permission was granted.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                5555
            )
        }
    }

    private fun startDownload() {
        val fileName = "MyClass.csv"

        downloadJob = CoroutineScope(Dispatchers.IO).launch {
            // onCreate calls startDownload before onCreateDialog inflates the view, so waiting for
            // the resumed state keeps the binding writes below from running before the binding
            // exists.
            lifecycle.whenResumed {

                try {
                    coroutineScope {
                        // Both helpers receive the dialog itself, the same file name and the same
                        // MIME type; only the storage route differs by API level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            withContext(Dispatchers.IO) {
                                mediaStoreDownloadCoroutine(this@DialogDownload, fileName, "text/csv")
                            }
                        } else {
                            withContext(Dispatchers.IO) {
                                legacyDownloadCoroutine(this@DialogDownload, fileName, "text/csv")
                            }
                        }

                        // View changes must run on the main thread, so this block switches back
                        // after the IO work.
                        withContext(Dispatchers.Main) {
                            binding.apply {
                                progressIndicator.makeGone()
                                titleText.text = "Downloaded"
                                buttonShare.makeVisible()
                                // On API 29 and above the Open button is hidden, leaving Share as
                                // the only action; below that, Open is wired to openFile.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    buttonOpen.makeInvisible()
                                } else  {
                                    buttonOpen.makeVisible()
                                    buttonOpen.setOnClickListener(openListener)
                                }
                                buttonShare.setOnClickListener(shareListener)
                                MessageText.text = fileName
                                MessageText.makeVisible()
                            }
                        }
                    }
                } catch (e: HttpException) {
                    // An HTTP error shows its status code, so a 404 response gives the toast
                    // "Error 404", and then the dialog closes.
                    withContext(Dispatchers.Main) {
                        showToast("Error ${e.code()}")
                        dismiss()
                    }
                } catch (e: IOException) {
                    // Any IOException from the helpers is reported as a file-creation failure and
                    // closes the dialog.
                    withContext(Dispatchers.Main) {
                        showToast("Error: Failed to create file.")
                        dismiss()
                    }
                } catch (e: Exception) {
                    // Any other failure is logged and reported as a connectivity problem before
                    // the dialog closes.
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        showToast("Error: Please check your internet connection and try again.")
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode != 5555) return
        // all is also true for an empty results array, so the download starts in that case too.
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startDownload()
        } else {
            dismiss()
        }
    }

    /**
     * Runs one click action, chosen by an integer code fixed at construction, through the owning
     * dialog.
     */
    class DownloadClickListener(private val action: Int, private val owner: DialogDownload) :
        View.OnClickListener {
        companion object {
            const val OPEN_DOWNLOADS = 0
            const val CANCEL = 1
            const val OPEN = 2
            const val SHARE = 3
        }

        override fun onClick(v: View) {
            when (action) {
                OPEN_DOWNLOADS -> {
                    owner.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                }
                CANCEL -> {
                    // Cancellation is requested on the download coroutine before the dialog
                    // closes.
                    owner.downloadJob?.cancel()
                    owner.dismiss()
                }
                OPEN -> openFile()
                SHARE -> {
                    if (owner.fileUri != null) {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "text/*"
                        // EXTRA_STREAM hands the file's Uri to whichever app is picked in the
                        // chooser.
                        share.putExtra(Intent.EXTRA_STREAM, owner.fileUri)
                        owner.startActivity(Intent.createChooser(share, "Share CSV file"))
                    }
                }
            }
        }

        // Opens the CSV file, or the Play Store page of Google Sheets when no app can handle it.
        private fun openFile() {
            try {
                if (owner.fileUri == null) return
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(owner.fileUri, "text/csv")
                // Grants the receiving app read access to the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents; an empty
                // list means no installed app can view text/csv, so the fallback page is opened
                // instead.
                val list = owner.requireActivity().packageManager.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
                if (list.size > 0) {
                    owner.startActivity(intent)
                } else {
                    owner.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.docs.editors.sheets")
                        )
                    )
                }
                // Returning here skips the toast below, which is reached only when the catch block
                // runs.
                return
            } catch (e: PackageManager.NameNotFoundException) {

            }
            owner.showToast("package not found")
        }
    }


}
