/*
 * Binds Card items to card_row views: each row shows the card's description in a font loaded from
 * the assets and loads its image from the card URL. Rows are recycled through a
 * CardListActivity.ViewHolder kept as the view tag, and click handling later reads that holder
 * back.
 */
package net.lanvenia.ecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class CardAdapter extends CommonListAdapter<Card> {

	private static final String TAG = CardAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private Typeface mFont;

	public CardAdapter(Context context, ArrayList<Card> newData) {
		super(context, 0, 0, newData);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The font is loaded once per adapter rather than once per row.
		mFont = Typeface.createFromAsset(context.getAssets(), "gothic_i.ttf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		CardListActivity.ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.card_row, null);
			holder = new CardListActivity.ViewHolder();
			holder.cardImage = (SmartImageView) convertView
					.findViewById(R.id.cardImage);
			holder.descriptionText = (TextView) convertView
					.findViewById(R.id.descriptionText);

			holder.cardImage.setTag(holder);
			convertView.setTag(holder);
		} else {
			holder = (CardListActivity.ViewHolder) convertView.getTag();
		}
	
		Card card = getItem(position);
		
		// 去掉描述中的反斜杠
		String description = card.description;
		// Every backslash is removed, so It\'s is shown as It's.
		description = description.replace("\\","");
		
		// This is reset on every bind so that a recycled row's holder points at the card the row
		// now shows.
		holder.eCard = card;
		holder.descriptionText.setText(description);//绑定字符串
		holder.descriptionText.setTypeface(mFont);
		holder.cardImage.setImageUrl(card.url, R.drawable.x, R.drawable.blur, new SmartImageTask.OnCompleteListener() {

			@Override
			public void onComplete(Bitmap bitmap) {
				// position is captured when the row is bound, so if the row is recycled before the
				// load ends, the original position is still the one reported.
				setHasLoaded(position);
			}
		});

		return convertView;
	}
	
	
	


}
