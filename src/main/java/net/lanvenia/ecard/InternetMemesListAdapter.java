/*
 * Adapter that shows MemeInstance items in a list: getView inflates a fresh row from the row
 * layout on each call, fills its text view with the item's toString, and starts an asynchronous
 * SmartImageView load of the instance image URL with loading and error drawables. When the load
 * completes, the callback marks that row's position in the load flags kept by CommonListAdapter.
 */
package net.lanvenia.ecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import net.lanvenia.memegenerator.model.MemeInstance;

public class InternetMemesListAdapter extends CommonListAdapter<MemeInstance> {
	int mRowId = -1;
	int mTextId = -1;
	int mImageId = -1;

	public InternetMemesListAdapter(Context context, int rowId, int textId, int imageId,
			ArrayList<MemeInstance> objects) {
		super(context, rowId, textId, objects);
		mRowId = rowId;
		mTextId = textId;
		mImageId = imageId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused; each call inflates a new row.
		View rowView = inflater.inflate(mRowId, parent, false);
		TextView textView = (TextView) rowView.findViewById(mTextId);
		SmartImageView imageView = (SmartImageView) rowView.findViewById(mImageId);

		MemeInstance meme = getItem(position);
		String instanceImageUrl = meme.getInstanceImageUrl();

		textView.setText(meme.toString());
		imageView.setImageUrl(instanceImageUrl, 
				R.drawable.x, // loading image 
				R.drawable.blur, // error image 
				new SmartImageTask.OnCompleteListener() {
			@Override
			public void onComplete(Bitmap bitmap) {
				// position is final, so the callback marks the row it was created for even when
				// the load finishes later.
				setHasLoaded(position);
			}
		});

		return rowView;
	}
}
