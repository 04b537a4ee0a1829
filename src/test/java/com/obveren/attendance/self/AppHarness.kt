package com.obveren.attendance.self

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.network.ApiProvider
import app.network.SessionStore
import app.network.call.ConfigRepository
import attendance.mainui.MainActivityViewModel
import attendance.model.UriData
import backend.BackendServer
import com.google.firebase.provider.FirebaseInitProvider
import com.obveren.attendance.self.activities.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.ByteArrayOutputStream
import java.io.File

/** Shared by the tests: the stand-in backend, the app's start as the OS gives it, the main looper. */
object AppHarness {
    /**
     * Each Robolectric test has its own Application, so it is read at each use, not kept.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The property is set after start, once the server's URL is known.
     */
    fun startServer(): BackendServer = BackendServer().start().also { System.setProperty("portal.url", it.url) }

    fun launch(beforeCreate: (MainActivity) -> Unit = {}): ActivityController<MainActivity> {
        // Lifecycle keeps the first Application in a static factory; each Robolectric test has a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Robolectric does not start manifest content providers by itself, so Firebase is set up
        // here, before the activity is built.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.obveren.attendance.self.firebaseinitprovider")
        // beforeCreate receives the activity before setup runs onCreate, so fields set there are
        // in place when onCreate reads them.
        return Robolectric.buildActivity(MainActivity::class.java).also { beforeCreate(it.get()) }.setup()
    }

    /** Runs the main looper until [condition] holds, while network calls finish on their own threads. */
    fun idleUntil(condition: () -> Boolean) {
        // After 20 seconds, check throws IllegalStateException.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // The condition is checked only after an idle, so even one that already holds costs
            // one looper pass.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not reached" }
            // idle runs only what is already queued; the sleep lets background threads post their
            // results.
            Thread.sleep(20)
        }
    }

    fun MainActivity.navController() =
        (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController

    fun MainActivity.currentFragment(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.primaryNavigationFragment

    fun MainActivity.destination() = navController().currentDestination?.id

    /**
     * Example: the defaults give a 400 by 300 solid blue JPEG at quality 90.
     */
    fun jpeg(width: Int = 400, height: Int = 300): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** A JPEG file set as the shared photo, as the camera screen leaves it. */
    fun MainActivity.setPhoto(width: Int = 400, height: Int = 300): File {
        // nanoTime in the name keeps repeated calls from overwriting each other's file.
        val file = File(cacheDir, "photo-${System.nanoTime()}.jpg").apply { writeBytes(jpeg(width, height)) }
        // This is the activity-scoped view model, the same one the fragments reach through
        // activityViewModels.
        ViewModelProvider(this)[MainActivityViewModel::class.java].setUriData(UriData(Uri.fromFile(file), false))
        return file
    }

    private fun image() = MultipartBody.Part.createFormData("image", "image.jpeg", jpeg().toRequestBody())

    /** Enrols [roll] through the app's API service and stores the session as the enrol screen does. */
    fun enrol(server: BackendServer, roll: String = "101", name: String = "Asha Rao"): MemberSessionData {
        // Called before any request, with this server's URL.
        ApiProvider.getRetrofit(server.url, app)
        val fields = hashMapOf("name" to name.toRequestBody(), "localId" to roll.toRequestBody())
        val payload = runBlocking { ConfigRepository.apiService.enrollSession(image(), "S-1001", fields) }
        // A field missing from the reply fails here with NullPointerException rather than later in
        // a test.
        val member = payload.data!!
        return MemberSessionData(member.memberId!!, member.collectionId!!, payload.token!!)
            .also { SessionStore(app).saveSession(Json.encodeToString(it)) }
    }

    /** Marks [roll] present for [session] on [date] through the app's API service. */
    fun attend(session: String, roll: String, date: String, clock: String = "2026-01-01T08:30:00.000Z") = runBlocking {
        // date and clock are sent as given, so they need not agree.
        val fields = hashMapOf("date" to date.toRequestBody(), "clock" to clock.toRequestBody())
        ConfigRepository.apiService.postAttendance(image(), session, roll, fields)
    }
}
