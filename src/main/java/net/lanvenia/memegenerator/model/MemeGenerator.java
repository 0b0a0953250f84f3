/*
 * Holds one meme generator's data, read from and written to JSON with Gson, with a getter and
 * setter per field. Gson fills the private fields by name. toJson and the static parsers convert
 * single objects or lists, and toString returns the display name, so the object renders as that
 * name wherever toString is used.
 */
package net.lanvenia.memegenerator.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MemeGenerator {

  private long generatorID;
  private String displayName;
  private String urlName;
  private long totalVotesScore;
  private String imageUrl;
  /**
   * Zero marks the ID as unset, which makes getImageID fall back to parsing imageUrl.
   */
  private long imageID = 0l;
  private long instanceCount;
  private long ranking;

  // Unless set directly, the imageID is derived from the file name in the imageUrl.
  public long getImageID() {
    if (imageID == 0) {
      // For an imageUrl ending in /400x/12345.jpg, startIndex is just past the last slash and
      // endIndex is the last dot, so "12345" is parsed as 12345; a non-numeric name there makes
      // Long.parseLong throw NumberFormatException.
      int startIndex = imageUrl.lastIndexOf('/') + 1;
      int endIndex = imageUrl.lastIndexOf('.');
      return Long.parseLong(imageUrl.substring(startIndex, endIndex), 10);
    }
    return imageID;
  }

  public void setImageID(long imageID) {
    this.imageID = imageID;
  }

  public long getGeneratorID() {
    return generatorID;
  }

  public void setGeneratorID(long generatorID) {
    this.generatorID = generatorID;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getUrlName() {
    return urlName;
  }

  public void setUrlName(String urlName) {
    this.urlName = urlName;
  }

  public long getTotalVotesScore() {
    return totalVotesScore;
  }

  public void setTotalVotesScore(long totalVotesScore) {
    this.totalVotesScore = totalVotesScore;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public long getInstanceCount() {
    return instanceCount;
  }

  public void setInstanceCount(long instanceCount) {
    this.instanceCount = instanceCount;
  }

  public long getRanking() {
    return ranking;
  }

  public void setRanking(long ranking) {
    this.ranking = ranking;
  }

  public String toJson() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }

  // Returns a MemeGenerator object from a JSON string
  public static MemeGenerator fromJson(String str) {
    Gson gson = new Gson();
    return gson.fromJson(str, MemeGenerator.class);
  }

  // Returns a List<MemeGenerator> list from a JSON string
  public static List<MemeGenerator> fromJsonToList(String str) {
    Gson gson = new Gson();
    // The anonymous TypeToken subclass keeps the List element type, which Gson needs to build
    // MemeGenerator elements rather than generic maps.
    Type listType = new TypeToken<List<MemeGenerator>>() {}.getType();
    return gson.fromJson(str, listType);
  }

  @Override
  public String toString() {
    return displayName;
  }

}
