/*
 * Fetches the same attendance CSV but saves it through MediaStore's Downloads collection instead
 * of a file path. The entry is inserted as pending, filled from the response stream, then marked
 * not pending, and its content URI is stored on the dialog.
 */
package app.download

import android.content.ContentValues
import android.provider.MediaStore
import app.network.call.ConfigRepository
import com.obveren.attendance.self.dialogs.dia_download.DialogDownload
import okio.buffer
import okio.sink

suspend fun mediaStoreDownloadCoroutine(
    dialog: DialogDownload,
    fileName: String,
    mimeType: String
){
    val apiService = ConfigRepository.apiService

    val collectionId = dialog.navArgs.collectionId
    val memberId = dialog.navArgs.memberId

    val response =
        apiService.exportAttendanceCsv(
            collectionId = collectionId,
            memberId = memberId
        )

    val contentValues = ContentValues().apply {
        put(MediaStore.Downloads.DISPLAY_NAME, fileName)
        put(MediaStore.Downloads.MIME_TYPE, mimeType)
        // IS_PENDING set to 1 keeps the entry hidden from other apps while its bytes are still
        // being written.
        put(MediaStore.Downloads.IS_PENDING, 1)
    }

    val contentResolver = dialog.requireActivity().contentResolver

    val uri =
        contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

    when (uri) {

        // insert returns null when the provider cannot create the row, so there is nothing to
        // write to or publish.
        null ->
            throw RuntimeException("MediaStore failed for some reason")

        else ->{
            uri.run {
                contentResolver.openOutputStream(this)
            }.use {
                // When openOutputStream returns null, the null-aware calls skip the write, and the
                // code still goes on to clear the pending flag below.
                val sink = it?.sink()?.buffer()
                sink?.writeAll(response.source())
                sink?.close()
            }
            // Clearing first makes the update change only IS_PENDING and leave the name and type
            // as inserted.
            contentValues.clear()
            contentValues.put(MediaStore.Downloads.IS_PENDING, 0)
            contentResolver.update(uri, contentValues, null, null)

            dialog.fileUri = uri

        }

    }
}
