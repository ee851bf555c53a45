// Stand-in for the ad platform's config and report service. The preload scripts come from the JSON
// file named by the system property preload.scripts (stubs/preload_scripts.json by default); each
// report is logged and kept in reports, oldest first, for a run to read.
package selviria.ad.repository

import android.util.Log
import com.google.gson.Gson
import java.io.File
import selviria.ad.data.AdConfig

object AdConfigManager {
    val reports = mutableListOf<Pair<String, Any?>>()

    class PreloadScript(val name: String? = null, val priority: Int = 0, val contentObj: AdConfig? = null)

    fun getPreLoadScripts(): List<PreloadScript> {
        val file = File(System.getProperty("preload.scripts", "stubs/preload_scripts.json"))
        return Gson().fromJson(file.readText(), Array<PreloadScript>::class.java).toList()
    }

    fun reportPreEntrance() = report("pre_entrance", null)

    fun reportUseCache(data: Map<String, Any?>) = report("use_cache", data.toMap())

    fun reportFirstEnterPoolTime(data: Map<String, Any?>) = report("first_enter_pool", data.toMap())

    fun reportPreRemove(posid: String, count: Int, reportData: String?) = report("pre_remove", listOf(posid, count, reportData))

    fun reportCachePoolDetail(data: Map<String, Any?>) = report("cache_pool_detail", data.toMap())

    private fun report(name: String, data: Any?) {
        Log.d("AdConfigManager", "$name $data")
        synchronized(reports) { reports.add(name to data) }
    }
}
