/*
 * Lets the user put top and bottom text on a chosen meme image, create an instance through
 * QueryInstanceCreate, and save it. onCreate reads the generator JSON, image URL and title from
 * intent extras, shows the base image and wires three buttons. Create sends the generator's two
 * ids with both texts. On success, the returned instance's image replaces the preview and the save
 * button, hidden at the start, appears once that image loads. Save appends the instance to stored
 * preferences, records which tab to show on return and finishes. The fields progress and mMeme are
 * shared across these handlers.
 */
package net.lanvenia.memegenerator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import net.lanvenia.ecard.CategoryListActivity;
import net.lanvenia.ecard.R;
import net.lanvenia.memegenerator.api.QueryInstanceCreate;
import net.lanvenia.memegenerator.model.MemeGenerator;
import net.lanvenia.memegenerator.model.MemeInstance;

public class MemeCreateActivity extends Activity {
  SharedPreferences mSharedPrefs;
  private ProgressDialog progress;
  
  SmartImageView mMemeImage = null;
  Button mCreateButton = null;
  Button mSaveButton = null;
  Button mBackButton = null;
  EditText mTopText = null;
  EditText mBottomText = null;

  MemeGenerator mGenerator = null;
  MemeInstance mMeme = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The theme is set before setContentView so the dialog theme applies to the inflated layout.
    setTheme(R.style.Theme_AppCompat_Dialog);
    setContentView(R.layout.create_meme);

    Intent intent = getIntent();

    // Each extra key comes from a string resource, so the caller must use the same resources when
    // filling the intent.
    String memeGeneratorStr = intent.getStringExtra(getString(R.string.extra_key_generator));
    String memeImageUrl = intent.getStringExtra(getString(R.string.extra_image_url));
    String memeTitle = intent.getStringExtra(getString(R.string.extra_display_name));

    setTitle(memeTitle);

    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    // The parsed generator is kept only for its generator and image ids, which the create handler
    // copies.
    mGenerator = MemeGenerator.fromJson(memeGeneratorStr);

    mMemeImage = (SmartImageView)findViewById(R.id.memeImage);
    mCreateButton = (Button)findViewById(R.id.submitButton);
    mTopText = (EditText)findViewById(R.id.topText);
    mBottomText = (EditText)findViewById(R.id.bottomText);
    mSaveButton = (Button)findViewById(R.id.saveButton);
    mBackButton = (Button)findViewById(R.id.backButton);

    mMemeImage.setImageUrl(memeImageUrl,
        new SmartImageTask.OnCompleteListener() {
          @Override
          public void onComplete(Bitmap result) {

          }
        });

    mCreateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each click makes a new dialog that cannot be cancelled, so the user waits until a query
        // callback dismisses it.
        progress = new ProgressDialog(MemeCreateActivity.this);
        progress.setTitle("Processing...");
        progress.setMessage("Please wait.");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        String topStr = mTopText.getText().toString();
        String bottomStr = mBottomText.getText().toString();

        // The request generator carries only the generator and image ids, not the rest of the
        // parsed generator.
        MemeGenerator generator = new MemeGenerator();
        generator.setGeneratorID(mGenerator.getGeneratorID());
        generator.setImageID(mGenerator.getImageID());

        // Until the response arrives, mMeme holds only the two texts.
        mMeme = new MemeInstance();
        mMeme.setText0(topStr);
        mMeme.setText1(bottomStr);

        QueryInstanceCreate query = new QueryInstanceCreate(generator, mMeme);
        query.execute(new QueryInstanceCreate.ResponseListener() {
          @Override
          public void onMemeCreated(MemeInstance meme) {
            // The returned instance replaces the local one, so save stores the instance that has
            // the image URL.
            mMeme = meme;
            mMemeImage.setImageUrl(meme.getInstanceImageUrl(),
                new SmartImageTask.OnCompleteListener() {
                  @Override
                  public void onComplete(Bitmap result) {
                    // The dialog closes and save appears only after the new image finishes
                    // loading.
                    progress.dismiss();
                    mSaveButton.setVisibility(View.VISIBLE);
                  }
                });
          }

          @Override
          public void onError(Exception e) {
            // Without an instance there is nothing to show or save, so the wait ends here.
            progress.dismiss();
            Toast.makeText(getApplicationContext(), R.string.toast_web_fail, Toast.LENGTH_LONG).show();
          }
        });

      }
    });

    mSaveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        progress = new ProgressDialog(MemeCreateActivity.this);
        progress.setTitle("Processing...");
        progress.setMessage("Please wait.");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();

        if(mMeme != null) {
          // The created-memes name is passed as the entry key and the generated-memes name selects
          // the preferences file, matching how saveMeme uses its arguments.
          MemeGeneratorApplication.saveMeme(
              getApplicationContext(),
              mMeme,
              getString(R.string.pref_file_created_memes),
              getString(R.string.pref_key_generated_memes));
          // Store the tab to show on return.
          SharedPreferences.Editor editor = mSharedPrefs.edit();
          // current_tab goes into the default preferences. commit writes it synchronously, so it
          // is stored before finish closes the activity.
          editor.putInt("current_tab", CategoryListActivity.MY_MEMES_ID);
          editor.commit();
          progress.dismiss();
          finish();
        }
      }
    });
    // Save stays hidden until a created instance's image has loaded.
    mSaveButton.setVisibility(View.GONE);

    mBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Back closes the screen without saving anything.
        finish();
      }
    });

  }

}
