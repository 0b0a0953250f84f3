/*
 * Adapter for MemeGenerator items: each getView inflates a new row, sets the item's toString as
 * its text, and loads the generator's image URL into a SmartImageView with loading and error
 * drawables. Once the load completes, setHasLoaded records the row's position in
 * CommonListAdapter's flags, which ignore positions past their end.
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

import net.lanvenia.memegenerator.model.MemeGenerator;

class MemeGeneratorsListAdapter extends CommonListAdapter<MemeGenerator> {
    int mRowId = -1;
    int mTextId = -1;

    public MemeGeneratorsListAdapter(Context context, int rowId, int textId, ArrayList<MemeGenerator> objects) {
        super(context, rowId, textId, objects);
        mRowId = rowId;
        mTextId = textId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(mRowId, parent, false);
        TextView textView = (TextView) rowView.findViewById(mTextId);
        // Unlike the text view, the image view id is fixed to R.id.generatorPreviewImage, so every
        // row layout used here must contain that id.
        SmartImageView smartImageView = (SmartImageView)rowView.findViewById(R.id.generatorPreviewImage);
        
        textView.setText(getItem(position).toString());

        smartImageView
        .setImageUrl(getItem(position).getImageUrl(), R.drawable.x, // loading image 
        		R.drawable.blur, // error image 
                    new SmartImageTask.OnCompleteListener() {
                        @Override
                        public void onComplete(Bitmap bitmap) {
                            // The final position ties the flag to the row that started the load,
                            // whatever the list shows when it finishes.
                            setHasLoaded(position);
                        }
                    });

        return rowView;
    }
}
