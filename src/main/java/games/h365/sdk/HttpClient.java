/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome through a
 * callback. Callers first add headers such as the bearer token and an optional body, then call get
 * or post. That call stores the target and starts the task, and doInBackground runs performCall,
 * which fills an HttpResult with the status code and either the response text or an error text.
 * Because run calls execute, an instance carries only one request; AsyncTask throws
 * IllegalStateException if execute is called a second time.
 */
package games.h365.sdk;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HttpClient extends AsyncTask<Void, Void, Void> {

        private static final String TAG = "HttpClient";


        /**
         * Extra headers are applied after the default Content-Type, so an entry with that key
         * replaces it.
         */
        private HashMap<String, String> headers =  new HashMap<>();
        private Uri uri = null;
        private String method = null;
        private String body = null;
        private HttpCallback callback = null;



        /**
         * The callback is called from the finally block, so when one is set it runs whether the
         * call succeeds, the server returns an error status or the connection fails. It runs on
         * the background thread, not the UI thread. On a connection failure statusCode keeps
         * whatever HttpResult starts with.
         */
        private void performCall() {
            HttpResult result = new HttpResult();

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestMethod(method);
                // Only the connect timeout is set (30 * 1000 ms = 30 seconds); no read timeout is
                // set here.
                connection.setConnectTimeout(30 * 1000);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");


                for (Map.Entry<String, String> header: headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                // The body is written before connect(), and setDoOutput must come before
                // getOutputStream, which itself opens the connection.
                if (body != null) {
                    connection.setDoOutput(true);
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    // The body is encoded as UTF-8 bytes to match the charset declared in the
                    // Content-Type header.
                    byte[] bytes = body.getBytes(Charset.forName("UTF-8"));
                    outputStream.write(bytes);
                    outputStream.flush();
                    outputStream.close();

                }
                connection.connect();
                result.statusCode = connection.getResponseCode();
                // For error statuses getInputStream throws, so the error body goes into exception
                // while statusCode keeps the server code. Without an error body the exception's
                // message is used.
                try {
                    result.data = readInputStream(connection.getInputStream());
                } catch (IOException e) {
                    InputStream errorStream = connection.getErrorStream();
                    result.exception = errorStream != null ? readInputStream(errorStream) : e.getMessage();
                }
            } catch (SocketTimeoutException e) {
                result.exception = e.getMessage();
            } catch (IOException e) {
                result.exception = e.getMessage();
            } finally {
                if (connection != null) connection.disconnect();

                if (callback != null) callback.onCallback(result);
            }
        }

        /**
         * The lines are appended without separators, so a body of "a\nb" comes back as "ab". The
         * reader decodes with the platform default charset.
         */
        private String readInputStream(InputStream inputStream) throws IOException {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        }

        /**
         * execute() starts doInBackground on AsyncTask's executor. Headers and body are read
         * there, so they should be set before get or post is called.
         */
        private void run(Uri uri, String method, HttpCallback callback) {
            this.uri = uri;
            this.method = method;
            this.callback = callback;
            execute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // A null uri skips the request entirely, and the callback is then never called.
            if (uri != null) performCall();
            return null;
        }

        public void get(Uri uri, HttpCallback callback) {
            run(uri, "GET", callback);
        }

        public void post(Uri uri, HttpCallback callback) {
            run(uri, "POST", callback);
        }

        /**
         * This sends "Authorization: Bearer <token>". Calling it again replaces the earlier value,
         * because map keys are unique.
         */
        public void setAuthorization(String accessToken) {
            String auth = String.format("Bearer %s", accessToken);
            headers.put("Authorization", auth);
        }


    public void setBody(String body) {
        this.body = body;
    }
}
