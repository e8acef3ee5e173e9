/*
 * Downloads a text document over HTTP and shows it as the view's text, then reports the outcome to
 * an optional listener as a Token. Each constructor posts the start of the download, a background
 * task reads the body from the URL constant in Core, and onPostExecute sets the text and builds
 * the Token on the UI thread.
 */
package com.elbevik.sdk.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elbevik.sdk.bean.Token;
import com.elbevik.sdk.core.Core;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.EncodingUtils;

public class ElbeVikAgreeMentTextView extends TextView {

    /**
     * Read only in onPostExecute, so a listener set after the download has finished is never
     * called.
     */
    private OnTextViewListener listener;

    public ElbeVikAgreeMentTextView(Context context) {
        super(context);

        init(context);
    }

    public ElbeVikAgreeMentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void setOnTextViewListener(OnTextViewListener listener) {
        this.listener = listener;
    }

    /**
     * Posting defers execute until the view runs its queued work on the UI thread, which is where
     * AsyncTask must be started.
     */
    private void init(Context context) {

        post(new Runnable() {
            @Override
            public void run() {
                loadTask.execute(Core.POROROHOME_AGREEMENT_INFO);
            }
        });
    }
    AsyncTask<String, String, String> loadTask = new AsyncTask<String, String, String>() {

        @Override
        protected String doInBackground(String... arg) {
            String result = null;
            String url = arg[0];
            HttpURLConnection conn = null;
            try {
                URL Url = new URL(url);
                conn = (HttpURLConnection) Url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setUseCaches(false);
                // Statuses below 400 read the normal body and the rest read the error stream; a
                // 404 body is still read in full, but the method then returns null.
                int rcode = conn.getResponseCode();
                conn.getResponseMessage();
                InputStream is = null;
                if (rcode < HttpURLConnection.HTTP_BAD_REQUEST)
                    is = conn.getInputStream();
                else
                    is = conn.getErrorStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream os = new ByteArrayOutputStream();

                // Copies up to 4048 bytes per read and holds the whole body in memory before
                // decoding it.
                byte[] buff = new byte[4048];
                int readCount = 0;
                while ((readCount = bis.read(buff)) != -1) {
                    os.write(buff, 0, readCount);
                }

                bis.close();

                result = EncodingUtils.getString(os.toByteArray(), "utf-8");

                if (rcode < HttpURLConnection.HTTP_BAD_REQUEST)
                    return result;
                else
                    return null;

            } catch (Exception e) {
                // Any failure, such as a bad URL or the 10-second connect or read timeout, ends as
                // null and so as result code 4.
                result = null;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Token token = new Token();
            // Non-null only for a status below 400: code 3 with the text shown, otherwise code 4
            // with the text left unchanged.
            if (result != null) {
                token.setResultCode(3);
                setText(result);
            } else {
                token.setResultCode(4);
            }
            if (listener != null) {
                listener.onRecieveToken(token);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

    };

    public interface OnTextViewListener {
        public abstract void onRecieveToken(Token token);
    }

}
