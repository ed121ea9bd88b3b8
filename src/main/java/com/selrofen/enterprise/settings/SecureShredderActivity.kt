/*
 * Shows a screen that starts a manual secure shred and reports its progress and outcome. onCreate
 * builds the layout in its idle state. A click on the shred button asks for confirmation, then
 * subscribes to the file shredder service's progress stream, and each emitted fraction updates the
 * percentage text and the bar. Completion, cancellation or error each clear the keep-screen-on
 * flag and pick one of the show*State methods, which all write to the same status views. Whenever
 * the configuration turns manual shredding off, at start or on a configuration change, the running
 * shred is disposed and a dialog finishes the activity.
 */
package com.selrofen.enterprise.settings

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.jakewharton.rxbinding4.view.clicks
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.util.ContextUtils
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.setVisible
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SecureShredderActivity : ValidSessionActivity() {

    /**
     * Guards showFeatureDisabledAlert so that repeated onStart or configuration-change calls stack
     * only one dialog.
     */
    private var showingFeatureDisabledAlert = false
    /**
     * Kept apart from activeUIBag so that showFeatureDisabledAlert can cancel the running shred on
     * its own.
     */
    private var shredderDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_secure_shredder)
        lockOrientation()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The screen starts in the idle state with the shred button enabled and 0.00 shown as
        // progress.
        showEmptyState()

        findViewById<Button>(R.id.manualShredButton).setOnClickListener {
            onManualShredButtonClicked()
        }

        // Enterprise builds hide the learn-more link and give the shred button left, right and
        // bottom margins of ContextUtils.toDp(this, 20), with no top margin.
        if (SelrofenCore.isEnterprise()) {
            val learnMoreButton = findViewById<TextView>(R.id.learnMoreButton)
            learnMoreButton.setVisible(false)

            val margin = ContextUtils.toDp(this, 20)
            val button = findViewById<Button>(R.id.manualShredButton)
            val params = (button.layoutParams as ConstraintLayout.LayoutParams)
            params.setMargins(margin, 0, margin, margin)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in onCreate behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        // Checked on every start, so returning to the screen after the setting changed still
        // closes it.
        if (!SelrofenConfig.isShredderManualEnabled()) {
            showFeatureDisabledAlert()
        }

        val learnMoreButton = findViewById<TextView>(R.id.learnMoreButton)
        // throttleFirst passes the first click, then ignores further clicks for 1.5 s, so a double
        // tap opens the page once.
        learnMoreButton.clicks()
            .throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe { onLearnMoreButtonClicked() }
            .disposeBy(activeUIBag)
    }

    private fun showEmptyState() {
        findViewById<TextView>(R.id.progressText).text =
            getString(R.string.secure_shredder_progress, "0.00")
        findViewById<TextView>(R.id.shredderStatusTitle).setVisible(true)
        findViewById<TextView>(R.id.shredderStatusMessage).setVisible(true)
        findViewById<ImageView>(R.id.shredderStatusIcon).setVisible(true)
        findViewById<Button>(R.id.manualShredButton).isEnabled = true

        findViewById<TextView>(R.id.shredderStatusTitle).text =
            getString(R.string.secure_shredder_manual_title)
        findViewById<TextView>(R.id.shredderStatusMessage).text =
            getString(R.string.secure_shredder_manual_message)
        findViewById<ImageView>(R.id.shredderStatusIcon).setImageDrawable(
            ViewUtil.getDrawable(this, R.drawable.ic_shredder_rest, ViewUtil.getAttributeResID(this, R.attr.primary_5))
        )
    }

    private fun showCompletedState() {
        findViewById<TextView>(R.id.shredderStatusTitle).setVisible(true)
        findViewById<TextView>(R.id.shredderStatusMessage).setVisible(true)
        findViewById<ImageView>(R.id.shredderStatusIcon).setVisible(true)
        findViewById<Button>(R.id.manualShredButton).isEnabled = true

        findViewById<TextView>(R.id.shredderStatusTitle).text =
            getString(R.string.secure_shredder_complete_title)
        findViewById<TextView>(R.id.shredderStatusMessage).text =
            getString(R.string.secure_shredder_complete_message)
        findViewById<ImageView>(R.id.shredderStatusIcon).setImageDrawable(
            ViewUtil.getDrawable(this, R.drawable.ic_shredder_complete, ViewUtil.getAttributeResID(this, R.attr.utility_2))
        )
    }

    private fun showInterruptedState() {
        findViewById<TextView>(R.id.shredderStatusTitle).setVisible(true)
        findViewById<TextView>(R.id.shredderStatusMessage).setVisible(true)
        findViewById<ImageView>(R.id.shredderStatusIcon).setVisible(true)
        findViewById<Button>(R.id.manualShredButton).isEnabled = true

        findViewById<TextView>(R.id.shredderStatusTitle).text =
            getString(R.string.secure_shredder_interrupted_title)
        findViewById<TextView>(R.id.shredderStatusMessage).text =
            getString(R.string.secure_shredder_interrupted_message)
        findViewById<ImageView>(R.id.shredderStatusIcon).setImageDrawable(
            ViewUtil.getDrawable(this, R.drawable.ic_shredder_error, ViewUtil.getAttributeResID(this, R.attr.utility_1))
        )
    }

    private fun showErrorState() {
        findViewById<TextView>(R.id.shredderStatusTitle).setVisible(true)
        findViewById<TextView>(R.id.shredderStatusMessage).setVisible(true)
        findViewById<ImageView>(R.id.shredderStatusIcon).setVisible(true)
        findViewById<Button>(R.id.manualShredButton).isEnabled = true

        findViewById<TextView>(R.id.shredderStatusTitle).text =
            getString(R.string.secure_shredder_error_title)
        findViewById<TextView>(R.id.shredderStatusMessage).text =
            getString(R.string.secure_shredder_error_message)
        findViewById<ImageView>(R.id.shredderStatusIcon).setImageDrawable(
            ViewUtil.getDrawable(this, R.drawable.ic_shredder_error, ViewUtil.getAttributeResID(this, R.attr.utility_1))
        )
    }

    /**
     * Disables the shred button, which every other state re-enables, so a second shred can't be
     * started while one runs.
     */
    private fun showInProgressState() {
        findViewById<RelativeLayout>(R.id.manualShredderLayout).setVisible(true)
        findViewById<TextView>(R.id.shredderStatusTitle).setVisible(true)
        findViewById<TextView>(R.id.shredderStatusMessage).setVisible(true)
        findViewById<ImageView>(R.id.shredderStatusIcon).setVisible(true)

        findViewById<TextView>(R.id.shredderStatusTitle).text =
            getString(R.string.secure_shredder_in_progress_title)
        findViewById<TextView>(R.id.shredderStatusMessage).text =
            getString(R.string.secure_shredder_dialog_message, getString(R.string.selrofen_app_name))
        findViewById<ImageView>(R.id.shredderStatusIcon).setImageDrawable(
            ViewUtil.getDrawable(this, R.drawable.ic_shredder_in_progress, ViewUtil.getAttributeResID(this, R.attr.colorAccent))
        )
        findViewById<Button>(R.id.manualShredButton).isEnabled = false
    }

    /**
     * Nothing starts until the user confirms the warning dialog; the negative button just
     * dismisses it.
     */
    private fun onManualShredButtonClicked() {
        showAlertDialog(
            getString(R.string.dialog_title_warning),
            getString(R.string.secure_shredder_dialog_message, getString(R.string.selrofen_app_name)),
            true,
            getString(R.string.secure_shredder_shred),
            positiveClickListener = DialogInterface.OnClickListener { _, _ ->
                showInProgressState()

                // keep the screen turned on
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                // The service works on the computation scheduler, while every callback below runs
                // on the main thread because it touches views and the window. The empty error
                // consumer in subscribe stops RxJava from treating the error as unhandled, so
                // doOnError is the only error handling.
                shredderDisposable = App.appContext.fileShredderService.startManualShredder()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        // Each of the three terminal paths clears the keep-screen-on flag set
                        // before subscribing, so the screen can sleep again whatever the outcome.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                        showCompletedState()
                    }
                    .doOnCancel {
                        // Runs when the subscription is cancelled, for example when
                        // showFeatureDisabledAlert disposes shredderDisposable.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                        showInterruptedState()
                    }
                    .doOnError {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                        showErrorState()
                    }
                    .subscribe({ progressAmount ->
                        val percentage = String.format("%.2f", progressAmount * 100)
                        // The stream emits fractions: 0.4567 becomes the text "45.67" and the bar
                        // value 45, because toInt truncates.
                        findViewById<TextView>(R.id.progressText).text =
                            getString(R.string.secure_shredder_progress, percentage)
                        findViewById<ProgressBar>(R.id.progressBar).progress =
                            (progressAmount * 100).toInt()
                    }, { }).disposeBy(activeUIBag)
            },
            negativeClickListener = DialogInterface.OnClickListener { _, _ ->
                // do nothing
            })
    }

    /**
     * The FAQ address comes from a string resource and opens in whatever app handles ACTION_VIEW.
     */
    private fun onLearnMoreButtonClicked() {
        val liveUrl = getString(R.string.faq_secure_shredder)
        val urlIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(liveUrl)
        }

        // The resolveActivity check keeps startActivity from throwing ActivityNotFoundException
        // when no app can open the link.
        if (urlIntent.resolveActivity(packageManager) != null) {
            startActivity(urlIntent)
        }
    }

    /**
     * Applies the same check as onStart when the configuration changes while the screen is
     * visible.
     */
    override fun appConfigurationChanged() {
        super.appConfigurationChanged()

        if (!SelrofenConfig.isShredderManualEnabled()) {
            showFeatureDisabledAlert()
        }
    }

    private fun showFeatureDisabledAlert() {
        // The flag is set before the dialog shows and is not cleared afterwards, so the activity
        // shows this dialog at most once.
        if (showingFeatureDisabledAlert) {
            return
        }

        showingFeatureDisabledAlert = true

        // Cancelling the shred here triggers doOnCancel, which shows the interrupted state behind
        // the dialog. Its OK button then finishes the activity.
        shredderDisposable?.dispose()

        showAlertDialog(
            getString(R.string.permissions_feature_disabled_title),
            getString(R.string.permissions_feature_disabled_message),
            true,
            getString(R.string.dialog_button_ok),
            DialogInterface.OnClickListener { _, _ ->
                finish()
            })
    }
}
