package app.auth

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.GZIPOutputStream

internal fun readString(stream: InputStream) = stream.readText()

@Throws(IOException::class)
internal fun writeString(stream: OutputStream, content: String, zipContent: Boolean) = writeText(stream, content, zipContent)

/**
 * Reads the stream as UTF-8 text, ending every line with '\n'.
 */
internal fun InputStream.readText(): String =
    bufferedReader().useLines { lines ->
        StringBuilder().apply {
            // Every line gets '\n', including a last line that had none; "\r\n" becomes '\n', and
            // an empty stream gives "".
            lines.forEach { line -> append(line).append('\n') }
        }.toString()
    }

/**
 * Writes the content as UTF-8 text, gzip-compressed when [zipContent] is set, and closes the stream.
 */
@Throws(IOException::class)
internal fun writeText(stream: OutputStream, content: String, zipContent: Boolean) {
    if (zipContent) {
        GZIPOutputStream(stream).use { zipStream ->
            zipStream.writer().use { it.write(content) }
        }
        return
    }
    stream.writer().use { it.write(content) }
}
