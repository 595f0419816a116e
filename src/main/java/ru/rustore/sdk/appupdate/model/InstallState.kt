/*
 * The state of an update's install: its status, the bytes downloaded of the total and the error
 * code. The empty state, with every field 0, stands for no install started yet.
 */
package ru.rustore.sdk.appupdate.model

/**
 * Состояние установки обновления.
 */
public data class InstallState(
    val installStatus: Int,
    val bytesDownloaded: Long,
    val totalBytesToDownload: Long,
    val installErrorCode: Int,
) {
    public companion object {
        /**
         * Состояние до начала любой установки.
         */
        public fun empty(): InstallState = InstallState(
            installStatus = 0,
            bytesDownloaded = 0L,
            totalBytesToDownload = 0L,
            installErrorCode = 0,
        )
    }
}
