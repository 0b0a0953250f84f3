package net.lanvenia.memegenerator.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP GET off the main thread and hands the outcome to the handler: DID_SUCCEED with the
 * body as a String, or DID_ERROR with the Exception (the codes the api queries read).
 */
public class HttpConnection {
  public static final int DID_ERROR = 1;
  public static final int DID_SUCCEED = 2;
  private static final int TIMEOUT_MS = 15000;

  private final Handler handler;

  public HttpConnection(Handler handler) {
    this.handler = handler;
  }

  public void get(final String url) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          handler.sendMessage(handler.obtainMessage(DID_SUCCEED, read(url)));
        } catch (Exception e) {
          handler.sendMessage(handler.obtainMessage(DID_ERROR, e));
        }
      }
    }).start();
  }

  private static String read(String url) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; ) {
        body.write(buffer, 0, n);
      }
      return body.toString("UTF-8");
    } finally {
      connection.disconnect();
    }
  }
}
