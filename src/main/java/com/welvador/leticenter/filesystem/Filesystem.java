package com.welvador.leticenter.filesystem;

import android.os.Environment;
import android.util.Log;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.util.ErrorHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles all file operations
 */
public class Filesystem {
	
	// ---------------- File Paths ----------------	
	private static final String 
	
		COMIC_READER_DIR  			 	= "ComicReader",
		COMIC_DIR 						= "Comic",
		COMIC_SOUNDS_DIR 				= "ComicSounds",
		GAME_DIR 						= "Game",
		
		COMIC_DIALOG_HEAD_DIR 			= "ComicDialogHeads",
		COMIC_THUMBNAILS_DIR 			= "ComicThumbnails",

		COMIC_ISSUES_DIR    			= "ComicIssues",
		COMIC_ISSUE_THUMBNAILS_DIR  	= "ComicIssueThumbnails",
		COMIC_PAGES_DIR 				= "ComicPages",
		COMIC_PAGE_THUMBNAILS_DIR 		= "ComicPageThumbnails",
		COMIC_PANELS_DIR 				= "ComicPanels";


	private static final String TAG = Filesystem.class.getName();

	// ---------------- File Handling ---------------- 
	
	private static File 
	
		_comicReaderDir, 
		_comicDir, 
		_comicSoundsDir,
		_gameDir,
		
		_comicDialogHeadDir, 
		_comicThumbnailsDir, 

		_comicIssuesDir, 
		_comicIssueThumbnailsDir,
		_comicPagesDir, 
		_comicPageThumbnailsDir,
		_comicPanelDir;

	/**
	 * Null until initializeFilesystem() runs. createIfNotExist() dereferences it, while
	 * writeToFile() and deleteFile() just return false.
	 */
	private static Mode mode;
	// ---------------- Flags ----------------
	private static boolean _externalStorageAvailable;
	private static boolean _externalStorageWriteable;
	
	// ---------------- Enumerations ----------------
	/** Specifies the mode the filesystem is currently in */
	public enum Mode {
		READ_ONLY,
		READ_AND_WRITE,
		REMOVED
	}

	/** Describes the directories that can be handled by the filesystem */
	public enum Directory {
		COMIC_READER_DIR,
		GAME_DIR,
		COMIC_DIR,
		COMIC_SOUNDS_DIR,
		COMIC_THUMBNAILS_DIR,
		COMIC_DIALOG_HEAD_DIR,
		COMIC_ISSUES_DIR,
		COMIC_ISSUE_THUMBNAILS_DIR, 
		COMIC_PAGES_DIR,
		COMIC_PAGE_THUMBNAILS_DIR,
		COMIC_PANELS_DIR
	};
	
	
	// ----------------------------------
	// ---------------- File/Directory Handling ----------------
	// ----------------------------------

	/** Creates the external storage directories */
	private static void createComicReaderDirectory () {
		
		File rootDir = Application.getInstance().getAppContext().getExternalFilesDir(null);
	
		// mkdir() creates only one level, so each parent must be made before its children. A false
		// return (already present) is ignored.
		_comicReaderDir = new File(rootDir, COMIC_READER_DIR);
		_comicReaderDir.mkdir();
		
		_comicDir = new File(_comicReaderDir, COMIC_DIR);
		_comicDir.mkdir();
		
		_comicSoundsDir = new File(_comicReaderDir, COMIC_SOUNDS_DIR);
		_comicSoundsDir.mkdir();
		
		_gameDir = new File(_comicReaderDir, GAME_DIR);
		_gameDir.mkdir();
		
		_comicThumbnailsDir = new File(_comicDir, COMIC_THUMBNAILS_DIR);
		_comicThumbnailsDir.mkdir();
		
		_comicDialogHeadDir = new File(_comicDir, COMIC_DIALOG_HEAD_DIR);
		_comicDialogHeadDir.mkdir();
		
		_comicIssuesDir = new File (_comicDir, COMIC_ISSUES_DIR);
		_comicIssuesDir.mkdir();
		
		_comicIssueThumbnailsDir = new File (_comicIssuesDir, COMIC_ISSUE_THUMBNAILS_DIR);
		_comicIssueThumbnailsDir.mkdir();
		
		_comicPagesDir = new File(_comicIssuesDir, COMIC_PAGES_DIR);
		_comicPagesDir.mkdir();
		
		_comicPageThumbnailsDir = new File(_comicPagesDir, COMIC_PAGE_THUMBNAILS_DIR);
		_comicPageThumbnailsDir.mkdir();
				
		_comicPanelDir = new File(_comicPagesDir, COMIC_PANELS_DIR);
		_comicPanelDir.mkdir();
		
		Log.w("INFO","File system successfully created");
	}
	
