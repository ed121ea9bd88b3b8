package com.selrofen.enterprise.util

import com.commonsware.cwac.camera.CameraView
import com.google.zxing.qrcode.QRCodeReader
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Listens for camera preview data using [cameraView] parsing the raw preview data using [qrCodeReader]
 * which tries to parse the preview data as a QR code and invokes [callback] with the parsed data as
 * a string once it detects a valid QR code.
 */
class CameraPreviewListener(private val cameraView: CameraView, private val callback: Callback) {

    private val qrCodeReader = QRCodeReader()
    private var bag = CompositeDisposable()

    fun start() {
        // A non-empty bag means a subscription is live, so a second start would register a second
        // preview callback.
        if (bag.size() > 0) {
            // Already started
            return
        }

        val disposable =
                Observable.create<CameraView.Preview> {
                            cameraView.setPreviewCallback(
                                    CameraView.PreviewCallback { preview -> it.onNext(preview) })
                        }
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation())
                        .throttleLast(500, TimeUnit.MILLISECONDS)
                        .map {
                            // A failed parse becomes an empty string, which the subscriber drops,
                            // so only decoded codes reach the callback.
                            it.parseString(qrCodeReader)?.replace("-", "")?.replace("\n", "") ?: ""
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    if (it.isNotEmpty()) {
                                        Timber.i("Successfully parsed QR code")
                                        callback.onCameraPreviewData(it)
                                    }
                                },
                                { e -> Timber.e(e) }
                        )

        Timber.d("Adding camera preview listener")
        // A disposed CompositeDisposable disposes anything later added, so a fresh one is needed
        // for restart after stop.
        bag = CompositeDisposable()
        bag.add(disposable)
    }

    fun stop() {
        // Clears the bag so start can run again, then detaches the preview callback from the
        // camera view.
        bag.dispose()
        cameraView.setPreviewCallback(null)
    }

    interface Callback {
        fun onCameraPreviewData(parsedData: String)
    }
}
