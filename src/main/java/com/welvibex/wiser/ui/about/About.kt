/*
 * Shows an about screen with the app version and five tappable links. onCreate binds the text
 * views, registers the activity as their shared click listener and fills in the version label.
 * onClick then tells the views apart by identity and routes each tap. Privacy and terms open the
 * Privacy activity with title and url extras, while phone, email and website hand off to other
 * apps through implicit intents.
 */
package com.welvibex.wiser.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.welvibex.wiser.R
import com.welvibex.wiser.ui.about.privacy.Privacy
import com.welvibex.wiser.util.CommonFunc

internal const val TAG: String = "About"

class About : AppCompatActivity(), View.OnClickListener {

    var tv_privacy: TextView? = null
    var tv_term_of_use: TextView? = null
    var tv_call_us: TextView? = null
    var tv_email_us: TextView? = null
    var tv_website: TextView? = null
    var tv_app_version: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_about)

        tv_privacy = findViewById(R.id.tv_privacy)
        tv_term_of_use = findViewById(R.id.tv_term_of_use)
        tv_call_us = findViewById(R.id.tv_call_us)
        tv_email_us = findViewById(R.id.tv_email_us)
        tv_website = findViewById(R.id.tv_website)
        tv_app_version = findViewById(R.id.tv_app_version)

        tv_privacy?.setOnClickListener(this)
        tv_term_of_use?.setOnClickListener(this)
        tv_call_us?.setOnClickListener(this)
        tv_email_us?.setOnClickListener(this)
        tv_website?.setOnClickListener(this)

        val ver: String
        // longVersionCode exists only from API 28, so older devices read the int versionCode
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val appVersion = this.packageManager.getPackageInfo(this.packageName, 0)
            ver = appVersion.longVersionCode.toString()
        } else {
            val appVersion = this.packageManager.getPackageInfo(this.packageName, 0)
            ver = appVersion.versionCode.toString()
        }
        val name = this.packageManager.getPackageInfo(this.packageName, 0).versionName
        // With versionName 2.4 and version code 57, the label reads 2.4(57).
        tv_app_version?.setText("$name($ver)")

    }

    fun onBack(v: View) {
        finish()
    }

    fun callMe() {
        Log.d(TAG, "callMe: ")
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:1-555-010-0199"))
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        // Only the two branches that open Privacy use this intent; the website branch declares its
        // own.
        val intent = Intent(this, Privacy::class.java)
        if (v == tv_privacy) {
            intent.putExtra("title", resources.getString(R.string.privacy))
            intent.putExtra("url", CommonFunc.privacy_en)
            startActivity(intent)
        } else if (v == tv_term_of_use) {
            intent.putExtra("title", resources.getString(R.string.term_of_use))
            // Only the terms link varies by language.
            if (CommonFunc.defaultLanguage == "fr") {
                intent.putExtra("url", CommonFunc.tc_fr)
            } else {
                intent.putExtra("url", CommonFunc.tc)
            }
            startActivity(intent)
        } else if (v == tv_call_us) {
            callMe()
        } else if (v == tv_email_us) {
            handleSendEmail()
        } else if (v == tv_website) {
            val intent =
                Intent("android.intent.action.VIEW", Uri.parse(CommonFunc.contact_us_se))
            startActivity(intent)
        }
    }

    fun handleSendEmail() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // Uri.encode percent-escapes the address and subject so that spaces and brackets stay
            // valid inside the mailto URI.
            data =
                Uri.parse("mailto:" + Uri.encode("helpdesk@vendor.example") + "?subject=" + Uri.encode("[Support Request] Wiser Home "))
        }
        startActivity(Intent.createChooser(intent, "Send Email..."))
    }
}
