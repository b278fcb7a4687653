package common.app.module.core

/** A file found in a download folder: the space scan's file record (path, size, time, type). */
typealias DownloadInfo = com.oh.clean.data.FileTypeInfo
