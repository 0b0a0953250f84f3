/*
 * Shows the cards of one category and shares a card's image when its row is tapped. onCreate reads
 * the category extra, filters the card_list resource through CSVHelper and attaches a CardAdapter
 * to the inherited list view. A tap looks up the card's image in the web image cache by URL. It
 * then stores that image through Helper and starts the share intent built by
 * ShareIntentListActivity.
 */
package net.lanvenia.ecard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImage;

import java.io.File;
import java.util.ArrayList;

/**
 * 该Activity被调用的方式是用户点击了具体的某一个Category项目
 *
 */
public class CardListActivity extends CommonListActivity {

	private static final String TAG = CardListActivity.class.getSimpleName();

	private String category = null; 
	private CardAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//获取启动该Activity时Intent传递的参数: category
		Intent intent = getIntent(); 
		if (intent == null) {
			Log.w(TAG, "No intent for category");
		} else {
			category = intent.getStringExtra("category");
		}
		
		// A missing intent or extra becomes an empty category, which matches no line, because
		// CSVHelper's tokenizer never yields an empty first column, so the list stays empty.
		if (category == null) {
			category = "";
		}
		
		//根据传过的Category向获取该目录对应的e-card信息
		ArrayList<Card> ecardList = CSVHelper.getECardFromCsvByCategory(getResources().openRawResource(R.raw.card_list),category);
		mAdapter = new CardAdapter(this, ecardList);
		mListView.setAdapter(mAdapter);
		
		setupClickListener(mListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * 点击后的回调函数
	 */
	public void onListItemClick(ListView list, View view, int position, long id){
		// The tag is the ViewHolder set in CardAdapter.getView, and its eCard is the card
		// currently bound to this row.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		Context context = getApplicationContext();

		String ecardWebUrl = holder.eCard.url;
		String fileName = getResources().getString(R.string.ecard_share_filename);
		
		Log.w(TAG, "Sharing [" + ecardWebUrl + "]");
		
		trackCardClick(ecardWebUrl);

		Bitmap bitmap = WebImage.webImageCache.get(ecardWebUrl);
		// Only a bitmap already present in the cache is shared, and on a miss the tap just logs
		// and starts nothing.
		if (bitmap == null) {
			Log.w(TAG, "bitmap is null!!");
		}else{
			// 将Bitmap保存到媒体库, 失败时写入SD卡文件
			Uri createdFileUri = Helper.saveBitmapToMedia(bitmap, context);
			if (createdFileUri == null) {
				// On the fallback path, the prefix string is appended straight onto the external
				// storage path, so the prefix needs its own leading separator.
				File createdSDCARDFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.saved_image_path_prefix), fileName);
				createdFileUri = Helper.writeBitmapToFile(bitmap, createdSDCARDFile);
			}
						
			Intent shareIntent = ShareIntentListActivity.generateImageShareIntent(this, createdFileUri);
			startActivity(shareIntent);			
		}
		
	}
	
	private void setupClickListener(final ListView list){
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(list, view, position, id);
			}

		});
	}
	
	/**
	 * Checks whether the given file in the app's files directory exists,
	 * retrying up to the given number of attempts.
	 * 
	 * @param fname file name
	 * @param attempts number of attempts
	 * @param delayTime delay between attempts
	 * @return true on success
	 */
	private boolean checkFileExistance(String fname, int attempts, int delayTime) {
		// 检查文件是否存在
		return Helper.checkFileExistance(getApplicationContext().getFileStreamPath(fname), attempts, delayTime);
	}

	private void trackDebugFileExistanceFailure(String fpath) {
		
	}

	private void trackCardClick(String url) {
		
	}
	
	/**
	 * ViewHolder for caching fixed views for list items to avoid recreating them
	 * unnecessarily
	 */
	static public class ViewHolder {
		/**
		 * Set anew on each bind, so a click always reads the card currently shown in the row.
		 */
		public Card eCard;
		public SmartImageView cardImage;
		public TextView descriptionText;
	}
}
