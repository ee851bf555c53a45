/*
 * Helpers for the PreloadManager tests: settings, config scripts and their loading, pool draining
 * and report reading.
 */
package selviria.ad.preload

import android.content.Context
import android.os.Looper
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import selviria.ad.repository.AdConfigManager
import selviria.ad.type.AdType

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun preloadSettings(vararg values: Pair<String, Long>) {
    val edit = RuntimeEnvironment.getApplication().getSharedPreferences("preload_settings", Context.MODE_PRIVATE).edit()
    values.forEach { edit.putLong(it.first, it.second) }
    // commit writes at once, so the next read of the settings sees the new values.
    edit.commit()
}

/**
 * For example, script("a_dialog", "feed") gives priority 1, posid feed, the TT_Template type and
 * strategy 1.
 */
fun script(name: String, posid: String, adtype: Int = AdType.TT_Template.value, priority: Int = 1, strategy: Int = 1) =
    """{"name":"$name","priority":$priority,"contentObj":{"posid":"$posid","adtype":$adtype,"strategy_id":$strategy}}"""

/**
 * Lets the ads of earlier loads arrive, reloads the configs from these scripts as the ad platform
 * would give them, and lets their ads arrive. The file outlives the test, as later starts read it.
 */
fun load(vararg scripts: String) {
    idle()
    val file = File.createTempFile("preload_scripts", ".json")
    file.deleteOnExit()
    file.writeText(scripts.joinToString(",", "[", "]"))
    // AdConfigManager.getPreLoadScripts reads the file named by this property, which stays set for
    // later tests in this process.
    System.setProperty("preload.scripts", file.path)
    PreloadManager.onPreloadStateChanged(true, true)
    idle()
}

/**
 * Polls until null, so it always ends with one empty poll.
 */
fun drain(sspName: String) = generateSequence { PreloadManager.pollPreload(sspName, "drain") }.toList()

/**
 * Locks the list as the reporter does, because the polling timer may add reports from another
 * thread.
 */
fun reports(name: String) = synchronized(AdConfigManager.reports) {
    AdConfigManager.reports.filter { it.first == name }.map { it.second }
}
