/*
 * Fetches a page of popular meme generators from a remote JSON API and hands the parsed list to a
 * listener. The constructor stores the paging and day-filter values. The public execute wraps the
 * listener in a Handler, and the private execute builds the query URL and starts an HttpConnection
 * GET that reports back to that Handler. On success the body String is parsed with Gson into
 * Response and its result list goes to onComplete; on failure the Exception is printed and passed
 * to onError.
 */
package net.lanvenia.memegenerator.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.util.List;

import net.lanvenia.memegenerator.http.HttpConnection;
import net.lanvenia.memegenerator.model.MemeGenerator;

public class QueryGeneratorsSelectByPopular {
  public static final String URL = "http://version1.api.memegenerator.net/Generators_Select_ByPopular";

  Long pageIndex, pageSize, days;

  /**
   * Queries the memegenerator.net API for the popular generators.
   *
   * @param pageIndex index of page to query
   * @param pageSize number of generators to return in query
   * @param days optional number of days to filter generator usage by
   */
  public QueryGeneratorsSelectByPopular(long pageIndex, long pageSize, long days) {
    // Page sizes above 24 are lowered to 24, so asking for 50 sends pageSize=24; smaller values,
    // including zero or negatives, pass through unchanged.
    if (pageSize > 24l)
      pageSize = 24l;
    this.pageIndex = pageIndex;
    this.pageSize = pageSize;
    this.days = days;
  }

  private List<MemeGenerator> parseGeneratorsFromResponse(String responseString) {
    Gson gson = new Gson();
    Response response = gson.fromJson(responseString, Response.class);
    return response.getResult();
  }

  private void execute(Handler handler) {
    Uri.Builder build = Uri.parse(URL).buildUpon();
    build.appendQueryParameter("pageIndex", pageIndex.toString());
    build.appendQueryParameter("pageSize", pageSize.toString());
    // days is sent only when positive, so passing 0 leaves the query without a day filter.
    if (days > 0l)
      build.appendQueryParameter("days", days.toString());
    Uri uri = build.build();

    HttpConnection conn = new HttpConnection(handler);
    conn.get(uri.toString());
  }

  public void execute(final ResponseListener listener) {
    // The no-argument Handler binds to the calling thread's Looper, so listener callbacks run on
    // the thread that called execute, not on the thread doing the request.
    Handler handler = new Handler() {
      public void handleMessage(Message m) {
        switch (m.what) {
          case HttpConnection.DID_ERROR:
            Exception e = (Exception) m.obj;
            e.printStackTrace();
            if (listener != null)
              listener.onError(e);
            break;
          case HttpConnection.DID_SUCCEED:
            String responseContent = (String) m.obj;
            List<MemeGenerator> generators = parseGeneratorsFromResponse(responseContent);
            if (listener != null)
              listener.onComplete(generators);
            break;
        }
      }
    };
    execute(handler);
  }

  /**
   * Mirrors the JSON envelope of the reply; Gson fills success and result by matching field names.
   */
  public class Response {
    private boolean success;
    private List<MemeGenerator> result;

    public boolean isSuccess() {
      return success;
    }

    public void setSuccess(boolean success) {
      this.success = success;
    }

    public List<MemeGenerator> getResult() {
      return result;
    }

    public void setResult(List<MemeGenerator> result) {
      this.result = result;
    }
  }

  public static interface ResponseListener {
    public abstract void onComplete(List<MemeGenerator> generators);
    public abstract void onError(Exception e);
  }
}
