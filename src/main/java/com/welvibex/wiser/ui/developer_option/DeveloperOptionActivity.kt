/*
 * Shows a developer screen where tapping the email-logs text builds a support email about the
 * phone and app, then passes it to an email app. onCreate hides the title and action bar and wires
 * the tap to handleSendEmail. handleSendEmail collects device details from SystemInfoUtils and the
 * SDK and asks AylaLog for an email intent. It then either opens a chooser or shows a toast saying
 * why it could not.
 */
package com.welvibex.wiser.ui.developer_option

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.aylanetworks.aylasdk.AylaLog
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.util.SystemInfoUtils
import com.welvibex.wiser.R

class DeveloperOptionActivity : AppCompatActivity() {
    var txtEmailLogs: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView or Android throws, so this call
        // has to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_developer_option)
        txtEmailLogs = findViewById<TextView>(R.id.txtEmailLogs)
        // findViewById returns null when the layout has no view with this id, so the tap handler
        // is only attached when the view exists.
        if (txtEmailLogs != null) {
            txtEmailLogs!!.setOnClickListener { handleSendEmail() }
        }
    }

    fun onBack(v: View) {
        finish()
    }

    fun handleSendEmail() {
        val environmentType: String = resources.getString(R.string.environment)
        val toAddresses: Array<String?> = arrayOf<String?>(AylaNetworks.getSupportEmail())
        val messageBody: StringBuilder = StringBuilder(200)
        // Each trimIndent block drops its blank first and last lines and its common indent, which
        // leaves only leading newlines. The first block adds two newlines, giving a blank line
        // after the header, and each later block adds one, so the body reads header, blank line,
        // then one field per line.
        messageBody.append("Latest logs from Schneider app attached")
            .append(
                """
    
                
                Phone model: ${SystemInfoUtils.getModel()}
                """.trimIndent()
            )
            .append(
                """
    
                OS Version: ${SystemInfoUtils.getOSVersion()}
                """.trimIndent()
            )
            .append(
                """
    
                SDK Version: ${SystemInfoUtils.getSDKVersion()}
                """.trimIndent()
            )
            .append(
                """
    
                Country: ${SystemInfoUtils.getCountry()}
                """.trimIndent()
            )
            .append(
                """
    
                Language: ${SystemInfoUtils.getLanguage()}
                """.trimIndent()
            )
            .append(
                """
    
                Network Operator: ${SystemInfoUtils.getNetworkOperator()}
                """.trimIndent()
            )
            .append(
                """
    
                Ayla SDK version: ${AylaNetworks.getVersion()}
                """.trimIndent()
            )
            .append(
                "\nSchneider app version: " + SystemInfoUtils.getAppVersion(applicationContext)
            )
            .append("\nSchneider Build Type: release")
            .append(
                """
                
                Ayla Service: $environmentType
                """.trimIndent()
            )

        val emailIntent = AylaLog.getEmailIntent(
            applicationContext,
            toAddresses,
            "Schneider Logs",
            messageBody.toString()
        )
        // A null intent from AylaLog is reported as a failed email with email_send_error.
        if (emailIntent != null) {
            // resolveActivity returns null when no installed app can handle the intent, so
            // checking first shows a toast instead of letting startActivity throw
            // ActivityNotFoundException.
            if (emailIntent.resolveActivity(packageManager
                ) != null
            ) {
                startActivity(
                    Intent.createChooser(
                        emailIntent,
                        resources.getString(R.string.app_chooser_title)
                    )
                )
            } else {
                Toast.makeText(
                    applicationContext,
                    resources?.getString(R.string.no_configured_email_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.email_send_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
