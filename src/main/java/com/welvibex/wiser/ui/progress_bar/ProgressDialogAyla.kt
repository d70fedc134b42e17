/*
 * Shows one transparent loading dialog at a time and raises a no-internet alert over it when the
 * connection check fails. show replaces the held loader, and dismiss and isShowing act on whatever
 * show last stored. The alert's OK button closes that same loader. showRestartDialog builds its
 * own local dialog and never touches the held loader.
 */
package com.welvibex.wiser.ui.progress_bar

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welvibex.wiser.R
import com.welvibex.wiser.ui.SplashScreenActivity
import com.welvibex.wiser.util.CommonFunc

class ProgressDialogAyla {

    private var dialog : Dialog?  = null
    private var mInstance: ProgressDialogAyla? = null

    /**
     * Creates a ProgressDialogAyla on the first call and returns that same one on later calls; it
     * is kept in this object's own field, and its loader is separate from this object's.
     */
    fun getInstance(): ProgressDialogAyla {
        if (mInstance == null) {
            mInstance = ProgressDialogAyla()
        }
        return mInstance!!
    }

    /**
     * Each call dismisses the held loader and builds a new one in its place, so dismiss() reaches
     * the only loader shown. It cannot be cancelled by back or outside touch, and its window is
     * transparent so only the loader layout shows.
     */
    fun show(context: Context) {
        dialog?.dismiss()
        dialog = Dialog(context)
        val view: View = LayoutInflater.from(context).inflate(R.layout.progress_loader, null)
        dialog?.setContentView(view)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Any exception from show is swallowed, so the method still goes on to the internet check
        // even when the loader could not appear.
        try {
            dialog?.show()
        } catch (ignored: Exception) {
        }
        // When the check fails, a non-cancellable alert is shown over the loader; only its OK
        // button closes it, and that also dismisses whichever loader is held when the button is
        // clicked.
        if (!CommonFunc.isInternetWorking(context)){
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder
                .setMessage(context.getString(R.string.Internet_issue_msg))
                .setPositiveButton(
                    context.resources.getString(R.string.ok)
                ,  object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        dialog?.dismiss()
                    }
                })
            val alertDialog: AlertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }
    }


    fun dismiss() {
        if (dialog != null) {
            if (dialog?.isShowing!!) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Requires show to have run first: with no loader held, the !! throws instead of returning
     * false.
     */
    fun isShowing(): Boolean {
        return dialog!!.isShowing
    }


    /**
     * Starts the splash screen, then finishes this activity and those below it in the task that
     * share its affinity, so the app starts over from the splash.
     */
    fun restart(context:Activity) {
        val intent = Intent(context, SplashScreenActivity::class.java)
        context.startActivity(intent)
        context.finishAffinity()
    }

    fun showRestartDialog(context: Activity){
        val inflatedView: View = LayoutInflater.from(context).inflate(R.layout.layout_screen_deleteschedule_popup, null, false)
        val txtJoin = inflatedView.findViewById<TextView>(R.id.txtJoin)
        val txtCancel = inflatedView.findViewById<TextView>(R.id.txtCancel)
        val txtMessage = inflatedView.findViewById<TextView>(R.id.tv_message)
        val tvTitle = inflatedView.findViewById<TextView>(R.id.tv_title)
        tvTitle.setText(R.string.restert)
        txtMessage.setText(R.string.restert_msg)
        val builder = AlertDialog.Builder(context)
        builder.setView(inflatedView)
        val dialog = builder.create()
        // The local dialog shadows the loader field, so both buttons close only this popup; Join
        // then restarts the app, and Cancel does nothing more.
        dialog.show()
        txtJoin.setOnClickListener {
            dialog.dismiss()
            restart(context)
        }
        txtCancel.setOnClickListener {
            dialog?.dismiss()
        }
    }
}
