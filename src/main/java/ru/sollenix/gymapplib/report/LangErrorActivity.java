/*
 * Displays a screenshot passed in as JPEG bytes under "screenshot", together with a comment box.
 * On send, it writes the bytes to the cache folder and opens a share chooser, with the comment as
 * text and the picture as a content URI.
 */
package ru.sollenix.gymapplib.report;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.utils.Log;

/**
 * Shows the screenshot from the "screenshot" extra (JPEG bytes) with a comment field; Send shares
 * the comment and the picture.
 */
public class LangErrorActivity extends AppCompatActivity {
	private static final String TAG = "LangErrorActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lang_error);
		final byte[] screenshot = getIntent().getByteArrayExtra("screenshot");
		((ImageView) findViewById(R.id.lang_error_screenshot))
				.setImageBitmap(BitmapFactory.decodeByteArray(screenshot, 0, screenshot.length));
		final EditText comment = (EditText) findViewById(R.id.lang_error_comment);
		findViewById(R.id.lang_error_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The picture is shared from the cache folder through the FileProvider.
					File file = new File(getCacheDir(), "screenshot.jpg");
					// The file name is fixed, so each send overwrites the previous screenshot
					// file.
					FileOutputStream out = new FileOutputStream(file);
					out.write(screenshot);
					out.close();
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_TEXT, comment.getText().toString());
					// The authority string must match the one the FileProvider is declared with in
					// the manifest, or getUriForFile throws IllegalArgumentException.
					intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LangErrorActivity.this,
							"ru.sollenix.gymapplib.fileprovider", file));
					// Lets the app picked in the chooser read the content URI without holding
					// storage permission.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(intent, getString(R.string.lang_error_send)));
				} catch (IOException e) {
					// When writing fails, the error is only logged and nothing is shared.
					Log.e(TAG, "screenshot not saved", e);
				}
			}
		});
	}
}
