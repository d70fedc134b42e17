/*
 * Helpers for fragments: a typed data-binding inflate and a navigate that logs instead of
 * throwing.
 */
package com.welvibex.wiser.ui.base

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavController
import androidx.navigation.NavDirections

fun <T : ViewDataBinding> dataBindingInflate(inflater: LayoutInflater, container: ViewGroup?, layoutId: Int): T =
    DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, container, false) as T

fun NavController.navigateSafe(navDirections: NavDirections) {
    try {
        navigate(navDirections)
    } catch (ex: IllegalArgumentException) {
        Log.e("TAG", "can't navigate cause the destination doesn't belong to this nav controller")
    }
}
