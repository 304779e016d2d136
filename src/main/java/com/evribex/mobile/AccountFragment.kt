/*
 * Hosts a WebView that shows a site's account area in one of three modes: cabinet, login or
 * register, picked with buttons. Login state is read from the WebView cookie store on every check.
 * Each finished page goes through onPageFinished; while logged in and in cabinet mode it steers
 * toward the passport page, saves that URL in shared preferences, injects scripts that strip the
 * surrounding page and try to open the passport tab, and scrapes a warranty date for
 * ServiceReminderScheduler. The dedupe and redirect-limit fields travel through the instance-state
 * bundle together with the WebView history. Uploads and downloads started by the page are passed
 * to the system chooser and DownloadManager.
 */
package com.evribex.mobile

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import java.util.Calendar

/**
 * Implements BackPressHandler so the host can offer back presses to the WebView history before
 * handling them itself.
 */
class AccountFragment : Fragment(R.layout.fragment_account), BackPressHandler {

    private lateinit var webView: WebView
    private lateinit var loadingIndicator: ProgressBar
    private lateinit var accountControls: View
    private lateinit var buttonCabinet: MaterialButton
    private lateinit var buttonLogin: MaterialButton
    private lateinit var buttonRegister: MaterialButton
    private lateinit var buttonResetSession: MaterialButton
    /**
     * Holds one of the MODE_ constants. It decides which button is disabled, which URL loadMode
     * opens, and whether onPageFinished runs the cabinet logic.
     */
    private var selectedMode = MODE_CABINET
    /**
     * The WebView's pending upload callback. The result launcher, onShowFileChooser and
     * onDestroyView each answer it before dropping or replacing it, so the page is not left
     * waiting for a reply.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Makes the cookie store flush at most once per logged-in stretch. It is cleared whenever a
     * site page finishes while logged out, and on session reset.
     */
    private var loginCookiesFlushed = false
    /**
     * Counts redirects to the passport page since the last loadMode. ensureCabinetLanding reads
     * and raises it.
     */
    private var passportFallbackAttempt = 0
    /**
     * The fragment-free URL that last received the minimal-UI script, so a page that finishes
     * again with the same URL is not injected twice.
     */
    private var lastCabinetUiUrl: String = ""
    /**
     * The fragment-free URL of the last page where the passport-open script ran. It has the same
     * dedupe role as lastCabinetUiUrl.
     */
    private var lastPassportOpenAttemptUrl: String = ""
    /**
     * Wall-clock time of the last warranty scan, used to throttle extractWarrantyDateFromPassport.
     */
    private var lastWarrantyScanMillis: Long = 0L

    /**
     * Registered as a property initializer, so it exists before the fragment is created, which
     * registerForActivityResult requires. It turns the picker result into the Uri array the
     * WebView expects.
     */
    private val fileChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val callback = filePathCallback ?: return@registerForActivityResult
            // The field is cleared before answering, so a later chooser request starts from a
            // clean state.
            filePathCallback = null

            if (result.resultCode != android.app.Activity.RESULT_OK) {
                // A cancelled picker answers with null, which the WebView treats as no file
                // chosen.
                callback.onReceiveValue(null)
                return@registerForActivityResult
            }

