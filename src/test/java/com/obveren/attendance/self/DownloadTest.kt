/*
 * Runs the CSV export end to end: a student is enrolled and marked present, the profile's CSV
 * button opens the download dialog, and the test compares the saved file with the server's own
 * export and checks the share intent. MediaStore writes land in an in-memory provider so the saved
 * bytes can be read back.
 */
package com.obveren.attendance.self

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import attendance.self.app.core.util.currentDate
import com.obveren.attendance.self.AppHarness.currentFragment
import com.obveren.attendance.self.AppHarness.idleUntil
import com.obveren.attendance.self.activities.MainActivity
import com.obveren.attendance.self.dialogs.dia_download.DialogDownload
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /** The OS's MediaStore in the host's place: each insert gets a file of its own. */
    class MediaProvider : ContentProvider() {
        /**
         * Maps each URI that insert hands out to the temp file behind it.
         */
        val files = mutableMapOf<Uri, File>()
        override fun onCreate() = true
        /**
         * IDs count up from 1 with the number of inserts, so each insert gets its own URI and a
         * new empty file.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, files.size + 1L).also { files[it] = File.createTempFile("media", ".csv") }
        /**
         * getValue throws for any URI that insert never returned.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files.getValue(uri), ParcelFileDescriptor.parseMode(mode))
        /**
         * The remaining operations are stubs: update reports one row changed, query finds nothing,
         * and delete removes nothing.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri) = "text/csv"
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    private val server = AppHarness.startServer()
    /**
     * Registered under the authority that MediaStore URIs use, so the app's inserts reach this
     * provider.
     */
    private val media = Robolectric.setupContentProvider(MediaProvider::class.java, "media")

    @After
    fun stop() = server.stop()

    /**
     * Returns a lookup rather than the dialog itself, because the dialog is added only after the
     * export starts.
     */
    private fun openDownload(): Pair<MainActivity, () -> DialogDownload?> {
        AppHarness.enrol(server, "101")
        AppHarness.attend("S-1001", "101", currentDate())
        val activity = AppHarness.launch().get()
        activity.currentFragment()!!.requireView().findViewById<Button>(R.id.buttonProfile).performClick()
        // The CSV button is clicked only after it becomes visible, which happens once the profile
        // has loaded.
        idleUntil { activity.currentFragment()?.view?.findViewById<View>(R.id.fabCSV)?.visibility == View.VISIBLE }
        activity.currentFragment()!!.requireView().findViewById<View>(R.id.fabCSV).performClick()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
        return activity to { navHost.childFragmentManager.fragments.filterIsInstance<DialogDownload>().firstOrNull() }
    }

    @Test
    fun writesTheServersCsvWithoutStoragePermissionAndSharesIt() {
        val (activity, dialog) = openDownload()
        idleUntil { dialog()?.dialog?.findViewById<TextView>(R.id.titleText)?.text == "Downloaded" }
        // The file is written through MediaStore, so no storage permission request should have
        // been made.
        assertNull(shadowOf(activity).lastRequestedPermission)
        val view = dialog()!!.dialog!!
        assertEquals("MyClass.csv", view.findViewById<TextView>(R.id.MessageText).text)
        val member = server.members.single()
        // Fetches the export directly with the stored member's token, which gives the exact bytes
        // the saved file must match.
        val csv = OkHttpClient().newCall(Request.Builder().header("Authorization", "Bearer ${member.token}")
            .url("${server.url}/v2/api/collections/export/csv?collectionId=class10a&memberId=${member.id}").build()).execute().body!!.string()
        val (uri, file) = media.files.entries.single()
        assertEquals(csv, file.readText())

        view.findViewById<Button>(R.id.buttonShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual share intent, whose stream must be the URI the provider
        // handed out.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }
}
