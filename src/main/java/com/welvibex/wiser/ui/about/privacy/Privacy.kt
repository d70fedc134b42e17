/*
 * Shows a legal document whose title and URL arrive as intent extras, with a shimmer placeholder
 * until content is ready. After the layout is set, initUI reads the extras and calls
 * requestPermission, which asks for storage write access and then calls showDocument at once,
 * without waiting for the answer. showDocument configures the WebView and, for titles matching
 * three string resources, queues a DownloadManager copy of the PDF. Online, it loads the URL
 * through the Google Docs viewer; offline, it hides the WebView and renders the saved copy in a
 * PDFView. The title text is shared state: it picks the branches and names the saved file, so the
 * download and the offline read agree.
 */
package com.welvibex.wiser.ui.about.privacy

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.welvibex.wiser.R
import com.welvibex.wiser.util.CommonFunc

import java.io.File
import java.net.URLEncoder

class Privacy : AppCompatActivity() {
    /**
     * Its text is read again by several methods: it decides whether the PDF is downloaded and it
     * forms the saved file name.
     */
    var tv_title: TextView? = null
    private lateinit var web_view: WebView
    private var url: String = ""
    private lateinit var sfl_about: ShimmerFrameLayout
    var path = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature only takes effect when called before setContentView, so this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportActionBar?.hide()
        setContentView(R.layout.activity_privacy)
        initUI()
    }

    private fun initUI() {
        tv_title = findViewById(R.id.tv_title)
        web_view = findViewById(R.id.web_view)
        sfl_about = findViewById(R.id.sfl_about)

        tv_title?.text = (intent.getStringExtra("title"))
        // getStringExtra returns a nullable String, and Kotlin's toString on null yields the text
        // "null", so url is never null.
        url = intent.getStringExtra("url").toString()
        // The permission dialog is only started here; showDocument runs right away, without
        // waiting for the user's answer.
        requestPermission()
    }

    /**
     * Reads and rewrites the url field rather than using its parameter, so after this call the
     * field holds the viewer URL that was loaded.
     */
    private fun webView(url: String) {
        sfl_about.startShimmer()
        web_view.clearCache(true)
        web_view.invalidate()
        web_view.settings.javaScriptEnabled = true
        web_view.settings.allowFileAccessFromFileURLs = false
        web_view.settings.builtInZoomControls = true
        web_view.settings.pluginState = WebSettings.PluginState.ON
        web_view.settings.domStorageEnabled = true
        web_view.settings.loadWithOverviewMode = true
        web_view.settings.useWideViewPort = true
        web_view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        web_view.webChromeClient = WebChromeClient()
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // A contentHeight of zero means nothing was rendered, so the page is reloaded,
                // which fires onPageFinished again, while the view is already revealed.
                if (view.contentHeight == 0) {
                    web_view.reload()
                    web_view.visibility = View.VISIBLE
                    sfl_about.stopShimmer()
                    sfl_about.visibility = View.GONE

                } else {
                    // The base handler is called only when the title holds this literal English
                    // text; every other case goes straight to revealing the view.
                    if (tv_title?.text.toString().contains("Terms of Use")) super.onPageFinished(view, url)
                    web_view.visibility = View.VISIBLE
                    sfl_about.stopShimmer()
                    sfl_about.visibility = View.GONE
                }
            }


        }
        if (tv_title?.text.toString().contains(resources.getString(R.string.term_of_use)) || tv_title?.text.toString()
                .contains(resources.getString(R.string.terms_and_condition))
            || tv_title?.text.toString().contains(resources.getString(R.string.privacy))
        ) {
            // The document URL is percent-encoded and passed as a query parameter, so the viewer
            // renders it inside the WebView instead of the WebView opening the file itself.
            this.url =
                "https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(this.url, "UTF-8")
        }
        Log.d("Privacy", "webView: url : ${this.url}")
        web_view.loadUrl(this.url)
    }

    private fun webViewDemo(url: String) {
        sfl_about.startShimmer()
        web_view.settings.allowFileAccess = true
        web_view.settings.javaScriptEnabled = true
        web_view.settings.cacheMode = WebSettings.LOAD_DEFAULT
        web_view.webChromeClient = WebChromeClient()
        web_view.webViewClient = object : WebViewClient() {}
        // Without a connection, the WebView is told to prefer cached content over the network.
        if (!CommonFunc.internetIsConnected(this)) {
            web_view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        web_view.loadUrl("www.google.com")
        web_view.visibility = View.VISIBLE
        sfl_about.stopShimmer()
        sfl_about.visibility = View.GONE

    }

    private fun requestPermission() {
        // Runtime permission requests exist only from API 23 (M) on; older versions grant manifest
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 111)
        }

        showDocument()
    }

    /**
     * Returns the first external app-specific files directory when external storage is mounted,
     * and the internal files directory otherwise.
     */
    private fun getRootDirPath(context: Context): String? {


        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file =
                ContextCompat.getExternalFilesDirs(context.applicationContext, null)[0]
            file.absolutePath
        } else {
            context.applicationContext.filesDir.absolutePath

        }
    }

    private fun showDocument() {
        sfl_about.visibility = View.VISIBLE
        sfl_about.startShimmer()
        web_view.settings.setSaveFormData(true)
        web_view.settings.setSavePassword(true)
        web_view.settings.setGeolocationEnabled(true)
        web_view.settings.setNeedInitialFocus(true)
        web_view.settings.setSupportMultipleWindows(true)
        web_view.settings.setOffscreenPreRaster(true)
        web_view.settings.javaScriptCanOpenWindowsAutomatically = true
        web_view.settings.javaScriptEnabled = true
        web_view.settings.setOffscreenPreRaster(true)
        web_view.settings.builtInZoomControls = true
        web_view.settings.setPluginState(WebSettings.PluginState.ON)
        web_view.settings.loadWithOverviewMode = true
        web_view.settings.useWideViewPort = true
        web_view.settings.allowFileAccess = true
        web_view.settings.setAllowUniversalAccessFromFileURLs(false)
        web_view.settings.allowFileAccessFromFileURLs = false
        web_view.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        web_view.settings.domStorageEnabled = true
        web_view.settings.allowContentAccess = true
        web_view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        web_view.settings.loadWithOverviewMode = true
        web_view.settings.useWideViewPort = true
        web_view.settings.defaultTextEncodingName = "UTF-8"
        // Both branches of onPageFinished hide the PDFView, so once a page load completes the
        // WebView is the only document view shown.
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {

                if (view.contentHeight == 0) {
                    web_view.reload()
                    web_view.visibility = View.VISIBLE
                    sfl_about.stopShimmer()
                    sfl_about.visibility = View.GONE
                    val pdfView = findViewById<PDFView>(R.id.pdfView)
                    pdfView.visibility = View.GONE
                } else {
                    if (tv_title?.text.toString().contains("Terms of Use")) super.onPageFinished(view, url)
                    web_view.visibility = View.VISIBLE
                    sfl_about.stopShimmer()
                    sfl_about.visibility = View.GONE
                    val pdfView = findViewById<PDFView>(R.id.pdfView)
                    pdfView.visibility = View.GONE
                }
            }

            // Returning false lets the WebView load each navigation itself instead of handing it
            // to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.d("Privacy", "shouldOverrideUrlLoading: loading ....")
                return false
            }
        }
        // Only titles matching one of these three string resources get an offline copy; for
        // example, a title of Privacy Policy saves to Privacy Policy_p.pdf.
        if (tv_title?.text.toString()
                .contains(resources.getString(R.string.term_of_use)) || tv_title?.text.toString()
                .contains(resources.getString(R.string.terms_and_condition)) || tv_title?.text.toString()
                .contains(resources.getString(R.string.privacy))
        ) {
            downloadPdf(url, getRootDirPath(this)!!, tv_title?.text.toString() + "_p.pdf")
        }
        if (CommonFunc.isInternetWorking(applicationContext)) {

            web_view.loadUrl(
                "https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(
                    url,
                    "UTF-8"
                )
            )
        } else {
            // Offline: show the previously downloaded copy
            web_view.visibility = View.GONE
            // The offline branch reads the file at the path built by getFile, which matches the
            // download destination because both use the title-based name.
            val pdfView = findViewById<PDFView>(R.id.pdfView)
            pdfView.visibility = View.VISIBLE
            showPdfFromFile(getFile())
        }
    }

    /**
     * Builds the same path that setDestinationInExternalFilesDir with a null type writes to: the
     * app's external files directory plus the title-based name.
     */
    private fun getFile(): File {
        return File(
            applicationContext.getExternalFilesDir(null),
            tv_title?.text.toString() + "_p.pdf"
        )

    }

    private fun downloadPdf(url: String, dirPath: String, fileName: String) {
        // The earlier copy is removed only when online, so an offline session keeps the last saved
        // file to read.
        if (CommonFunc.isInternetWorking(applicationContext)) {
            val file = getFile()

            file.delete()
        }
        // enqueue is asynchronous, so the file appears only after the system download finishes,
        // not when this method returns.
        val mgr = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Concatenation with an empty string only turns the address into the String that Uri.parse
        // takes.
        val downloadUri = Uri.parse("" + url)
        val request = DownloadManager.Request(downloadUri)

        request.setTitle(fileName)
        request.setMimeType("application/pdf")
        request.allowScanningByMediaScanner()
        request.setAllowedOverMetered(true)
        // The download runs without a visible notification and may use metered networks.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        // A null type here writes into the root of the app's external files directory, under the
        // title-based file name.
        request.setDestinationInExternalFilesDir(
            applicationContext,
            null,
            fileName
        )
        mgr.enqueue(request)
    }

    /**
     * Fetches the file with PRDownloader into dirPath when connected and opens it on completion;
     * offline, it opens whatever already exists at that path.
     */
    private fun downloadPdfFromInternet(url: String, dirPath: String, fileName: String) {
        if (CommonFunc.internetIsConnected(this)) {
            PRDownloader.download(url, dirPath, fileName).build()
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        val pdfView = findViewById<PDFView>(R.id.pdfView)
                        pdfView.visibility = View.VISIBLE
                        sfl_about.stopShimmer()
                        sfl_about.visibility = View.GONE
                        showPdfFromFile(File(dirPath, fileName))
                        println("download success")
                    }

                    // On failure the PDFView is still revealed and the error is reported in a
                    // toast, so the shimmer never keeps running.
                    override fun onError(error: com.downloader.Error?) {
                        val pdfView = findViewById<PDFView>(R.id.pdfView)
                        pdfView.visibility = View.VISIBLE
                        sfl_about.stopShimmer()
                        sfl_about.visibility = View.GONE
                        Toast.makeText(
                            applicationContext,
                            "Error in downloading file : $error",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        println("download error")
                    }

                })
        } else {
            showPdfFromFile(File(dirPath, fileName))
        }

    }

    /**
     * Reveals the PDFView, stops the shimmer, then renders the file from page 0 with vertical
     * swiping and double-tap zoom.
     */
    private fun showPdfFromFile(file: File) {

        val pdfView = findViewById<PDFView>(R.id.pdfView)
        pdfView.visibility = View.VISIBLE
        sfl_about.stopShimmer()
        sfl_about.visibility = View.GONE

        pdfView.fromFile(file)
            .password(null)
            .defaultPage(0)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .onPageError(object : OnPageErrorListener {
                // A page that fails to render produces a toast with its page index, while the
                // other pages still load.
                override fun onPageError(page: Int, t: Throwable) {
                    Toast.makeText(applicationContext, "Error at page: $page", Toast.LENGTH_LONG)
                        .show()
                }

            })
            .load()
    }

    /**
     * path defaults to an empty string.
     */
    fun onBack(v: View) {
        // Saves the current page as a web archive at path, then finish closes the activity.
        web_view.saveWebArchive(path)
        finish()
    }


}

/**
 * A file-level constant, while the class's log calls pass the tag text directly.
 */
private const val TAG = "Privacy"
