/*
 * Builds File paths under the storage folders of AppConfig.settings; constructing a File does not
 * create anything on disk.
 */
package app.settings

import app.main.AppConfig
import java.io.File

/**
 * Appends ".apk", so "chat" gives appsVersionDir + "chat.apk".
 */
fun getAppApkFile(name: String): File {
    return File("${AppConfig.settings.appsVersionDir}$name.apk")
}

fun getVitrinAppApkFile(name: String): File {
    return File("${AppConfig.settings.vitrinAppsDir}$name.apk")
}

/**
 * extension is joined as given and must carry its own dot, for example ".pdf".
 */
fun getBookFile(name: String, extension: String): File {
    return File("${AppConfig.settings.booksDir}$name$extension")
}

fun getMusicFile(name: String, extension: String): File {
    return File("${AppConfig.settings.musicsDir}$name$extension")
}

fun getVideoFile(name: String, extension: String): File {
    return File("${AppConfig.settings.videosDir}$name$extension")
}

/**
 * No extension is added.
 */
fun getVoiceFile(name: String): File {
    return File("${AppConfig.settings.voiceDir}$name")
}
