/*
 * Builds each row of a list of meme instances by inflating a fresh row layout, putting the item's
 * text in it and loading the item's image from its URL into the preview view. When an image load
 * completes, the row's position is passed to setHasLoaded from the base adapter.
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

class MemeInstancesListAdapter extends CommonListAdapter<MemeInstance> {

  /**
   * Layout and text view ids are kept because getView inflates and looks up views itself instead
   * of relying on the base adapter.
   */
  int mRowId = -1;
  int mTextId = -1;

  public MemeInstancesListAdapter(Context context, int rowId, int textId, ArrayList<MemeInstance> objects) {
    super(context, rowId, textId, objects);
    mRowId = rowId;
    mTextId = textId;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // No row is reused from convertView: every call inflates a new row, and attachToRoot is false
    // so the list view adds the row itself.
    View rowView = inflater.inflate(mRowId, parent, false);
    TextView textView = (TextView) rowView.findViewById(mTextId);
    SmartImageView imageView = (SmartImageView) rowView.findViewById(R.id.generatorPreviewImage);

    textView.setText(getItem(position).toString());
    
    imageView.setImageUrl(getItem(position).getInstanceImageUrl(),
        R.drawable.x,
        R.drawable.blur,
        new SmartImageTask.OnCompleteListener() {
          @Override
          public void onComplete(Bitmap result) {
            // position is final, so the callback reports the row it was created for even when the
            // image arrives after scrolling.
            setHasLoaded(position);
          }
        });
    
    return rowView;
  }

}
