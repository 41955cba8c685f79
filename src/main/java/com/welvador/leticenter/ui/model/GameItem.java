/*
 * Holds a game's listing data in public fields and loads its image lazily. getSavedGameImage tries
 * a file recorded under the image URL, and getGameImage falls back to a download that it saves and
 * records. The URL carries a size suffix built from the issue thumbnail dimensions, so it is both
 * the download address and the image-table key.
 */
package com.welvador.leticenter.ui.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.dao.impl.ImageDAOImpl;
import com.welvador.leticenter.persist.models.ImageDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.util.Logger;

import java.util.List;

/**
 * Container class for game item.
 */
public class GameItem
{
	public int id;
	public String gameTitle;
	public String gameDescription;
	public Bitmap gameImage;
	public String gameImageUrl;
	public String gameLink;
	public String gameAppId;

	private static final String mImageDimensionParams;

	static
	{
		// Keeps the text before the first '.' or, failing that, the first 'd', so "96.0dip" and
		// "96dp" both parse to 96.
		String widthS = Application.getInstance().getAppContext().getString(R.dimen.issue_thumb_width);
		int index = widthS.indexOf('.');
		if (index == -1)
			index = widthS.indexOf('d');
		int width = Integer.parseInt(widthS.substring(0, index));

		String heightS = Application.getInstance().getAppContext().getString(R.dimen.issue_thumb_height);
		index = heightS.indexOf('.');
		if (index == -1)
			index = heightS.indexOf('d');
		int height = Integer.parseInt(heightS.substring(0, index));

		mImageDimensionParams = "&sw=" + (int)Application.getInstance().dpToPx(width) + 
				"&sl=" + (int)Application.getInstance().dpToPx(height);
	}

	public GameItem(int id, String gameTitle, String gameDescription, String gameImageUrl,
			String gameLink, String gameAppId)
	{
		super();
		this.id = id;
		this.gameTitle = gameTitle;
		this.gameDescription = gameDescription;
		// No image is passed in, so gameImage starts null and the first getGameImage call goes to
		// disk or to the network.
		this.gameImageUrl = gameImageUrl + mImageDimensionParams;
		this.gameLink = gameLink;
		this.gameAppId = gameAppId;
	}

	public boolean isCoverImageEmpty()
	{
		return gameImage == null;
	}

	public Bitmap getSavedGameImage()
	{
		if (isCoverImageEmpty())
		{
			List<ModelDM> storedImages;

			ImageDAOImpl imageDAO = new ImageDAOImpl();
			// The first record matching the suffixed URL is decoded from the game directory; if
			// decoding fails, gameImage stays null.
			storedImages = imageDAO.readField("imageUrl", this.gameImageUrl);
			if (!storedImages.isEmpty())
			{
				ImageDM imageDM = (ImageDM) storedImages.get(0);
				gameImage = BitmapFactory.decodeFile(Filesystem.getFileHandle(imageDM.imagePath, Filesystem.Directory.GAME_DIR).getPath());
			}
		}

		return gameImage;
	}

	public Bitmap getGameImage()
	{
		if (getSavedGameImage() == null)
		{
			Logger.logToConsole("Fetching game cover image " + gameImageUrl);

			byte[] imageBytes = NRequest.fetchImage(gameImageUrl, 0);
			if (imageBytes != null)
			{
				// Game id 9 gives "9.jpg". The record is created only when the write succeeds, but
				// the bytes are decoded either way.
				String imageName = id + ".jpg";
				
				if (Filesystem.writeToFile(Filesystem.getFileHandle(imageName, Filesystem.Directory.GAME_DIR), imageBytes))
				{
					ImageDM imageDM = new ImageDM();

					imageDM.imagePath = imageName;
					imageDM.imageSize = imageBytes.length;
					imageDM.imageUrl = gameImageUrl;
					imageDM.imageType = ImageDM.IMAGE_TYPE_GAME;

					ImageDAOImpl imageDAO = new ImageDAOImpl();
					imageDAO.create(imageDM);
				}

				gameImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			}
		}
		return gameImage;
	}
}
