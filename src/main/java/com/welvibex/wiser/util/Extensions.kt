/*
 * Extension helpers for views, dialogs, drawables and spinners: long snackbars, with or without an
 * action button, and a Material alert dialog. The one-action form of the dialog delegates to the
 * two-action form and passes a do-nothing negative action.
 */
package com.welvibex.wiser.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Spinner

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

private const val GIF_LOOP_COUNT = 1

fun View.showSnackBar(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

/**
 * The text labels the action button, and action receives the clicked button view.
 */
fun View.showSnackBar(message: String, text: String, action: (View) -> Unit) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).setAction(text) {
        action(it)
    }.show()
}


fun Context.showGenericAlertDialog(
    title: String,
    message: String,
    positiveText: String,
    negativeText: String? = null,
    positiveAction: (DialogInterface, Int) -> Unit, //function with dialog and int params
    negativeAction: (DialogInterface, Int) -> Unit
) {

    val dialogBuilder = MaterialAlertDialogBuilder(this)
    dialogBuilder.setTitle(title)
    dialogBuilder.setMessage(message)
    dialogBuilder.setPositiveButton(positiveText) { dialogInterface, i ->
        positiveAction.invoke(dialogInterface, i)
    }
    // When negativeText is null the button has no label, so no negative button is shown and
    // negativeAction never runs.
    dialogBuilder.setNegativeButton(negativeText) { dialogInterface, i ->
        negativeAction.invoke(dialogInterface, i)
    }
    dialogBuilder.create()
    dialogBuilder.show()
}

// Same dialog with a negative button that does nothing
fun Context.showGenericAlertDialog(
    title: String,
    message: String,
    positiveText: String,
    negativeText: String? = null,
    positiveAction: (DialogInterface, Int) -> Unit
) {
    // The empty lambda means the negative button only closes the dialog.
    showGenericAlertDialog(title, message, positiveText, negativeText, positiveAction) { _, _ -> }
}

fun Drawable.setColorFilter(color: Int) {
    // MULTIPLY scales each channel by the color's channel, so white parts take on the color and
    // black stays black. For example, 0xFF808080 about halves every channel.
    this.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY))
}

fun Spinner.getSpinnerItemByPosition(position: Int) =
    this.getItemAtPosition(position).toString()
