package tv.accedo.one.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.hallmarkchannel.awe.R
import kotlinx.coroutines.launch
import logging.AppLogger
import network.ApiResponse

/**
 * The launcher activity: shows the splash while the app loads its configuration from the backend,
 * or restores it from the last start when the backend can't be reached.
 */
class MainActivity : AppCompatActivity() {

    private val graph get() = (application as OneApplication).graph

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        lifecycleScope.launch { loadConfig() }
    }

    private suspend fun loadConfig() {
        val configRepository = graph.configRepository
        // The stored values are restored first, so they can't overwrite the fresh ones.
        configRepository.job?.join()
        configRepository.refreshBootstrap()
        val responses = listOf(
            configRepository.refreshConfig(),
            configRepository.refreshMenu(),
            configRepository.refreshTranslations(),
        )
        if (responses.all { it is ApiResponse.Success } || configRepository.isInitialized()) {
            OneApplication.onConfigLoaded()
        } else {
            AppLogger.warn("The configuration could neither be loaded nor restored.")
        }
    }
}
