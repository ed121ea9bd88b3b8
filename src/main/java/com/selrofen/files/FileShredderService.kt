/*
 * Overwrites free storage by filling a cache subfolder with zero-filled files and then deleting
 * them. The background mode ticks on the computation scheduler. Each tick writes one file of about
 * 10 MB, and the folder is emptied once it holds the maximum count. The manual mode is a Flowable
 * that keeps writing files until free space runs short or the total written reaches the free space
 * measured at the start, reporting a progress fraction, then deletes everything and emits 1.0. The
 * two disposables are the shared state: stopBackgroundShredder clears both, and a manual run calls
 * it before writing, so starting a manual run halts the background writer.
 */
package com.selrofen.files

import android.content.Context
import android.os.StatFs
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.selrofen.SelrofenDBAdapter
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import timber.log.Timber

class FileShredderService(private val context: Context) {

    fun startBackgroundShredder() {
        if (!SelrofenDBAdapter.doesDBExist(context)) {
            Timber.e("Ignoring background shredder because db is not initialized")
            return
        }

        // The disposable is the only running guard and only stopBackgroundShredder resets it, so a
        // second start without a stop in between is ignored.
        if (backgroundShredderDisposable != null) {
            Timber.e("Ignoring background shredder because it is already running")
            return
        }

        val desiredShredderIntensity = SelrofenConfig.getShredderIntensity()
        if (desiredShredderIntensity <= 0L) {
            Timber.e("Ignoring background shredder because intensity is set to 0")
            return
        }
        // Spreads the maximum file count over the time frame: intensity 5 gives 60 / (5 / 10) =
        // 120, intensity 20 gives 30, and intensity 1000 gives 0.6, which truncates to 0 and is
        // raised to 1. The value is passed to interval as seconds.
        val desiredIntervalMS_Between_Shredding = (SHREDDER_TIME_FRAME / (desiredShredderIntensity.toDouble() / SHREDDER_MAX_FILE_COUNT)).toLong().coerceAtLeast(1)

        Timber.i("Starting File Shredder Service with intensity $desiredShredderIntensity and interval ${desiredIntervalMS_Between_Shredding}s")
        // interval first fires after one full period, so no file is written at start; the map step
        // recreates the folder on every tick so writing still works if the folder was removed
        // meanwhile.
        backgroundShredderDisposable = Observable.interval(
                desiredIntervalMS_Between_Shredding,
                TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map {
                    val shredderDirectory = File(context.cacheDir.absoluteFile, FOLDER_NAME)
                    shredderDirectory.mkdirs()
                    shredderDirectory
                }.subscribe {
                    val filesInDir = it.listFiles()
                    val numFilesInDir = filesInDir?.size ?: 0

                    // Once the folder holds the maximum number of files, delete them all before writing a new one.
                    if (numFilesInDir >= SHREDDER_MAX_FILE_COUNT) {
                        Timber.i("Shredding files")
                        filesInDir?.forEach { fileInDirToDelete ->
                            fileInDirToDelete.delete()
                        }
                    }

                    val databaseDestination: File
                    try {
                        // Lists again after the purge, so numbering restarts at 1 after each
                        // purge; the number is used only for logging.
                        val numFilesBeforeWrite = it.listFiles()?.size ?: 0
                        val fileNumber = numFilesBeforeWrite + 1
                        Timber.d("Creating auto file #$fileNumber with file size $SHREDDER_FILE_SIZE" + "MB")

                        // Names each file by the current millisecond; ticks at least one second
                        // apart keep the names distinct.
                        databaseDestination = File(it, System.currentTimeMillis().toString())
                        val outputStream = FileOutputStream(databaseDestination)

                        // FileOutputStream writes straight to the file, so length() grows with
                        // each 1 KB write; reaching 10,000,000 bytes takes 9,766 writes and ends
                        // at 10,000,384 bytes.
                        while (databaseDestination.length() < SHREDDER_FILE_SIZE_BYTES) {
                            outputStream.write(EMPTY_BYTE_ARRAY_1KB)
                        }

                        outputStream.flush()
                        outputStream.close()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }

    }

    fun stopBackgroundShredder() {
        Timber.i("Stopping File Shredder Service")
        backgroundShredderDisposable?.dispose()
        cleanupDisposable?.dispose()
        backgroundShredderDisposable = null
        cleanupDisposable = null
    }

    fun startManualShredder(): Flowable<Float> {
        // Measured once when this method is called, not on subscription, and memoryWritten also
        // lives outside create, so progress is relative to this call and each run needs a fresh
        // call.
        val initialFreeMemory = freeMemory()
        var memoryWritten: Long = 0
        val manualShredderFlowable: Flowable<Float> = Flowable.create({ emitter: FlowableEmitter<Float> ->
            stopBackgroundShredder()
            Timber.i("Starting Manual File Shredder Service")

            val shredderDirectory = File(context.cacheDir.absoluteFile, FOLDER_NAME)
            shredderDirectory.mkdirs()

            // Captured so the cancel action, which may run on another thread, can interrupt the
            // writing thread; the loop condition checks and clears that flag.
            val myCurrentThread = Thread.currentThread()
            emitter.setCancellable {
                Timber.i("Manual shredder cancelled, shredding files")
                myCurrentThread.interrupt()
                // On cancel, files already written are deleted here, because the loop's own
                // cleanup may not be reached.
                val filesToShred = shredderDirectory.listFiles()
                var fileNumber = 0
                filesToShred?.forEach {
                    fileNumber++
                    it.delete()
                    Timber.i("File #$fileNumber Shredded")
                }
            }
            Timber.i("Available Memory: $initialFreeMemory")

            var availableMemory = initialFreeMemory
            // Stops once less than one file's worth of space remains or cancellation has
            // interrupted the thread.
            while (availableMemory >= SHREDDER_FILE_SIZE_BYTES && !Thread.interrupted()) {
                val databaseDestination: File
                try {
                    val numFilesBeforeWrite = shredderDirectory.listFiles()?.size ?: 0
                    val fileNumber = numFilesBeforeWrite + 1
                    Timber.i("Creating manual shredder file #$fileNumber")
                    databaseDestination = File(shredderDirectory, System.currentTimeMillis().toString())
                    val outputStream = FileOutputStream(databaseDestination)

                    while (databaseDestination.length() < SHREDDER_FILE_SIZE_BYTES) {
                        outputStream.write(EMPTY_BYTE_ARRAY_4KB)
                        memoryWritten += EMPTY_BYTE_ARRAY_4KB.size
                    }

                    outputStream.flush()
                    outputStream.close()
                } catch (e: Exception) {
                    Timber.e(e)
                    // Any exception ends filling but still falls through to the deletion below.
                    break
                }
                // With 50,000,000 bytes free at start, each file adds 2,442 writes of 4,096, which
                // is 10,002,432 bytes, so the first progress is about 0.2. Reaching 1.0 breaks
                // without emitting and leaves 1.0 to the final emission.
                val percentUsed = percentageUsed(memoryWritten, initialFreeMemory)
                if(percentUsed >= 1.0f) break
                emitter.onNext(percentUsed)
                Timber.i("Percentage: $percentUsed")
                availableMemory = freeMemory()
                Timber.i("Available Memory: $availableMemory")
            }
            // Reached after any loop exit, whether normal, by break or by interruption, so written
            // files are removed before completion.
            val filesToShred = shredderDirectory.listFiles()
            Timber.i("Manually shredding files")
            var fileNumber = 0
            filesToShred?.forEach {
                fileNumber++
                it.delete()
                Timber.i("File #$fileNumber Shredded")
            }
            // The BUFFER strategy queues every progress value, so a slow subscriber still receives
            // this final 1.0 before completion.
            emitter.onNext(1.0f)
            emitter.onComplete()

        }, BackpressureStrategy.BUFFER)

        return manualShredderFlowable
    }

    fun cleanupShredderFiles() {
        // Only stopBackgroundShredder clears this guard, so without a stop in between, later calls
        // do nothing even after the first cleanup has finished.
        if (cleanupDisposable != null) return
        cleanupDisposable = Single.just(true)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map {
                    val shredderDirectory = File(context.cacheDir.absoluteFile, FOLDER_NAME)
                    shredderDirectory.mkdirs()
                    shredderDirectory
                }.subscribe { shredderDirectory: File ->
                    val filesToShred = shredderDirectory.listFiles()
                    Timber.i("Cleaning up shredder files")
                    var fileNumber = 0
                    filesToShred?.forEach { file: File ->
                        fileNumber++
                        file.delete()
                        Timber.i("File #$fileNumber Shredded")
                    }
                }
    }

    private var cleanupDisposable: Disposable? = null
    private var backgroundShredderDisposable: Disposable? = null

    private fun freeMemory(): Long {
        val stat = StatFs(context.cacheDir.absolutePath)
        // Bytes available to the app on the filesystem holding the cache directory.
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    private fun percentageUsed(memoryWritten: Long, initialFreeMemory: Long): Float {
        // Returns a fraction, not a percentage: 0.5 means half of the starting free space has been
        // written.
        return memoryWritten.toFloat() / initialFreeMemory
    }

    companion object {
        private const val FOLDER_NAME = "fst"
        private const val SHREDDER_TIME_FRAME = 60.0
        /**
         * 1000² × 10 = 10,000,000 bytes, in decimal megabytes, which matches SHREDDER_FILE_SIZE =
         * 10.0, a value used only in log text.
         */
        private val SHREDDER_FILE_SIZE_BYTES = 1000.0.pow(2).toInt() * 10

        private const val SHREDDER_FILE_SIZE = 10.0
        private const val SHREDDER_MAX_FILE_COUNT = 10

        /**
         * Zero-filled buffers: background writes use the 1 KB one and manual writes use the 4 KB
         * one.
         */
        private val EMPTY_BYTE_ARRAY_1KB = ByteArray(1024)
        private val EMPTY_BYTE_ARRAY_4KB = ByteArray(4096)
    }
}
