package app.download

import android.content.ContentValues
import android.provider.MediaStore
import app.network.call.ConfigRepository
import com.obveren.attendance.self.dialogs.dia_download.DialogDownload
import okio.buffer
import okio.sink

/**
 * Saves the CSV export through MediaStore, keeping the entry pending while it is written.
 */
suspend fun mediaStoreDownloadCoroutine(
    thisDownloadDialog: DialogDownload,
    thisFileName: String,
    thisMimeType: String
){
    val thisApiService = ConfigRepository.apiService

    val thisCollectionId = thisDownloadDialog.navArgs.collectionId
    val thisMemberId = thisDownloadDialog.navArgs.memberId

    val thisResponse =
        thisApiService.exportAttendanceCsv(
            collectionId = thisCollectionId,
            memberId = thisMemberId
        )

    val thisContentValues = ContentValues().apply {
        put(MediaStore.Downloads.DISPLAY_NAME, thisFileName)
        put(MediaStore.Downloads.MIME_TYPE, thisMimeType)
        // IS_PENDING 1 hides the entry from other apps until writing completes.
        put(MediaStore.Downloads.IS_PENDING, 1)
    }

    val thisContentResolver = thisDownloadDialog.requireActivity().contentResolver

    val thisUri =
        thisContentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, thisContentValues)

    // A null Uri means the insert failed, so no file exists to write.
    when (thisUri) {

        null ->
            throw RuntimeException("MediaStore failed for some reason")

        else ->{
            thisUri.run {
                thisContentResolver.openOutputStream(this)
            }.use {
                // A null stream makes the write skip silently, yet the entry is still marked
                // finished.
                val thisSink = it?.sink()?.buffer()
                thisSink?.writeAll(thisResponse.source())
                thisSink?.close()
            }
            // Only IS_PENDING is updated; clearing avoids rewriting the name and MIME type.
            thisContentValues.clear()
            thisContentValues.put(MediaStore.Downloads.IS_PENDING, 0)
            thisContentResolver.update(thisUri, thisContentValues, null, null)

            thisDownloadDialog.fileUri = thisUri

        }

    }
}