	/**
	 * Rebuilds the same handles as createComicReaderDirectory(). Missing folders are added only in
	 * READ_AND_WRITE mode, so in READ_ONLY mode a handle may point to a folder that doesn't exist.
	 */
	private static void fetchComicReaderDirectory () {
		
		File rootDir = Application.getInstance().getAppContext().getExternalFilesDir(null);
	
		_comicReaderDir = new File(rootDir, COMIC_READER_DIR);
		_comicDir = new File(_comicReaderDir, COMIC_DIR);
		_comicSoundsDir = new File(_comicReaderDir, COMIC_SOUNDS_DIR);
		_gameDir = new File(_comicReaderDir, GAME_DIR);
		_comicDialogHeadDir = new File(_comicDir, COMIC_DIALOG_HEAD_DIR);
		_comicThumbnailsDir = new File(_comicDir, COMIC_THUMBNAILS_DIR);

		_comicIssuesDir = new File (_comicDir, COMIC_ISSUES_DIR);
		_comicIssueThumbnailsDir = new File (_comicIssuesDir, COMIC_ISSUE_THUMBNAILS_DIR);
		_comicPagesDir = new File(_comicIssuesDir, COMIC_PAGES_DIR);
		_comicPageThumbnailsDir = new File(_comicPagesDir, COMIC_PAGE_THUMBNAILS_DIR);
		_comicPanelDir = new File(_comicPagesDir, COMIC_PANELS_DIR);
		
		// Parent-first order again, because mkdir() doesn't create intermediate folders.
		createIfNotExist (_comicReaderDir);
		createIfNotExist (_comicDir);
		createIfNotExist (_comicSoundsDir);
		createIfNotExist (_gameDir);
		createIfNotExist (_comicDialogHeadDir);
		createIfNotExist (_comicThumbnailsDir);
		createIfNotExist (_comicIssuesDir);
		createIfNotExist (_comicIssueThumbnailsDir);
		createIfNotExist (_comicPagesDir);
		createIfNotExist (_comicPageThumbnailsDir);
		createIfNotExist (_comicPanelDir);
		
		Log.w("INFO","File system successfully fetched");
	}
	
	
	private static void createIfNotExist (File dir) {
		// Requires mode to be set. Nothing is created unless storage is writable.
		if (!dir.exists() && mode.equals(Mode.READ_AND_WRITE)) {
			dir.mkdir();
		}
	}
	
	
	/**
	 * Returns a file based on the parameters passed in.
	 * Returns null if the directory is not recognized.
	 * @param relativeFilePath : Name of the file to access
	 * @param dir : Enumerated <code>DIRECTORY</code> of the file
	 * @return File :The file specified
	 */
	public static File getFileHandle (String relativeFilePath, Directory dir) {
					
	    // Every Directory value has a branch below, so the result is null only for an unmatched
	    // value.
	    File file = null;
	  	
	    if (dir.equals(Directory.COMIC_READER_DIR)) {
			file = new File (_comicReaderDir, relativeFilePath);
		}
	    else if (dir.equals(Directory.COMIC_DIR)) {
			file = new File (_comicDir, relativeFilePath);
		}
	    else if (dir.equals(Directory.COMIC_SOUNDS_DIR)) {
			file = new File (_comicSoundsDir, relativeFilePath);
		}
	    else if (dir.equals(Directory.COMIC_DIALOG_HEAD_DIR)) {
	    	file = new File (_comicDialogHeadDir, relativeFilePath);
	    }
	    else if (dir.equals(Directory.COMIC_THUMBNAILS_DIR)) {
	    	file = new File (_comicThumbnailsDir, relativeFilePath);
	    }
	    else if (dir.equals(Directory.COMIC_ISSUES_DIR)) {
			file = new File (_comicIssuesDir, relativeFilePath);
		}
	    else if (dir.equals(Directory.COMIC_ISSUE_THUMBNAILS_DIR)) {
	    	file = new File (_comicIssueThumbnailsDir, relativeFilePath);
	    }
	    else if (dir.equals(Directory.COMIC_PAGES_DIR)) {
	    	file = new File (_comicPagesDir, relativeFilePath);
	    }
	    else if (dir.equals(Directory.COMIC_PAGE_THUMBNAILS_DIR)) {
	    	file = new File (_comicPageThumbnailsDir, relativeFilePath);
	    }
	    else if (dir.equals(Directory.COMIC_PANELS_DIR)) {
			file = new File (_comicPanelDir, relativeFilePath);
		}
	    else if (dir.equals(Directory.GAME_DIR)) {
	    	file = new File(_gameDir, relativeFilePath);
	    }

	    if (file != null)
			Log.w("INFO","form handle = " + file.getAbsolutePath());
	   
	    return file;
	}

	
	// ----------------------------------
	// ---------------- External Storage Assessment ----------------
	// ----------------------------------
	