            val uris = when {
                // A multiple selection puts its files in clipData, so clipData is checked first.
                // For example, three picked files give an array of three Uris, and items without a
                // Uri are skipped.
                result.data?.clipData != null -> {
                    val clipData = result.data?.clipData!!
                    (0 until clipData.itemCount)
                        .mapNotNull { index -> clipData.getItemAt(index)?.uri }
                        .toTypedArray()
                }

                // A single pick arrives in data. With neither clipData nor data, null is sent.
                result.data?.data != null -> arrayOf(result.data?.data!!)
                else -> null
            }
            callback.onReceiveValue(uris)
        }

    /**
     * Binds the views and configures the WebView before anything is loaded. A fresh start opens
     * cabinet mode, and a restore brings back the saved fields and history instead.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.webView)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        accountControls = view.findViewById(R.id.accountControls)
        buttonCabinet = view.findViewById(R.id.buttonCabinet)
        buttonLogin = view.findViewById(R.id.buttonLogin)
        buttonRegister = view.findViewById(R.id.buttonRegister)
        buttonResetSession = view.findViewById(R.id.buttonResetSession)

        configureWebView()
        setupButtons()

        if (savedInstanceState == null) {
            loadMode(MODE_CABINET)
        } else {
            selectedMode = savedInstanceState.getInt(KEY_SELECTED_MODE, MODE_CABINET)
            passportFallbackAttempt =
                savedInstanceState.getInt(KEY_PASSPORT_FALLBACK_ATTEMPT, 0)
            loginCookiesFlushed =
                savedInstanceState.getBoolean(KEY_LOGIN_COOKIES_FLUSHED, false)
            lastWarrantyScanMillis =
                savedInstanceState.getLong(KEY_LAST_WARRANTY_SCAN_MILLIS, 0L)
            lastCabinetUiUrl = savedInstanceState.getString(KEY_LAST_CABINET_UI_URL).orEmpty()
            lastPassportOpenAttemptUrl =
                savedInstanceState.getString(KEY_LAST_PASSPORT_ATTEMPT_URL).orEmpty()
            // restoreState brings back the WebView's own history, so no loadMode call is made
            // here. Button states are refreshed because selectedMode has just changed.
            webView.restoreState(savedInstanceState)
            updateButtonStates()
        }
    }

    /**
     * The WebView state and the fragment's fields share one bundle, so every key here must stay
     * distinct.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SELECTED_MODE, selectedMode)
        outState.putInt(KEY_PASSPORT_FALLBACK_ATTEMPT, passportFallbackAttempt)
        outState.putBoolean(KEY_LOGIN_COOKIES_FLUSHED, loginCookiesFlushed)
        outState.putLong(KEY_LAST_WARRANTY_SCAN_MILLIS, lastWarrantyScanMillis)
        outState.putString(KEY_LAST_CABINET_UI_URL, lastCabinetUiUrl)
        outState.putString(KEY_LAST_PASSPORT_ATTEMPT_URL, lastPassportOpenAttemptUrl)
        webView.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Any upload still in flight is answered with null before the WebView is destroyed.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        webView.destroy()
        super.onDestroyView()
    }

    /**
     * Returns true only when the WebView went back a page. False tells the caller to handle back
     * itself. The isInitialized check covers calls made before onViewCreated.
     */
    override fun handleBackPressed(): Boolean {
        if (!::webView.isInitialized) return false
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    private fun setupButtons() {
        buttonCabinet.setOnClickListener { loadMode(MODE_CABINET) }
        buttonLogin.setOnClickListener { loadMode(MODE_LOGIN) }
        buttonRegister.setOnClickListener { loadMode(MODE_REGISTER) }
        buttonResetSession.setOnClickListener { resetSession() }
        updateButtonStates()
    }

    /**
     * Every explicit mode load resets the redirect counter. The dedupe URLs are cleared only for
     * login and register, so reloading the cabinet does not re-inject scripts into a page that
     * already got them.
     */
    private fun loadMode(mode: Int) {
        selectedMode = mode
        passportFallbackAttempt = 0
        if (mode != MODE_CABINET) {
            lastCabinetUiUrl = ""
            lastPassportOpenAttemptUrl = ""
        }
        updateButtonStates()
        webView.loadUrl(urlForMode(mode))
    }

    /**
     * For example, pressing cabinet while logged out opens the login page. When logged in, it
     * opens the saved cabinet URL if that is still valid, else the passport URL.
     */
    private fun urlForMode(mode: Int): String = when (mode) {
        MODE_LOGIN -> AppSectionUrls.LOGIN_URL
        MODE_REGISTER -> AppSectionUrls.REGISTER_URL
        else -> {
            if (!isLoggedIn()) {
                AppSectionUrls.LOGIN_URL
            } else {
                getSavedCabinetUrl().ifBlank { AppSectionUrls.PASSPORT_URL }
            }
        }
    }

    /**
     * The button for the current mode is disabled, so it cannot reload itself. Reset appears only
     * while the login cookie is present.
     */
    private fun updateButtonStates() {
        val isLoggedIn = isLoggedIn()
        buttonCabinet.isEnabled = selectedMode != MODE_CABINET
        buttonLogin.isEnabled = selectedMode != MODE_LOGIN
        buttonRegister.isEnabled = selectedMode != MODE_REGISTER
        buttonResetSession.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
        accountControls.visibility = View.VISIBLE
    }

    /**
     * Sets up JavaScript, DOM storage, cookies and the clients. The injected scripts need
     * JavaScript, and isLoggedIn needs cookies.
     */
    private fun configureWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            allowFileAccess = true
            allowContentAccess = true
        }

        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Both first- and third-party cookies are accepted, so the site's login cookie stays
            // in the store that isLoggedIn reads.
            setAcceptThirdPartyCookies(webView, true)
        }

        webView.webViewClient = object : WebViewClient() {
            // Links to the site host or any of its subdomains stay in the WebView (false).
            // Everything else, including non-http schemes, goes to openExternal, and its Boolean
            // becomes the return value. So if no app can handle the link, the WebView loads it
            // itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val targetUri = request?.url ?: return false
                if (targetUri.scheme == "http" || targetUri.scheme == "https") {
                    val siteHost = Uri.parse("https://water-service.example/").host.orEmpty()
                    val targetHost = targetUri.host.orEmpty()
                    // The leading dot in the suffix check means a different host whose name only
                    // ends with the same letters does not match.
                    if (targetHost == siteHost || targetHost.endsWith(".$siteHost")) {
                        return false
                    }
                }
                return openExternal(targetUri)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                loadingIndicator.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            // Runs on every finished page. It hides the spinner, handles the cabinet steps when
            // they apply, then lets saveCabinetIfAuthorized act on login state for the page in any
            // mode.
            override fun onPageFinished(view: WebView?, url: String?) {
                loadingIndicator.visibility = View.GONE
                val pageUrl = url.orEmpty()
                val normalized = normalizeUrlForCache(pageUrl)
                val loggedInNow = isLoggedIn()

                // Login, register and reset pages are excluded, so cabinet scripts never run on
                // them even when the user is logged in.
                val onCabinetUrl = selectedMode == MODE_CABINET &&
                    loggedInNow &&
                    !AppSectionUrls.isAuthUrl(pageUrl)

                if (onCabinetUrl) {
                    // If a redirect to the passport page was just started, the rest is skipped.
                    // The next onPageFinished handles the passport page instead.
                    if (ensureCabinetLanding(pageUrl)) {
                        super.onPageFinished(view, url)
                        return
                    }

                    // Keyed on the fragment-free URL, so a hash change on the same page does not
                    // inject the script again.
                    if (lastCabinetUiUrl != normalized) {
                        applyCabinetMinimalUi(pageUrl)
                        lastCabinetUiUrl = normalized
                    }

                    // The open attempt is pointless on the passport page itself, and it is made
                    // only once per URL.
                    val shouldTryOpenPassport =
                        !AppSectionUrls.isPassportUrl(pageUrl) && lastPassportOpenAttemptUrl != normalized
                    if (shouldTryOpenPassport) {
                        tryOpenPassportSection(pageUrl)
                        lastPassportOpenAttemptUrl = normalized
                    }

                    if (AppSectionUrls.isPassportUrl(pageUrl)) {
                        // Runs only on the passport page. The method throttles itself to one scan
                        // per interval.
                        extractWarrantyDateFromPassport()
                    }
                } else {
                    // Leaving the cabinet context clears the dedupe URLs, so coming back injects
                    // the scripts again.
                    lastCabinetUiUrl = ""
                    lastPassportOpenAttemptUrl = ""
                }

                // Called for pages in every mode. This is how a login finished in login mode
                // switches the fragment to the cabinet.
                saveCabinetIfAuthorized(pageUrl)
                updateButtonStates()
                super.onPageFinished(view, url)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                // Only a main-frame 404 in cabinet mode counts as "cabinet not found". A 404 on an
                // image or a script is ignored. Only a logged-out user is moved to login, because
                // the login page sends a logged-in one straight back here.
                val isMainFrame = request?.isForMainFrame == true
                // Outside cabinet mode a 404 is passed through with no toast.
                val isCabinetNotFound = selectedMode == MODE_CABINET &&
                    errorResponse?.statusCode == 404

                if (isMainFrame && isCabinetNotFound) {
                    Toast.makeText(requireContext(), R.string.account_cabinet_not_found, Toast.LENGTH_SHORT).show()
                    if (!isLoggedIn()) loadMode(MODE_LOGIN)
                }
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                // A callback left over from an earlier request gets null first, so only one
                // request is pending at a time.
                this@AccountFragment.filePathCallback?.onReceiveValue(null)
                this@AccountFragment.filePathCallback = filePathCallback

                // Asks for any openable document of any type, allows multiple selection, and wraps
                // the request in a chooser.
                val documentIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
                    putExtra(Intent.EXTRA_INTENT, documentIntent)
                }

                // If launching fails, the callback is dropped and false tells the WebView no
                // chooser was shown.
                return try {
                    fileChooserLauncher.launch(chooserIntent)
                    true
                } catch (_: Exception) {
                    this@AccountFragment.filePathCallback = null
                    false
                }
            }
        }

        // Every download the page starts goes to enqueueDownload. The content length is ignored.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            enqueueDownload(url, userAgent, contentDisposition, mimeType)
        }
    }

    /**
     * Queues the file with DownloadManager into the public Downloads folder, named with
     * URLUtil.guessFileName from the URL, Content-Disposition and MIME type. The WebView's cookies
     * and user agent are copied onto the request so the server sees the same session. Any failure
     * falls back to opening the URL in another app.
     */
    private fun enqueueDownload(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
        try {
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                setMimeType(mimeType)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
                setTitle(fileName)
                setDescription(getString(R.string.download_description))
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                // Only a non-blank cookie string becomes a header, so a logged-out download sends
                // no Cookie header.
                CookieManager.getInstance().getCookie(url)?.let { cookie ->
                    if (cookie.isNotBlank()) addRequestHeader("Cookie", cookie)
                }
                if (!userAgent.isNullOrBlank()) {
                    addRequestHeader("User-Agent", userAgent)
                }
            }

            val downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
            Toast.makeText(requireContext(), R.string.download_started, Toast.LENGTH_SHORT).show()
        } catch (_: Throwable) {
            openExternal(Uri.parse(url))
        }
    }

    /**
     * Returns whether an activity was started. shouldOverrideUrlLoading and the download fallback
     * depend on this Boolean.
     */
    private fun openExternal(uri: Uri): Boolean = try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
        true
    } catch (_: Throwable) {
        false
    }

    /**
     * Called after every finished page. Non-site URLs are ignored. While logged out it only clears
     * the flush flag. While logged in it flushes cookies once, sends auth pages on to the passport
     * page, saves passport URLs, and forces cabinet mode.
     */
    private fun saveCabinetIfAuthorized(url: String?) {
        if (url == null || !AppSectionUrls.isSiteUrl(url)) return

        if (!isLoggedIn()) {
            loginCookiesFlushed = false
            return
        }

        if (!loginCookiesFlushed) {
            // The flush makes the fresh login cookie persistent, so a later launch sees the user
            // as logged in.
            CookieManager.getInstance().flush()
            loginCookiesFlushed = true
        }

        // A logged-in user who lands on an auth page, for example because the site redirected
        // after login, is sent to the passport page.
        if (AppSectionUrls.isAuthUrl(url)) {
            // The success toast is skipped when the user was already in cabinet mode, where
            // landing on an auth page is not a fresh login.
            val shouldShowLoginToast = selectedMode != MODE_CABINET
            selectedMode = MODE_CABINET
            updateButtonStates()
            webView.loadUrl(AppSectionUrls.PASSPORT_URL)
            if (shouldShowLoginToast) {
                Toast.makeText(requireContext(), R.string.account_login_success, Toast.LENGTH_SHORT).show()
            }
            return
        }

        if (AppSectionUrls.isPassportUrl(url)) {
            // Only passport URLs are saved, and getSavedCabinetUrl later checks them again before
            // using them.
            saveCabinetUrl(url)
        }
        // For example, a user in register mode who finishes on a non-auth site page while logged
        // in is switched to cabinet, sent to the passport page and shown the toast.
        if (selectedMode != MODE_CABINET) {
            selectedMode = MODE_CABINET
            updateButtonStates()
            webView.loadUrl(AppSectionUrls.PASSPORT_URL)
            Toast.makeText(requireContext(), R.string.account_login_success, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Removes all cookies, web storage, the saved cabinet URL, history and the cache, then opens
     * the login page. Because the flush flag is cleared, the next login flushes again.
     */
    private fun resetSession() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.removeSessionCookies(null)
        cookieManager.flush()
        WebStorage.getInstance().deleteAllData()
        loginCookiesFlushed = false
        clearSavedCabinetUrl()
        webView.clearHistory()
        webView.clearCache(true)
        loadMode(MODE_LOGIN)
        Toast.makeText(requireContext(), R.string.account_session_cleared, Toast.LENGTH_SHORT).show()
    }

    /**
     * Injects a script that finds the passport block and hides everything around it. The script
     * looks for the block with attribute and id selectors, then a text match on fixed keywords,
     * then generic passport selectors. It adds a body class and a style tag, using the id check so
     * the tag is added only once, to hide headers, footers and account navigation. It then narrows
     * the block and walks up to body, hiding every sibling at each level, so only the chain from
     * the block to body stays visible. Errors are swallowed.
     */
    private fun applyCabinetMinimalUi(url: String) {
        if (selectedMode != MODE_CABINET || url.isBlank()) return

        val script = """
            (function () {
              try {
                var href = String(location.href || '');
                var isAuth = /\/login\/|\/register-2\/|\/password-reset\/|wp-login\.php/i.test(href);
                var resolvePassportRoot = function () {
                  var selectors = [
                    '[data-tab-content*="my_well_passports"]',
                    '[data-tab*="my_well_passports"]',
                    '[data-profiletab*="my_well_passports"]',
                    '#my_well_passports',
                    '[id*="my_well_passports"]',
                    '[class*="my_well_passports"]',
                    '[href*="profiletab=my_well_passports"]'
                  ];
                  for (var i = 0; i < selectors.length; i++) {
                    var found = document.querySelector(selectors[i]);
                    if (!found) continue;
                    if (/(a|button|span|li)$/i.test(String(found.tagName || ''))) {
                      found = found.closest('.wpm-card, .wpm-container, .um-account-main, .um-account, .um, section, article, div') || found;
                    }
                    if (found) return found;
                  }

                  var textNodes = Array.prototype.slice.call(
                    document.querySelectorAll('div,section,article,p,h1,h2,h3,span,li')
                  );
                  for (var j = 0; j < textNodes.length; j++) {
                    var text = String(textNodes[j].innerText || textNodes[j].textContent || '').toLowerCase().trim();
                    if (!text) continue;
                    if (text.indexOf('паспорта') >= 0 && (text.indexOf('не добавлены') >= 0 || text.indexOf('скважин') >= 0)) {
                      var byText = textNodes[j].closest('.wpm-card, .wpm-container, .um-account-main, .um-account, .um, section, article, div');
                      if (byText) return byText;
                    }
                  }

                  return document.querySelector('.wpm-container .wpm-card, .wpm-card, [id*="passport"], [class*="passport"]');
                };

                var passportRoot = resolvePassportRoot();
                if (isAuth && !passportRoot) return;

                if (document.body) document.body.classList.add('bbgv-app-cabinet');

                var styleId = 'bbgv-app-cabinet-style';
                if (!document.getElementById(styleId)) {
                  var style = document.createElement('style');
                  style.id = styleId;
                  style.textContent =
                    'body.bbgv-app-cabinet header,' +
                    'body.bbgv-app-cabinet .site-header,' +
                    'body.bbgv-app-cabinet #site-header,' +
                    'body.bbgv-app-cabinet .elementor-location-header,' +
                    'body.bbgv-app-cabinet .elementor-location-footer,' +
                    'body.bbgv-app-cabinet footer,' +
                    'body.bbgv-app-cabinet #site-footer,' +
                    'body.bbgv-app-cabinet .site-footer,' +
                    'body.bbgv-app-cabinet .um-account-side,' +
                    'body.bbgv-app-cabinet .um-account-nav,' +
                    'body.bbgv-app-cabinet .um-profile-nav,' +
                    'body.bbgv-app-cabinet .um-profile-header,' +
                    'body.bbgv-app-cabinet .um-account-meta{' +
                    'display:none !important;' +
                    '}' +
                    'body.bbgv-app-cabinet .wpm-container{' +
                    'max-width:none !important;padding:8px !important;margin:0 !important;' +
                    '}' +
                    'body.bbgv-app-cabinet .wpm-card{' +
                    'margin:0 0 12px 0 !important;border-radius:10px !important;' +
                    '}';
                  document.head.appendChild(style);
                }

                passportRoot = resolvePassportRoot();
                if (!passportRoot) return;
                if (passportRoot === document.body || passportRoot === document.documentElement) {
                  var narrowed = document.querySelector(
                    '[data-tab-content*="my_well_passports"], #my_well_passports, [id*="my_well_passports"], [class*="my_well_passports"], .wpm-container .wpm-card, .wpm-card'
                  );
                  if (narrowed) passportRoot = narrowed;
                }
                var nested = passportRoot.querySelector(
                  '[data-tab-content*="my_well_passports"], #my_well_passports, [id*="my_well_passports"], [class*="my_well_passports"], .wpm-container .wpm-card'
                );
                if (nested) passportRoot = nested;

                var node = passportRoot;
                while (node && node.parentElement && node.parentElement !== document.documentElement) {
                  var parent = node.parentElement;
                  var siblings = Array.prototype.slice.call(parent.children || []).filter(function (el) { return el !== node; });
                  siblings.forEach(function (el) { el.style.setProperty('display', 'none', 'important'); });
                  node = parent;
                }
              } catch (e) {}
            })();
        """.trimIndent()

        // No result callback is given, so the script runs for its DOM effects only.
        webView.evaluateJavascript(script, null)
    }

    /**
     * Injects a script that stops if a passport element already exists. Otherwise it scans links,
     * buttons and tabs for a keyword in their text or href. The first match is followed: an anchor
     * with a real href navigates unless it is already the current page, and any other element is
     * clicked. The status string it returns is discarded, because the callback is null.
     */
    private fun tryOpenPassportSection(url: String) {
        if (selectedMode != MODE_CABINET || url.isBlank()) return
        // Runs only for logged-in users on URLs that AppSectionUrls treats as cabinet pages.
        if (!isLoggedIn() || !AppSectionUrls.isCabinetUrl(url)) return

        val script = """
            (function () {
              try {
                var readySelectors = [
                  '[data-tab-content*="my_well_passports"]',
                  '[data-tab*="my_well_passports"]',
                  '[data-profiletab*="my_well_passports"]',
                  '#my_well_passports',
                  '[id*="my_well_passports"]'
                ];
                var hasPassport = false;
                for (var s = 0; s < readySelectors.length; s++) {
                  if (document.querySelector(readySelectors[s])) {
                    hasPassport = true;
                    break;
                  }
                }
                if (hasPassport) return 'passport-ready';

                var nodes = Array.prototype.slice.call(
                  document.querySelectorAll('a[href], button, [role="tab"], .um-account-nav a')
                );
                var keys = ['my_well_passports', 'profiletab=my_well_passports', 'passport', 'pasport', 'well', 'wpm', 'my_well', 'profiletab'];

                for (var i = 0; i < nodes.length; i++) {
                  var el = nodes[i];
                  if (!el) continue;
                  var text = String(el.innerText || el.textContent || '').toLowerCase();
                  var href = String((el.getAttribute && el.getAttribute('href')) || '').toLowerCase();
                  var matched = false;
                  for (var k = 0; k < keys.length; k++) {
                    var key = keys[k];
                    if (text.indexOf(key) >= 0 || href.indexOf(key) >= 0) {
                      matched = true;
                      break;
                    }
                  }
                  if (!matched) continue;

                  if (el.tagName && el.tagName.toLowerCase() === 'a' && href && href !== '#') {
                    if (location.href !== el.href) {
                      location.href = el.href;
                      return 'passport-link';
                    }
                  } else if (typeof el.click === 'function') {
                    el.click();
                    return 'passport-click';
                  }
                }
                return 'passport-not-found';
              } catch (e) {
                return 'passport-error';
              }
            })();
        """.trimIndent()

        webView.evaluateJavascript(script, null)
    }

    /**
     * Scans the passport page for a warranty date and passes the chosen one to
     * ServiceReminderScheduler. For example, a scan at 100000 ms followed by a finish at 120000 ms
     * is skipped, because 20000 is less than the 30000 ms interval.
     */
    private fun extractWarrantyDateFromPassport() {
        val now = System.currentTimeMillis()
        if (now - lastWarrantyScanMillis < WARRANTY_SCAN_MIN_INTERVAL_MS) return
        lastWarrantyScanMillis = now

        // The script looks for a date within 80 characters before or after a fixed keyword on the
        // same line. A date is day, month and year joined by dot, dash or slash, with a 2- or
        // 4-digit year. Only if that finds nothing does it check each element's text. Results are
        // de-duplicated and joined with '|'. On any error it returns an empty string.
        val script = """
            (function () {
              try {
                var text = String((document.body && document.body.innerText) || '');
                text = text.replace(/\u00a0/g, ' ');
                var results = [];
                var rxAfter = /\u0433\u0430\u0440\u0430\u043d\u0442[^\n\r]{0,80}?([0-3]?\d[.\-/][01]?\d[.\-/](?:19|20)?\d{2})/gi;
                var rxBefore = /([0-3]?\d[.\-/][01]?\d[.\-/](?:19|20)?\d{2})[^\n\r]{0,80}?\u0433\u0430\u0440\u0430\u043d\u0442/gi;
                var m;
                while ((m = rxAfter.exec(text)) !== null) {
                  if (m[1]) results.push(String(m[1]));
                }
                while ((m = rxBefore.exec(text)) !== null) {
                  if (m[1]) results.push(String(m[1]));
                }

                if (!results.length) {
                  var rows = document.querySelectorAll('tr,li,div,p,td,th,span');
                  for (var i = 0; i < rows.length; i++) {
                    var row = String(rows[i].innerText || rows[i].textContent || '').replace(/\s+/g, ' ').trim();
                    if (!row) continue;
                    if (!/\u0433\u0430\u0440\u0430\u043d\u0442/i.test(row)) continue;
                    var rowMatch = row.match(/([0-3]?\d[.\-/][01]?\d[.\-/](?:19|20)?\d{2})/);
                    if (rowMatch && rowMatch[1]) {
                      results.push(String(rowMatch[1]));
                    }
                  }
                }

                var uniq = [];
                var seen = {};
                for (var j = 0; j < results.length; j++) {
                  var value = String(results[j] || '').trim();
                  if (!value || seen[value]) continue;
                  seen[value] = true;
                  uniq.push(value);
                }
                return uniq.join('|');
              } catch (e) {
                return '';
              }
            })();
        """.trimIndent()

        // The callback gets the script's value JSON-encoded, so it is decoded before parsing. If
        // no date parses, nothing is scheduled.
        webView.evaluateJavascript(script) { rawResult ->
            val selectedTimestampMillis = parseWarrantyDateMillis(decodeJsString(rawResult))

            if (selectedTimestampMillis != null) {
                ServiceReminderScheduler.updateWarrantyDate(
                    requireContext(),
                    selectedTimestampMillis,
                )
            }
        }
    }

    /**
     * evaluateJavascript returns a string result as a quoted JSON literal and a missing value as
     * null. For example, a quoted value with two dates joined by '|' loses its quotes here and
     * comes back as the raw joined text.
     */
    private fun decodeJsString(value: String?): String {
        if (value.isNullOrBlank() || value == "null") return ""
        var normalized = value
        if (normalized.length >= 2 && normalized.first() == '"' && normalized.last() == '"') {
            normalized = normalized.substring(1, normalized.length - 1)
        }
        return normalized
            .replace("\\\\", "\\")
            .replace("\\n", "\n")
            .replace("\\r", "")
            .replace("\\\"", "\"")
            .replace("\\/", "/")
            .trim()
    }

    /**
     * Parses every '|'-separated piece, drops the ones that fail, and sorts ascending. The
     * earliest date strictly after now wins. If all dates are in the past, the latest one is used.
     * For example, with one past date and two future ones, the nearer future date is returned.
     */
    private fun parseWarrantyDateMillis(raw: String): Long? {
        if (raw.isBlank()) return null
        val dates = raw
            .split("|")
            .mapNotNull { parseSingleDateToMillis(it) }
            .sorted()
        if (dates.isEmpty()) return null

        val now = System.currentTimeMillis()
        val futureOrCurrent = dates.firstOrNull { it > now }
        return futureOrCurrent ?: dates.last()
    }

    /**
     * Slashes and dashes are turned into dots, so all three separators split the same way.
     * Anything other than exactly three numeric parts returns null.
     */
    private fun parseSingleDateToMillis(value: String): Long? {
        val parts = value
            .trim()
            .replace('/', '.')
            .replace('-', '.')
            .split('.')
        if (parts.size != 3) return null

        val day = parts[0].toIntOrNull() ?: return null
        val month = parts[1].toIntOrNull() ?: return null
        var year = parts[2].toIntOrNull() ?: return null
        // Two-digit years are pivoted: 27 becomes 2027 and 85 becomes 1985. Four-digit years are
        // kept as they are.
        if (year in 0..69) year += 2000
        else if (year in 70..99) year += 1900

        // Uses the device's default time zone and sets 10:00 local time on the given day.
        // Non-lenient mode rejects out-of-range fields instead of rolling them over.
        val calendar = Calendar.getInstance().apply {
            isLenient = false
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, 10)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // With isLenient false, reading timeInMillis throws for impossible fields such as month
        // 13, or day 31 with month 2. The catch turns that into null.
        return try {
            calendar.timeInMillis
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Returns true only when it started a load of the passport page, which tells onPageFinished to
     * stop. For example, if the cabinet finishes away from the passport page three times in a row,
     * the first two calls redirect and the third returns false, so the page is processed as it is.
     */
    private fun ensureCabinetLanding(url: String): Boolean {
        if (selectedMode != MODE_CABINET || url.isBlank()) return false
        if (!isLoggedIn()) return false
        if (AppSectionUrls.isPassportUrl(url)) {
            // Reaching the passport page clears the open-attempt URL, so a later non-passport page
            // gets a fresh attempt.
            lastPassportOpenAttemptUrl = ""
            return false
        }
        // Redirect to the passport page at most twice per mode load.
        if (passportFallbackAttempt >= 2) return false
        passportFallbackAttempt += 1
        webView.loadUrl(AppSectionUrls.PASSPORT_URL)
        return true
    }

    /**
     * Reads the cookie header for the site root on every call, with no caching, so it reflects
     * logins and resets at once. It returns true when the header contains the fixed login-cookie
     * prefix, ignoring case.
     */
    private fun isLoggedIn(): Boolean {
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie("https://water-service.example/").orEmpty()
        return cookies.contains("wordpress_logged_in_", ignoreCase = true)
    }

    /**
     * Shared preferences persist across launches, unlike the instance-state bundle, so urlForMode
     * can reopen the last passport page on a later start.
     */
    private fun saveCabinetUrl(url: String) {
        requireContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CABINET_URL, url)
            .apply()
    }

    /**
     * Only the fragment is removed, so two URLs differing only after '#' count as the same page
     * for dedupe, while different query strings still count as different pages.
     */
    private fun normalizeUrlForCache(url: String): String {
        val uri = Uri.parse(url)
        return uri.buildUpon().fragment(null).build().toString()
    }

    /**
     * Returns the stored cabinet URL, or an empty string when none is stored.
     */
    private fun getSavedCabinetUrl(): String {
        val saved = requireContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_CABINET_URL, "")
            .orEmpty()
        if (saved.isBlank()) return ""
        // A saved URL that is not a cabinet page, or is an auth page, is discarded.
        return if (AppSectionUrls.isCabinetUrl(saved) && !AppSectionUrls.isAuthUrl(saved)) {
            saved
        } else {
            clearSavedCabinetUrl()
            ""
        }
    }

    /**
     * Uses apply, so the removal is written in the background.
     */
    private fun clearSavedCabinetUrl() {
        requireContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_CABINET_URL)
            .apply()
    }

    /**
     * The mode values are stored as plain ints in the bundle. The bundle keys must not clash with
     * the keys WebView.saveState writes into the same bundle.
     */
    companion object {
        private const val PREFS_NAME = "account_session_prefs"
        private const val KEY_CABINET_URL = "key_cabinet_url"
        private const val KEY_SELECTED_MODE = "key_selected_mode"
        private const val KEY_PASSPORT_FALLBACK_ATTEMPT = "key_passport_fallback_attempt"
        private const val KEY_LOGIN_COOKIES_FLUSHED = "key_login_cookies_flushed"
        private const val KEY_LAST_WARRANTY_SCAN_MILLIS = "key_last_warranty_scan_millis"
        private const val KEY_LAST_CABINET_UI_URL = "key_last_cabinet_ui_url"
        private const val KEY_LAST_PASSPORT_ATTEMPT_URL = "key_last_passport_attempt_url"
        private const val WARRANTY_SCAN_MIN_INTERVAL_MS = 30_000L
        private const val MODE_CABINET = 0
        private const val MODE_LOGIN = 1
        private const val MODE_REGISTER = 2
    }
}
