/*
 * Holds one OkHttp client, shared by every call, with a 15 second connect timeout and a 30 second
 * read timeout, and runs blocking GETs on it. ImageDownloader calls getSync from its worker task.
 */
package game.chen.piece.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * GET on the calling thread; a status other than 2xx is an IOException too.
     */
    public static Response getSync(String url) throws IOException {
        // execute blocks until the response headers arrive. Android does not allow network access
        // on the main thread, so this has to be called from a worker.
        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            // A failed response is closed here, so a caller only receives a response when it is
            // successful, and that response is the caller's to close.
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response;
    }
}
