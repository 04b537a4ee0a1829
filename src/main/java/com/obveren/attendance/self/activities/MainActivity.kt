/*
 * Sets up the main screen and the app's start-up services. In onCreate it prepares the shared
 * backend client, analytics and the Play update manager, inflates the layout, starts the ads SDK
 * and begins an ad load, then asks Play whether an update is available. If one is, an immediate
 * flow is preferred over a flexible one. Only the flexible path registers the install-state
 * listener, which onDestroy removes. The ad load runs in the lifecycle coroutine scope and uses
 * the view model's stored session and fetched configurations.
 */
package com.obveren.attendance.self.activities

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import app.network.ApiProvider
import attendance.mainui.ActivityOwner
import attendance.mainui.InstallStateListener
import attendance.mainui.MainActivityViewModel
import attendance.self.app.core.util.makeVisible
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.obveren.attendance.self.databinding.MainActivityBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class MainActivity : AppCompatActivity(), ActivityOwner {
    private val viewModel: MainActivityViewModel by viewModels()
    companion object {
        // Gives outside code the manager instance this activity uses; reading it before onCreate
        // assigns it throws, because the property is lateinit.
        fun getAppUpdateManager(activity: MainActivity) = activity.appUpdateManager
    }
    /**
     * Play's manager, made in onCreate unless a test has put a FakeAppUpdateManager here before.
     */
    lateinit var appUpdateManager: AppUpdateManager

    override fun getActivity() = this
    /**
     * Lazy so the listener is built only when a flexible update is offered; onDestroy checks
     * isInitialized so it never creates a listener just to unregister it.
     */
    private val installStateListener = lazy {InstallStateListener(this)}

    lateinit var binding: MainActivityBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets up the shared Retrofit client for the backend
        ApiProvider.getRetrofit("https://admin.school-portal.example", applicationContext)
        Firebase.analytics
        if (!this::appUpdateManager.isInitialized) appUpdateManager = AppUpdateManagerFactory.create(this)

        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        MobileAds.initialize(this) { }
        // Runs after setContentView because the launched coroutine may read binding.adView.
        loadAd()
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            Timber.d("state ${appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE}")
            try {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Example: if Play allows both types, IMMEDIATE is chosen because its branch
                    // is tested first; if neither is allowed, updateType is null and no flow
                    // starts.
                    val updateType = when {
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> {
                            Timber.d("AppUpdateType.IMMEDIATE\n")
                            AppUpdateType.IMMEDIATE
                        }
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                            Timber.d("AppUpdateType.FLEXIBLE\n")
                            // Registered only here because a flexible update downloads in the
                            // background and reports its progress through install-state callbacks.
                            appUpdateManager.registerListener(installStateListener.value)
                            AppUpdateType.FLEXIBLE
                        }
                        else -> null
                    }
                    updateType?.let {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            updateType,
                            this@MainActivity,
                            5556
                        )
                    }
                }
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (installStateListener.isInitialized()) appUpdateManager.unregisterListener(installStateListener.value)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns at once, before any configuration lookup, while sessionStore holds no session, so no ad
     * is shown for that case.
     */
    fun loadAd(): Job = lifecycleScope.launch {
        if(viewModel.sessionStore.loadSession() ==null){
            Timber.d("not loading ad new user")
          return@launch
        }
        val configurations = viewModel.getConfigurations()
        // Comparing with true treats a null configurations result the same as false, so the ad
        // view is neither shown nor loaded in that case.
        if(configurations?.showStudentAd == true) {
            binding.adView.makeVisible()
            binding.adView.loadAd(AdRequest.Builder().build())
        }
        Timber.d("loading ad ${configurations?.showStudentAd}")
    }
}
