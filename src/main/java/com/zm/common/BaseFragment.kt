/*
 * Base for app pages: onResume fires a first-visible hook once per instance, and inner helpers act
 * for this fragment. Router stacks the fragment for an ARouter path over this one through the
 * parent fragment manager, and back() pops it. Configs opens private SharedPreferences. Both need
 * the fragment attached, and push also needs its view.
 */
package com.zm.common

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter

open class BaseFragment : Fragment() {

    private var firstVisible = true
    val router = Router()
    val configs = Configs()

    override fun onResume() {
        super.onResume()
        if (firstVisible) {
            firstVisible = false
            onFragmentFirstVisible()
        }
    }

    /**
     * Called once, the first time the fragment is shown.
     */
    open fun onFragmentFirstVisible() {
    }

    inner class Router {
        /**
         * Resolves path through ARouter and shows its fragment over this one in the same
         * container, on the back stack.
         */
        fun push(path: String) {
            val postcard = ARouter.getInstance().build(path)
            // Fills in the destination class from ARouter's route tables before the next line
            // reads it. build alone leaves it unset.
            LogisticsCenter.completion(postcard)
            val fragment = postcard.destination.getDeclaredConstructor().newInstance() as Fragment
            // Hide, not replace, keeps this page and its view alive underneath. The container is
            // this view's parent, so the new page takes the same place.
            parentFragmentManager.beginTransaction()
                .hide(this@BaseFragment)
                .add((requireView().parent as View).id, fragment)
                .addToBackStack(path)
                .commit()
        }

        fun back() {
            parentFragmentManager.popBackStack()
        }
    }

    inner class Configs {
        fun getSp(name: String): SharedPreferences =
            requireContext().getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
