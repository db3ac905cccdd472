/*
 * Runs one HTTP request on a background thread and reports the outcome on the UI thread of a given
 * Activity. The caller builds it with a body, a response holder, a path, credentials and a method,
 * sets the base URL, then calls execute to start the thread. run opens the connection through
 * SslClientFactory and sends the body for POST. It then fills the Response from the reply and
 * posts onResponse or onError through runOnUiThread. After each attempt the thread waits on its
 * own monitor, and it repeats the request only if setRetry(true) was called before it is woken.
 */
package com.sylelio.es2installer;

import android.app.Activity;

import com.sylelio.es2installer.api.SslClientFactory;
import com.sylelio.es2installer.api2.Response;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class HttpRequestThread<T> extends Thread {

    public interface ResponseCallback<T> {
        void onResponse(Response<T> response);
        void onError(Exception ex);
    }

    public enum HttpMethod {
        Get ("GET"),
        Post ("POST");

        private String verb;

        HttpMethod(String verb) {
            this.verb = verb;
        }
    }

    /**
     * Used for both the connect and read timeouts. It starts at the 5000 ms default unless
     * setTimeoutMs is called before the request runs.
     */
    private int timeoutMs;
    private static int defaultTimeoutMs = 5000;

    private HttpMethod method;
    private String requestBody;
    private int responseCode;
    private Response<T> response;
    private StringBuffer responseBuffer;
    private ResponseCallback<T> callback;
    private String path;
    private String baseUrl;
    /**
     * Reset to true at the start of every attempt, so the loop repeats only when setRetry(true)
     * comes after that point.
     */
    private boolean stopped = true;
    private Activity activity;
    /**
     * Sent as given after "Basic " in the Authorization header, so it must already be encoded.
     */
    private String credentials;

    public HttpRequestThread(String requestBody, Response<T> response, String path,
                             String credentials, HttpMethod method) {
        this.requestBody = requestBody;
        this.path = path;
        this.credentials = credentials;
        this.method = method;
        this.response = response;
        this.timeoutMs = defaultTimeoutMs;


        Timber.d("request url: " + path);
        Timber.d("request credentials: [hidden]");

        if (method == HttpMethod.Post)
            Timber.d( "request body: " + requestBody);
    }



    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Calls start(), so each instance can run only once, as a Thread cannot be started twice.
     * baseUrl must already be set through setBaseUrl; otherwise the URL is "null" followed by the
     * path and the callback gets onError.
     */
    public void execute(Activity activity, ResponseCallback callback) {
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.callback = callback;
        this.start();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Stores the negated argument. Only setRetry(true) during the wait makes run repeat.
     */
    public void setRetry(boolean retry) {
        this.stopped = !retry;
    }

    @Override
    public void run()
    {
        HttpURLConnection connection = null;

        do {
            // The whole attempt runs while holding this object's monitor, which the wait() below
            // requires.
            synchronized (this) {
                try {
                    stopped = true;
                    // On a repeat, the previous connection is closed before a new one is opened.
                    if (connection != null)
                        connection.disconnect();

                    URL url = new URL(baseUrl + path);
                    Timber.d(String.format("Log Requesting method %s url: %s ...", method.verb, url));

                    connection = SslClientFactory
                            .getInstance()
                            .openConnection(url);
                    connection.setReadTimeout(timeoutMs);
                    connection.setConnectTimeout(timeoutMs);

                    connection.setRequestMethod(method.verb);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", "Basic " + credentials);

                    DataOutputStream wr;
                    if (method == HttpMethod.Post) {

                        // This Gson output is only logged. The bytes actually sent below are
                        // requestBody itself, encoded as UTF-8.
                        String jsonString = new Gson().toJson(requestBody);
                        Timber.d("server body request: " + jsonString);

                        connection.setDoOutput(true);
                        wr = new DataOutputStream(connection.getOutputStream());

                        byte[] data = requestBody.getBytes("UTF-8");
                        wr.write(data, 0, data.length);

                        wr.flush();
                        wr.close();
                    }

                    responseCode = connection.getResponseCode();
                    BufferedReader in;
                    responseBuffer = new StringBuffer();
                    // For example, 200 reads and parses the body, while 404 or 500 only stores the
                    // code. 302 or 503 leaves response untouched, but it is still delivered to
                    // onResponse.
                    if (responseCode < 300 && responseCode >= 200) {
                        in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            responseBuffer.append(inputLine);
                        }
                        in.close();
                        connection.disconnect();

                        response.parse(responseBuffer.toString(), responseCode);
                    } else if (responseCode >= 400 && responseCode <= 500) {
                        response.setCode(responseCode);
                    }

                    String jsonString = new Gson().toJson(response);
                    Timber.d("server body response: " + jsonString);

                    // callback and activity come from execute, so both must be non-null by this
                    // point.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception ex) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex);
                        }
                    });
                }

                try {
                    // Parks the thread after every attempt until another thread notifies this
                    // object. An interrupt sets stopped, so the loop ends.
                    wait();
                } catch (InterruptedException e) {
                    stopped = true;
                }
            }
        } while (!stopped);
    }
}
