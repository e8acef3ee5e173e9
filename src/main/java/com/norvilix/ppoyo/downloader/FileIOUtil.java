/*
 * Static helpers for downloaded content: splitting path strings, checking free space and mount
 * state on external storage, and deleting files or folders. The helpers share no state; those that
 * touch storage read Environment on each call.
 */
package com.norvilix.ppoyo.downloader;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class FileIOUtil {


	/**
	 * Lowercasing makes the test case-insensitive, and no dot is required, so "a.ZIP" and
	 * "archivezip" both give true.
	 */
	public static boolean isZipExtension(String strFullPath)
	{
		String strLowerPath = strFullPath.toLowerCase(); 
		
		if (strLowerPath != null) {
			return strLowerPath.endsWith("zip");
		}

	    return false;
	}
	
    public static String getFileName(String strDownloadUrl) {

    	int nIndexOfFolder = strDownloadUrl.lastIndexOf("/");
		String strFileName = strDownloadUrl.substring(nIndexOfFolder + 1,
				strDownloadUrl.length());
		return strFileName;
    }
    
    public static String getFullPathToContentPath(String strFullPath) {
    	
    	// "/sdcard//x/y.mp4" becomes "/sdcard/x/y.mp4" and then "/sdcard/x"; a path with no slash
    	// makes substring(0, -1) throw.
    	String strPath = strFullPath.replaceAll("//", "/");
    	int nIndexOfFolder = strPath.lastIndexOf("/");
		String strContentPath = strPath.substring(0, nIndexOfFolder );
		return strContentPath;
    	
    }
    
    public static boolean isAvailableUseSDcard(int downloadSize){
		
		  File sdcard_path = Environment.getExternalStorageDirectory();
		  StatFs stat = new StatFs(sdcard_path.getAbsolutePath());
		  long blockSize = stat.getBlockSize();
		  long availableBlocks = stat.getAvailableBlocks();
		  long availableSize = availableBlocks * blockSize;
		  
		  // The cast to long happens before multiplying so a large int cannot overflow; a download
		  // of 1,000,000 needs at least 3,000,000 free bytes.
		  if ((long) downloadSize * 3 <= availableSize) return true;
		  else return false;
		  
	  }
    
    public static boolean isContentAvailable(String strFullPath) {
		
    	String strPath = strFullPath.replaceAll("//", "/");
    	
		boolean result = false;
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			result = false;
		} else {
			
			boolean isFile = false;
			File f = new File(strPath);
			isFile = f.isFile();
			
			// The non-short-circuit "|" evaluates both sides; the result is true when the file is
			// non-empty or is a regular file.
			if(f.length() != 0 | isFile) 
				result = true;
			else
				result = false;
		}

		return result;
	}
    
    public static boolean isNetTvContentAvailable(String strFolderName){
    	
    	boolean result = false;
    	String folderName = strFolderName.replaceAll("//", "/");
    	folderName = folderName + "/";
    	
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			result = false;
		} else {
			
			// The folder counts as present when it holds a "document.st" that is non-empty or a
			// regular file.
			folderName = folderName + "document.st";
			
			boolean isFile = false;
			File f = new File(folderName);
			isFile = f.isFile();
			
			if(f.length() != 0 | isFile) 
				result = true;
			else
				result = false;
		}
		return result;
    }
    
   public static boolean deleteFiles(String strFolderName) {
		
		boolean result = false;
		
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			result = false;
		} else {
			
			// Once storage is mounted, true is returned whether or not the folder existed, and
			// before the separate "rm -r" process finishes, since exec does not wait for it.
			result = true;
			File f = new File(strFolderName);
			if(f.exists()) {
				String[] deleteCmd = {"rm", "-r", strFolderName};
				Runtime runtime = Runtime.getRuntime(); 
				try {
					runtime.exec(deleteCmd);   
				} catch (IOException e) {
					
				}
			}
		}
		return result;
	}
   
    public static void deleteDir(String folderName) {

    	File file = new File(folderName);
    	// Children are removed first, depth-first, because a directory must be empty before
    	// File.delete can remove it.
    	if(file.isDirectory()){
    		File files[] = file.listFiles();
    		for(File f:files)
    			deleteDir(f.getAbsolutePath());
    	}
    	// Rename before deleting so the original path is freed immediately
    	File renamedFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
    	file.renameTo(renamedFile);
    	renamedFile.delete();
    }

    public static void deleteFile(String strFullPath) {
    	File file = new File(strFullPath);
    	// Only regular files are handled; directories and missing paths are left untouched.
    	if(file.isFile()){
    		File renamedFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        	file.renameTo(renamedFile);
        	renamedFile.delete();
    	} 
    }
	
}
