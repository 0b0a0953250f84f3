/*
 * Parses the bundled CSV resources line by line with a simple split: all double quotes are
 * stripped first, then StringTokenizer splits on commas. StringTokenizer drops empty fields and
 * the quotes are already gone, so an empty column shifts later columns left and a comma inside a
 * quoted field starts a new column. Both methods log and swallow any exception and return what
 * they collected so far.
 */
package net.lanvenia.ecard;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 封装一些API，用于处理category_list.csv以及card_list.csv
 *
 */
public class CSVHelper {
	private final static String TAG = CSVHelper.class.getSimpleName();

	/**
	 * 分析category_list.csv文件, 获取一个字符串数组
	 * @param is: 输入流,从硬编码的文件获取
	 * @return: 返回的一个字符串引用类型的数组
	 */
	static ArrayList<String> getCategoriesFromCsv(InputStream is) {
		ArrayList<String> results = new ArrayList<String>();

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String strLine;
			int tokenNumber = 0;
			//Read File Line By Line
			while ((strLine = br.readLine()) != null) {
				strLine = strLine.replace("\"", "");
				StringTokenizer st = new StringTokenizer(strLine, ",");

				while (st.hasMoreTokens()) {
					tokenNumber++;
					String token = st.nextToken();

					// Only the first column of each line is kept, in file order and with
					// duplicates, and a blank line has no tokens and adds nothing.
					if(tokenNumber == 1) {
						results.add(token);
					}

				}
				tokenNumber = 0;
			}
			br.close();

		} catch (Exception e) {//Catch exception if any
			Log.i(TAG, "Exception while reading csv file: " + e);
		}
		return results;
	}

	/**
	 * 生成查询的结果, 该功能类似于SQL语句:
	 * Select * from table where category = 'xxxxxx'
	 * @param is: card_list.csv的输入流
	 * @param category: 要查询的目录
	 * @return: 属于该目录的e-card列表
	 */
	public static ArrayList<Card> getECardFromCsvByCategory(InputStream is, String category) {
		ArrayList<Card> results = new ArrayList<Card>();

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String strLine;
			int tokenNumber = 0;
			//Read File Line By Line
			while ((strLine = br.readLine()) != null) {
				strLine = strLine.replace("\"", "");
				StringTokenizer st = new StringTokenizer(strLine, ",");
				Card card = new Card();
				int flag_valid = 0;					
				
				
				while (st.hasMoreTokens()) {
					tokenNumber++;
					String token = st.nextToken();

					if(tokenNumber == 1) {
						// This is an exact, case-sensitive match: for category Birthday, the line
						// "Birthday","a.jpg","Hi" yields a Card with url a.jpg and description Hi.
						if(token.compareTo(category) == 0) {
							flag_valid = 1;
						}
					}
					
					if(tokenNumber == 2) {
						card.url = token;

					}
					
					if(tokenNumber == 3) {
						card.description = token;
					}						
				}
				// Fields missing from a short line keep Card's empty-string defaults, and columns
				// past the third are ignored.
				if(flag_valid == 1) {
					results.add(card);
				}
				tokenNumber = 0;
			}
			br.close();

		} catch (Exception e) {//Catch exception if any
			Log.i(TAG, "Exception while reading csv file: " + e);
		}
		return results;
	}
}
