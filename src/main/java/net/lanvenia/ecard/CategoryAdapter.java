package net.lanvenia.ecard;

import android.content.Context;

import java.util.ArrayList;

/**
 * One row per e-card category, its name shown in R.id.categoryButton.
 */
public class CategoryAdapter extends CommonListAdapter<String> {

	public CategoryAdapter(Context context, ArrayList<String> categories) {
		super(context, R.layout.category_row, R.id.categoryButton, categories);
	}
}
