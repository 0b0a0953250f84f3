/*
 * Plain holder for one card row, an image URL and description text.
 */
package net.lanvenia.ecard;

public class Card {
	/**
	 * 图片地址
	 */
  public String url = "";
  /**
   * 描述信息
   */
  public String description = "";
}
