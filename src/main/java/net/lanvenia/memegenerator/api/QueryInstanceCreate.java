/*
 * Asks a remote API to create a meme from a generator template plus two caption texts, and hands
 * the created MemeInstance to a listener. The public execute wraps the listener in a Handler. The
 * private execute then builds the query URL from the generator's IDs and the meme's texts and
 * issues a GET through HttpConnection. On success the reply is parsed by Gson into Response and
 * its result goes to onMemeCreated; on error the Exception is printed and passed to onError.
 */
package net.lanvenia.memegenerator.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import net.lanvenia.memegenerator.http.HttpConnection;
import net.lanvenia.memegenerator.model.MemeGenerator;
import net.lanvenia.memegenerator.model.MemeInstance;

public class QueryInstanceCreate {
  public static final String URL = "http://api.example/memegenerator/Instance_Create";

  private MemeGenerator generator;
  private MemeInstance meme;

  /**
   * Create a meme generator query request
   *
   * @param generator MemeGenerator used as the template for the new meme
   * @param meme MemeInstance to create
   */
  public QueryInstanceCreate(MemeGenerator generator, MemeInstance meme) {
    this.generator = generator;
    this.meme = meme;
  }

  private static MemeInstance parseMemeInstanceFromResponse(String responseString) {
    Gson gson = new Gson();
    Response response = gson.fromJson(responseString, Response.class);
    return response.getResult();
  }

  private void execute(Handler handler) {
    Uri.Builder build = Uri.parse(URL).buildUpon();
    build.appendQueryParameter("generatorID", Long.toString(generator.getGeneratorID()));
    // getImageID derives the ID from the generator's image URL when none was set, so the generator
    // needs either a nonzero imageID or a parseable imageUrl here.
    build.appendQueryParameter("imageID", Long.toString(generator.getImageID()));
    // appendQueryParameter percent-encodes its value, so spaces and punctuation in the captions
    // arrive intact.
    build.appendQueryParameter("text0", meme.getText0());
    build.appendQueryParameter("text1", meme.getText1());
    Uri uri = build.build();

    HttpConnection conn = new HttpConnection(handler);
    conn.get(uri.toString());
  }

  public void execute(final ResponseListener listener) {
    // Bound to the calling thread's Looper, so onMemeCreated and onError run on the thread that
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
            MemeInstance meme = parseMemeInstanceFromResponse(responseContent);
            if (listener != null)
              listener.onMemeCreated(meme);
            break;
        }
      }
    };
    execute(handler);
  }

  public class Response {
    private boolean success;
    private MemeInstance result;

    public boolean isSuccess() {
      return success;
    }

    public void setSuccess(boolean success) {
      this.success = success;
    }

    public MemeInstance getResult() {
      return result;
    }

    public void setResult(MemeInstance result) {
      this.result = result;
    }
  }

  public static interface ResponseListener {
    public abstract void onMemeCreated(MemeInstance meme);

    public abstract void onError(Exception e);
  }
}
