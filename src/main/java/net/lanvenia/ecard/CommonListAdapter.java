package net.lanvenia.ecard;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * ArrayAdapter that keeps a parallel int flag per item, 1 when that row's image has loaded and 0
 * otherwise.
 */
class CommonListAdapter<T> extends ArrayAdapter<T> {
	private static final String TAG = CommonListAdapter.class.getSimpleName(); 

	/**
	 * Null after clear() until the next add or notifyDataSetChanged reallocates it.
	 */
	private int [] mHasLoaded = null;

	CommonListAdapter(final Context context, final int resource,
			final int textViewResourceId, final ArrayList<T> objects) {
		super(context, resource, textViewResourceId, objects);

		// Ensure there is a flag for each object in objects
		resizeArrayTo(objects.size());

		Log.d(TAG, "CommonListAdapter() constructed " + this);
	}

	/**
	 * Fails while the flags are null after clear().
	 */
	public void resetHasLoadedStates() {
		Arrays.fill(mHasLoaded, 0);
	}

	@Override
	public void add(final T object) {
		growArraySizeByOne();
		super.add(object);
	}

	@Override
	public void clear() {
		super.clear();
		mHasLoaded = null; // give up the elements
	}

	/**
	 * Items go through super.add, so flags are resized by notifyDataSetChanged rather than once
	 * per item.
	 */
	@Override
	public void addAll(Collection<? extends T> collection) {
		for(T t : collection) {
			super.add(t);
		}
	}

	@Override
	public void addAll(T... items) {
		for(T t : items) {
			super.add(t);
		}
	}

	public ArrayList<T> getAllData() {
		final ArrayList<T> results = new ArrayList<T>();
		results.ensureCapacity(getCount());
		for(int i = 0; i < getCount(); i++) {
			results.add(this.<T>getItem(i));
		}
		return results;
	}

	@Override
	public void notifyDataSetChanged() {
		// the data set has changed, it's necessary to change the array size as well.
		resizeArrayTo(getCount());

		super.notifyDataSetChanged();
	}

	/**
	 * A row image can finish after its row left the list (clear or remove), when the flags are
	 * null or shorter than index; there is no flag to set then.
	 */
	public void setHasLoaded(int index) {
		if (mHasLoaded == null || index >= mHasLoaded.length) return;
		mHasLoaded[index] = 1;
		Log.d(TAG, "loaded image index [" + index + "] " + this);
	}

	public boolean checkHasLoaded(int index) throws ArrayIndexOutOfBoundsException {
		boolean hasLoaded = true;

		if (mHasLoaded[index] == 1) {
			Log.d(TAG, "\tchecked if image " + index + " loaded, it did " + this);
		} else {
			Log.d(TAG, "\tchecked if image " + index + " loaded, it did NOT " + this);
			hasLoaded = false;
		}

		return hasLoaded;
	}

	/**
	 * New slots start at 0. Shrinking keeps the leading flags, so going from 5 to 3 keeps flags 0
	 * to 2.
	 */
	private void resizeArrayTo(int newSize) {
		synchronized(this) {
			int [] newHasLoaded = new int[newSize];
			Arrays.fill(newHasLoaded, 0);

			if (mHasLoaded != null) {
				int sizeToCopy;
				// copy no more than fits in the new array
				sizeToCopy = mHasLoaded.length < newHasLoaded.length 
						? mHasLoaded.length : newHasLoaded.length;
				System.arraycopy(mHasLoaded, 0, newHasLoaded, 0, sizeToCopy);
			}

			mHasLoaded = newHasLoaded;
		}

		Log.d(TAG, "mHasLoaded allocated size of [" + mHasLoaded.length + "]");
	}

	private void growArraySizeByOne() {
		// the flags are dropped by clear()
		final int newSize = (mHasLoaded == null ? 0 : mHasLoaded.length) + 1;

		resizeArrayTo(newSize);
	}

}
