/*
 * Reads a response body line by line into a String for HttpDownloader. Each line gets "\n"
 * appended, so the result ends with a newline and line endings become "\n".
 */
package http.download;

import java.io.BufferedInputStream;
import java.io.IOException;

public class StringHttpDownloader extends HttpDownloader<String>
{
    @Override
    public String getTag()
    {
        return "StringHttpDownloader";
    }

    @Override
    public String readContent(BufferedInputStream stream) throws IOException {

        // No charset is given, so bytes are decoded with the platform default.
        java.io.InputStreamReader lector = new java.io.InputStreamReader(stream);
        java.io.BufferedReader bufferedReader = new java.io.BufferedReader(lector);

        StringBuilder builder = new StringBuilder();
        String line;

        while ((line = bufferedReader.readLine()) != null){
            if (aborted) {
                // Null makes fetch return null without running finishDownload.
                return null;
            }
            builder.append(line + "\n");
        }
        bufferedReader.close();
        lector.close();
        stream.close();

        return builder.toString();
    }

    @Override
    public int measureSize(String content)
    {
        // Counts characters, not bytes, so the bandwidth logged for multi-byte text is lower than
        // the bytes received.
        return content.length();
    }

}
