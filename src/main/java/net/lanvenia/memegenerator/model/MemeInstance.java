package net.lanvenia.memegenerator.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One meme as the meme API returns it: a generator's image with a top and a bottom text.
 */
public class MemeInstance {

  private long instanceID;
  private long generatorID;
  private String displayName;
  private String text0;
  private String text1;
  private String instanceImageUrl;

  public String getText0() {
    return text0;
  }

  public void setText0(String text0) {
    this.text0 = text0;
  }

  public String getText1() {
    return text1;
  }

  public void setText1(String text1) {
    this.text1 = text1;
  }

  public String getInstanceImageUrl() {
    return instanceImageUrl;
  }

  // Returns a List<MemeInstance> list from a JSON string
  public static List<MemeInstance> fromJsonToList(String str) {
    Gson gson = new Gson();
    Type listType = new TypeToken<List<MemeInstance>>() {}.getType();
    return gson.fromJson(str, listType);
  }

  public static String fromListToJson(List<MemeInstance> memes) {
    return new Gson().toJson(memes);
  }

  // The row text: the meme's top and bottom text
  @Override
  public String toString() {
    return text0 + " / " + text1;
  }
}
