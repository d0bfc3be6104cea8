/*
 * Loads a category's icon for a menu item off the UI thread, trying DrawableFactory first, then a
 * PNG file in the app's private files directory, and finally a download from Firebase Storage.
 * Local hits are returned from doInBackground and applied in onPostExecute. A download instead
 * finishes asynchronously: the bytes are written to the same files-directory PNG, so later loads
 * find them there, and the icon is set through a main-looper Handler.
 */
package com.obvaren.gsa;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvaren.gsa.data.Category;
import com.obvaren.gsa.util.DrawableFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CategoryIconLoader extends AsyncTask<Void, Void, Drawable>
{
	/**
	 * Shared by all instances; posting to the main looper keeps setIcon on the UI thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	private final Context context;
	private final String iconName;
	private final MenuItem menuItem;

	public CategoryIconLoader(Context c, Category cat, MenuItem item)
	{
		context = c;
		iconName = cat.getIcon();
		menuItem = item;
	}

	@Override
	protected Drawable doInBackground(Void... params)
	{
		//Try from app
		Drawable cachedDrawable = DrawableFactory.getInstance(context).getDrawable(iconName);
		if(cachedDrawable == null)
		{
			//Try to load from cache
			cachedDrawable = getIconFromCache(iconName);
			if(cachedDrawable == null)
			{
				//Download the icon from storage
				FirebaseStorage storage = FirebaseStorage.getInstance(FirebaseApp.getInstance());

				final String name = iconName + ".png";

				final StorageReference pathRef = storage.getReferenceFromUrl(
								"gs://YOUR_PROJECT_ID.appspot.com/icons/" + name);

				// getBytes fails the task if the object exceeds 1,000,000 bytes; there is no
				// failure listener, so a failed download leaves the icon unchanged.
				pathRef.getBytes(1000000).addOnSuccessListener(new OnSuccessListener<byte[]>()
				{
					@Override
					public void onSuccess(byte[] bytes)
					{
						//Cache the file
						final Drawable d = saveIconToCache(bytes, iconName);

						//Update on UI
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(d != null)
								{
									applyDrawable(d);
								}
							}
						});
					}
				});
			}
		}
		else
		{
			return cachedDrawable;
		}

		// When a download was started this returns null, so onPostExecute applies nothing and the
		// success callback sets the icon later.
		return cachedDrawable;
	}

	@Override
	protected void onPostExecute(Drawable drawable)
	{
		super.onPostExecute(drawable);

		applyDrawable(drawable);
	}

	private void applyDrawable(Drawable d)
	{
		// Null means no icon was found, leaving the menu item's current icon.
		if(d != null)
		{
			menuItem.setIcon(d);
		}
	}

	//Lookup the cached file
	private Drawable getIconFromCache(String name)
	{
		name = name + ".png";

		FileInputStream fis = null;
		File file = new File(context.getFilesDir(), name);
		Drawable result = null;
		// Checking existence first avoids a FileNotFoundException from openFileInput, which reads
		// the same files directory.
		if(file.exists())
		{
			try
			{
				fis = context.openFileInput(name);
				result = new BitmapDrawable(context.getResources(), fis);

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e){}
				}
			}
		}

		return result;
	}

	//Cache the image on the file system
	private Drawable saveIconToCache(byte[] data, String name)
	{
		FileOutputStream fos = null;
		Drawable result =null;
		try
		{
			// MODE_PRIVATE overwrites any existing file of that name.
			fos = context.openFileOutput(name + ".png", Context.MODE_PRIVATE);
			fos.write(data);

			//Get the filled drawable
			result = new BitmapDrawable(context.getResources(),
							BitmapFactory.decodeByteArray(data, 0, data.length));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e){}
			}
		}

		return result;
	}
}
