/*
 * Works out where the application's data lives on external storage and finds packaged resources,
 * looking first in an expansion archive and then among the APK's top-level assets. A storage root
 * is accepted when its Android/data/<package> directory exists or can be created. The candidates
 * are the default external directory, then the vold-backed read-write mounts parsed from the mount
 * command. Results are kept in static fields (the root, the app path, accepted roots, CRC strings
 * and presence flags), so repeat calls skip the filesystem, zip scans and process launch. Every
 * lookup goes through NativeBridge.mOwnerActivity, which must be non-null.
 */
package com.quanonia.application;

import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;

import shared.support.text.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileSystemUtils
{
  /**
   * An empty string means not yet computed; the same convention holds for extStorageDirectory.
   */
  private static String              appPath            = "";
  private static String              extStorageDirectory = "";
  /**
   * Maps a path to the string "true" or "false"; both outcomes are stored.
   */
  private static Map<String, String> resourceInsideApk = null;
  /**
   * Holds only successful lookups, so a missing entry rescans the APK on every call.
   */
  private static Map<String, String> APKEntryCRC       = null;
  /**
   * Roots already accepted by IsSdCard; rejected roots are not remembered and are probed again.
   */
  private static HashSet<String>     sdCache;
  
  /**
   * Returns the lowercase hex CRC-32 of the APK entry whose name equals path exactly, with no zero
   * padding (a CRC of 255 gives "ff"). It returns "" when the APK isn't found, the entry is absent
   * or reading fails.
   */
  public static String GetAPKEntryCRC(String path)
  {
    if (null == APKEntryCRC)
    {
      APKEntryCRC = new HashMap<String, String>();
    }

    if (APKEntryCRC.containsKey(path))
    {
      return APKEntryCRC.get(path);
    }

    // Locate the installed APK of this application to read entries from it directly
    String apkPath = null;
    // Finds this app's own APK by matching package names among installed applications and taking
    // its sourceDir.
    List<ApplicationInfo> packages = NativeBridge.mOwnerActivity.getPackageManager().getInstalledApplications(0);
    for(ApplicationInfo packageInfo : packages) {
    	String currentPackage = packageInfo.packageName;
    	String myPackage = NativeBridge.mOwnerActivity.getApplicationContext().getPackageName();
    	if ( currentPackage.equals( myPackage) )
    	{
    		apkPath = packageInfo.sourceDir;
    		break;
    	}
    }

    if (null == apkPath)
    {
      return "";
    }

    try (ZipFile zf = new ZipFile(apkPath))
    {
      for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();)
      {
        ZipEntry ze = e.nextElement();
        String entryName = ze.getName();
        String entryCRC = String.format("%x", ze.getCrc());
        if (entryName.equals(path))
        {
          APKEntryCRC.put(path, entryCRC);
          return entryCRC;
        }
      }
    }
    catch (IOException e)
    {
    }

    return "";
  }

  /**
   * Appends a slash so callers can concatenate file names; returns "" when there is no cache
   * directory.
   */
  public static final String GetAppCachePath()
  {
    File file = NativeBridge.mOwnerActivity.getCacheDir();
    if (null == file)
    {
      return "";
    }
    else
    {
      return file.toString() + "/";
    }
  }

  public static String GetAppPath()
  {
    if (appPath.compareTo("") == 0)
    {
      // Built once, for example root R gives R/Android/data/<package>/, and never refreshed if the
      // root changes.
      appPath = GetExternalStorageDirectory() + "/Android/data/" + NativeBridge.mOwnerActivity.getApplicationContext().getPackageName() + "/";
    }

    return appPath;
  }

  /**
   * Falls back to the default directory even when no candidate passes, and caches that too. Mount
   * iteration follows HashSet order, which is unspecified.
   */
  static String GetExternalStorageDirectory()
  {
	if (extStorageDirectory.compareTo("") != 0)
    {
		return extStorageDirectory;
    }
	
	String defaultPath = Environment.getExternalStorageDirectory().getPath();
    if (IsSdCard( defaultPath ))
    {
      extStorageDirectory = defaultPath;
      return defaultPath;
    }
    
    HashSet<String> mounts = getMounts();
    for( String mount : mounts ) {
    	if ( IsSdCard( mount ) ) {
    		extStorageDirectory = mount;
    		return mount;
    	}
    }
    
    extStorageDirectory = defaultPath;
    return defaultPath;
  }
 
  /**
   * Follows Calendar conventions: year is an offset from 1900 and month is zero-based (March gives
   * 2). A missing file reports 0, which gives the epoch in the default time zone.
   */
  public static KrmDate GetFileDate( String path )
  {
	  File file = new File( path );
	  Date date = new Date( file.lastModified() ); 
	  Calendar cal = GregorianCalendar.getInstance();  
	  cal.setTime(date);  

	  KrmDate krmDate = new KrmDate();
	  krmDate.year = cal.get(java.util.Calendar.YEAR) - 1900;
	  krmDate.month = cal.get(java.util.Calendar.MONTH);
	  krmDate.day  = cal.get(java.util.Calendar.DAY_OF_MONTH);
	  krmDate.hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
	  krmDate.minute = cal.get(java.util.Calendar.MINUTE);
	  krmDate.second = cal.get(java.util.Calendar.SECOND);
	  
	  return krmDate;
  }
  
  /**
   * Probing has a side effect: it may create the app data directory under the root. It fails when
   * mkdirs fails, for example if a plain file occupies that path.
   */
  private static boolean IsSdCard(String sdCardPath)
  {
	if (sdCache == null)
	{
      sdCache = new HashSet<String>();
	}
	  
	if (sdCache.contains(sdCardPath))
	{
      return true;
	}
      
    StringBuilder pathBuilder = StringUtils.concat(sdCardPath, "/Android/data/");
    String path = pathBuilder.append(NativeBridge.mOwnerActivity.getApplicationContext().getPackageName()).toString();
    File file = new File(path);
    if (file.exists() && file.isDirectory())
    {
      sdCache.add(sdCardPath);
      return true;
    }
    else
    {
      if (file.mkdirs())
      {
    	sdCache.add(sdCardPath);
        return true;
      }
      return false;
    }
  }
  
  /**
   * Status 1 means found nowhere; status 0 copies out the descriptor, start offset and length.
   * Expansion is tried before the APK.
   */
  public static RawResource OpenResource(String path)
  {
    AssetFileDescriptor assetFileDescriptor = null;
    assetFileDescriptor = FileSystemUtils._FindAssetInExpansion(path);
    if (assetFileDescriptor == null)
    {
      assetFileDescriptor = FileSystemUtils._FindAssetInApk(path);
    }

    RawResource retVal = new RawResource();
    if (assetFileDescriptor == null)
    {
      retVal.status = 1;
      return retVal;
    }

    retVal.status = 0;
    retVal.len = assetFileDescriptor.getLength();
    retVal.offset = assetFileDescriptor.getStartOffset();
    retVal.jfd = assetFileDescriptor.getFileDescriptor();
    return retVal;

  }

  /**
   * Matches only the last path segment, as a case-insensitive prefix of top-level asset names, and
   * takes the first hit in list order. For example "data/Foo.PAK" matches "foo.pak" or "foo.pak2".
   */
  private static AssetFileDescriptor _FindAssetInApk(String path)
  {
    AssetFileDescriptor afd = null;

    try
    {

      AssetManager assetsManager = NativeBridge.mOwnerActivity.getApplicationContext().getAssets();
      String[] list = assetsManager.list("");

      String[] parts = path.split("/");
      // An empty path splits to one empty segment, which prefixes every name, so the first asset
      // is opened.
      if (parts.length > 0)
      {
        String pathLast = parts[parts.length - 1].toLowerCase();
        for (String item : list)
        {
          if (item.toLowerCase().startsWith(pathLast))
          {
            // openFd throws for compressed assets; the exception ends the search with null rather
            // than trying later names.
            afd = assetsManager.openFd(item);
            break;
          }
        }
      }
    }
    catch (IOException e)
    {
    }
    return afd;
  }

  private static AssetFileDescriptor _FindAssetInExpansion(String path)
  {
    AssetFileDescriptor afd = null;

    try{
      String packageName = NativeBridge.mOwnerActivity.getPackageName();
      // Uses the default external directory, not the probed root, and looks up only the bare file
      // name, dropping directories.
      String obbPath = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + packageName + "/main.20701001." + packageName + ".obb";
      File file = new File(path);
      String filename = file.getName();
      ZipResourceFile zrf = new ZipResourceFile(obbPath);
      afd = zrf.getAssetFileDescriptor(filename);
 
    }catch(IOException e){

    }

    return afd;
  }
  
  /**
   * Returns an empty set if the command fails, because output stays "".
   */
  private static HashSet<String> getMounts()
  {
	  HashSet<String> mounts = new HashSet<String>();
	  // 在命令行上输入mount命令
	  String output = "";
	  try
	  {
		  Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
	
		  process.waitFor();
	
		  InputStream is = process.getInputStream();
		  byte[] buffer = new byte[1024];
		  int count;
		  while ((count = is.read(buffer)) != -1)
		  {
			  // Each chunk is decoded separately with the platform charset.
			  output = output + new String(buffer, 0, count); // 输出所有的mount信息
		  }
		  is.close();
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  // 将信息进行分割，获取需要的信息
	  String[] mountInfo = output.split("\n"); // 以\n为标志分割字符串
	  // 将符合格式的挂载路径添加进结果集合中
	  for (String info : mountInfo)
	  {
		  if (info.toLowerCase(Locale.US).contains("asec"))
		  {
			  continue;
		  }

		  // Case-insensitive; vold, a filesystem type and rw must appear in that order.
		  if (info.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*"))
		  {
			  String[] words = info.split(" ");
			  for (String word : words)
		    {
			    // From "/dev/block/vold/179:1 /mnt/sd vfat rw" only "/mnt/sd" is kept, since the
			    // device token contains vold.
			    if (word.startsWith("/") && !word.toLowerCase(Locale.US).contains("vold"))
			    {
				    mounts.add(word);
		      }
		    }
		   }
	   }
	   return mounts;
  }

  /**
   * Returns true for a hit in either the APK or the expansion archive, checking the APK first.
   * Descriptors are closed at once because only presence matters.
   */
  public static boolean isResourceInsideApk(String path)
  {
	if( null == resourceInsideApk)
    {
	  resourceInsideApk = new HashMap<String, String>();
    }
	
	if (resourceInsideApk.containsKey(path))
	{
	  String isInsideApk = resourceInsideApk.get(path);
	  return isInsideApk.compareTo("true") == 0;
	}
	
	AssetFileDescriptor assetFileDescriptor = FileSystemUtils._FindAssetInApk(path);
	if ( null != assetFileDescriptor ) {
		resourceInsideApk.put(path,  "true");
		try { assetFileDescriptor.close(); } catch (IOException e) { }
		return true;
	}

	assetFileDescriptor = FileSystemUtils._FindAssetInExpansion(path);
	if ( null != assetFileDescriptor ) {
		resourceInsideApk.put(path,  "true");
		try { assetFileDescriptor.close(); } catch (IOException e) { }
		return true;
	}
	
	resourceInsideApk.put(path,  "false");
	return false;
  }
}
