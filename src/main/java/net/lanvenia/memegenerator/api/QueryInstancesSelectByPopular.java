/*
 * Fetches a page of the most popular memes from a remote JSON API, optionally limited to one
 * generator and a number of days, and delivers them to a listener. The constructor clamps the page
 * size and stores every query value. The public execute wraps the listener in a Handler, and the
 * private execute assembles the URL and starts an HttpConnection GET whose result comes back to
 * that Handler. A success message holds the body String, which Response.fromJson turns into a list
 * for onComplete; an error message holds an Exception for onError.
 */
package net.lanvenia.memegenerator.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.util.List;

import net.lanvenia.memegenerator.http.HttpConnection;
import net.lanvenia.memegenerator.model.MemeInstance;

public class QueryInstancesSelectByPopular {
  public static final String URL = "http://version1.api.memegenerator.net/Instances_Select_ByPopular";

  String mUrlName = null;
  String mLanguageCode;
  Long mPageIndex, mPageSize, mDays;

  /**
   * Queries the memegenerator.net API for the most popular memes.
   *
   * @param language language to return memes in
   * @param pageIndex index of page to query
   * @param pageSize number of memes to return in query
   * @param urlName url name of meme generator to limit results to. Can be null.
   * @param days optional number of days to filter generator usage by
   */
  public QueryInstancesSelectByPopular(String language, long pageIndex, long pageSize, String urlName, long days) {
    // Anything above 24 is capped, so a request for 30 sends pageSize=24.
    if (pageSize > 24l)
      pageSize = 24l;
    this.mLanguageCode = language;
    this.mPageIndex = pageIndex;
    this.mPageSize = pageSize;
    this.mDays = days;
    this.mUrlName = urlName;
  }

  private List<MemeInstance> parseInstancesFromResponse(String responseString) {
    Response response = Response.fromJson(responseString);
    return response.getResult();
  }

  private void execute(Handler handler) {
    Uri.Builder build = Uri.parse(URL).buildUpon();
    build.appendQueryParameter("pageIndex", mPageIndex.toString());
    build.appendQueryParameter("pageSize", mPageSize.toString());
    // Only a positive day count is sent; 0 means no day window.
    if (mDays > 0l)
      build.appendQueryParameter("days", mDays.toString());
    // Null or empty urlName skips the generator filter instead of sending an empty value.
    if (mUrlName != null && !"".equals(mUrlName))
      build.appendQueryParameter("urlName", mUrlName);
    // languageCode is appended on every request, whatever the other filters are.
    build.appendQueryParameter("languageCode", mLanguageCode);
    Uri uri = build.build();

    HttpConnection conn = new HttpConnection(handler);
    conn.get(uri.toString());
  }

  public void execute(final ResponseListener listener) {
    // The Handler uses the calling thread's Looper, so callbacks come back on the thread that
    // called execute.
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
            List<MemeInstance> memes = parseInstancesFromResponse(responseContent);
            if (listener != null)
              listener.onComplete(memes);
            break;
        }
      }
    };
    execute(handler);
  }

  public static class Response {
    private boolean success;
    private List<MemeInstance> result;

    public boolean isSuccess() {
      return success;
    }

    public void setSuccess(boolean success) {
      this.success = success;
    }

    public List<MemeInstance> getResult() {
      return result;
    }

    public void setResult(List<MemeInstance> result) {
      this.result = result;
    }

    /**
     * Gson maps the reply's success and result fields onto this class by name.
     */
    public static Response fromJson(String str) {
      Gson gson = new Gson();
      return gson.fromJson(str, Response.class);
    }
  }

  public static interface ResponseListener {
    public abstract void onComplete(List<MemeInstance> selectByPopularResponse);

    public abstract void onError(Exception e);

  }
}