	private static Mode assessExternalStorage () {
		// MEDIA_MOUNTED maps to READ_AND_WRITE, MEDIA_MOUNTED_READ_ONLY to READ_ONLY, and every
		// other state to REMOVED. The three branches cover all flag combinations, so the result is
		// never null.
		String state;
		Mode mode = null;
		state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    _externalStorageWriteable = true;
		    _externalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			_externalStorageWriteable = false;
		    _externalStorageAvailable = true;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
			_externalStorageWriteable = false;
		    _externalStorageAvailable = false;
		}
	
		if(_externalStorageAvailable && _externalStorageWriteable) {
			mode = Mode.READ_AND_WRITE;
		}
		else if (_externalStorageAvailable && !_externalStorageWriteable) {
			mode = Mode.READ_ONLY;
		}
		else if (!_externalStorageAvailable) {
			mode = Mode.REMOVED;
		}
		return mode;
	}

	/**
	 * Determines if the app directory folder exists.
	 * @return boolean : <code>true:</code> if it exists
	 * 					 <code>false:</code> if not
	 */
	private static boolean appDirExists () {
		File rootDir = Application.getInstance().getAppContext().getExternalFilesDir(null);
		// Side effect: this also sets _comicReaderDir.
		_comicReaderDir = new File(rootDir, COMIC_READER_DIR);
		return  _comicReaderDir.exists();
	}

	
	// ----------------------------------
	// ---------------- Initialization --------------- 
	// ----------------------------------
	/**
	 * Sets up the app directories according to the current external storage state.
	 */
	public static void initializeFilesystem () {
		// Mode must be assessed first, because fetchComicReaderDirectory() and createIfNotExist()
		// read it. With an existing root and REMOVED storage, or no root and READ_ONLY storage, no
		// handles are set.
		mode = assessExternalStorage();
		if (appDirExists()) {	
			if (mode.equals(Mode.READ_AND_WRITE) || mode.equals(Mode.READ_ONLY)) {
				fetchComicReaderDirectory();
			}
		}
		else if (!appDirExists() && mode.equals(Mode.READ_AND_WRITE)) {
			createComicReaderDirectory();
		}
	}
	
	
	// ----------------------------------
	// ---------------- Read and Writing --------------- 
	// ----------------------------------
	
	/**
	 * Writes data to the file specified. File will be created if not present.
	 * If file is present, existing file will be wiped out 
	 * @param toStore : The file the data will be stored in 
	 * @param data : the byte array containing data to be written 
	 * @return boolean : <code>true:</code> if data successfully written
	 * 					 <code>false:</code> if failed 
	 */
	public static boolean writeToFile (File toStore, byte[] data) {	
	    FileOutputStream fos = null;
	    boolean success = false;
	    
	    // Outside READ_AND_WRITE the file isn't touched and false is returned. FileOutputStream
	    // truncates an existing file, and an empty array leaves an empty file with a true result.
	    if(mode == Mode.READ_AND_WRITE) { 
	    	try {
				fos = new FileOutputStream(toStore);
				fos.write(data, 0, data.length);
	            fos.flush();
	            // Set only after both write and flush succeed. A later close failure is reported
	            // but doesn't change the result.
	            success = true;
			} catch (IOException e) {
				// Code 1 marks an open or write failure, and code 2 below marks a close failure.
				ErrorHandler.handleError(TAG, 1, e);
			}
			finally {
				// fos stays null when opening the stream threw.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						ErrorHandler.handleError(TAG, 2, e);
					}
				}
			}
		}
	    
	    return success;
	}
	
	
	// ----------------------------------
	// ---------------- Delete --------------- 
	// ----------------------------------

	/**
	 * Deletes the file passed in 
	 * @param file : the file to be deleted
	 * @return boolean : <code>true:</code> if file successfully deleted
	 * 					 <code> false:</code> if otherwise  
	 */
	public static boolean deleteFile (File file) {    
	     // Deletes only an existing non-directory, and only in READ_AND_WRITE mode. A null file
	     // gives false.
	     return (mode == Mode.READ_AND_WRITE && file != null && file.exists() && !file.isDirectory())? file.delete(): false;
    }
	
	
}
