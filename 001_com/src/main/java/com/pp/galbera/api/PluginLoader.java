/*
 * Turns a plugin APK file into what is needed to run it and keeps each result by package name.
 * loadPlugin makes sure the file on disk passes the size and MD5 check, copying it from the
 * context's assets if not; loadPluginWithUpdate tries an updated file first and falls back to that
 * path. loadPluginInfo then builds a DexClassLoader, an AssetManager and PluginResources, copies
 * native libraries and fills PPPluginLoadInfo. createPluginApplication depends on a prior
 * successful load, since it reads appInfo and classLoader set by that step.
 */
package com.pp.galbera.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginInternalInfo;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.info.PPPluginUpdateInfo;
import com.pp.galbera.proxy.PPPluginApplication;
import com.pp.galbera.proxy.PPProxyApplication;
import com.pp.galbera.tag.PPPluginLoaderTag;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class PluginLoader implements PPPluginLoaderTag {
	/**
	 * Package name to PPPluginLoadInfo for each successful load; a later success for the same
	 * package replaces the entry.
	 */
	private Map			loadedPlugins;
	private Context		context;

	protected PluginLoader(Context context) {
		this.context = context;
		loadedPlugins = new HashMap();
	}

	// Returns the part of the current process name after ':', or the configured local name
	private String getProcessName() {
		// The running process is found by pid; a name without ':' (or with ':' at index 0) falls
		// back to the SDK config, while "com.host:plugin" gives "plugin".
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (mActivityManager != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					int index = appProcess.processName.indexOf(":");
					if (index > 0) {
						return appProcess.processName.substring(index + 1);
					}
				}
			}
		}
		return PPGalbeRa.getSdkConfig().getLocalProcessName();
	}

	// Checks size and MD5 of the plugin file; a mismatching file is deleted
	private static boolean isPluginFileValid(PPPluginInternalInfo info,
			String filePath) {
		boolean flag = false;
		File file = new File(filePath);
		if (!file.exists()) {
			if (PPGalbeRa.DEBUG) {
				Log.w("PPPluginLoader", "check plugin file exist -> false");
			}
		} else {
			// Size is compared first, so the MD5 pass over the whole file runs only when lengths
			// match. A missing file returns false without deleting anything, and a deleted
			// mismatch makes the next loadPlugin copy the file again.
			long checkSize = info.checkSize;
			long curSize = file.length();
			if (checkSize != curSize) {
				if (PPGalbeRa.DEBUG) {
					Log.w("PPPluginLoader", "check plugin file size -> checkSize : " + checkSize + "  curSize : " + curSize);
				}
				file.delete();
			} else {
				String checkMd5 = info.checkMD5;
				String curMd5 = PluginFileHandler.fileMd5(filePath);
				if (!checkMd5.equals(curMd5)) {
					if (PPGalbeRa.DEBUG) {
						Log.d("PPPluginLoader", "check plugin file md5 -> checkMd5 : " + checkMd5 + "  curMd5 : " + curMd5);
					}
					file.delete();
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Copies the asset in 4 KB chunks, replacing any existing file; true only after the whole
	 * stream was written and flushed, and any exception is logged and gives false. Content is not
	 * checked here; loadPluginInfo checks size and MD5 afterwards.
	 */
	private boolean copyAssetFile(String assetName, String assetTarget) {
		InputStream is = null;
		FileOutputStream fos = null;
		boolean flag = false;
		try {
			File file = new File(assetTarget);
			is = context.getAssets().open(assetName);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			byte[] tmp = new byte[4096];
			while (true) {
				int len = is.read(tmp);
				if (len == -1) {
					break;
				}
				fos.write(tmp, 0, len);
			}
			fos.flush();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	// Returns 0 on success, 1 for an invalid plugin file, -1 on error,
	// -2 for an unreadable apk and -3 when the native libraries could not be copied
	private int loadPluginInfo(PPPluginInternalInfo internalInfo,
			PPPluginLoadInfo loadInfo) {
		long currentTimeMills = System.currentTimeMillis();
		// Stays LOAD_DOWNLOADABLE when the file is missing or fails its check; only the outer
		// catch turns the result into LOAD_FAILED.
		int flag = LOAD_DOWNLOADABLE;
		try {
			int result = LOAD_DOWNLOADABLE;
			String pluginPath = internalInfo.getPluginPath(context);
			if (isPluginFileValid(internalInfo, pluginPath)) {
				PackageInfo packageInfo = null;
				try {
					PackageManager packageManager = context
							.getPackageManager();
					packageInfo = packageManager.getPackageArchiveInfo(
							pluginPath, 5);
					// Host package info is fetched once and kept in a static for all later loads.
					// Its exception shares the catch with the archive lookup, so a failing host
					// lookup alone does not stop the load once packageInfo is set.
					if (PPPluginLoadInfo.sHostInfo == null) {
						PPPluginLoadInfo.sHostInfo = packageManager
								.getPackageInfo(context.getPackageName(), 15);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (packageInfo == null) {
					if (PPGalbeRa.DEBUG) {
						Log.w("PPPluginLoader", "load plugin package info failed for illegal plugin apk at path -> " + pluginPath);
					}
					result = LOAD_APK_PARSE_ERR;
				} else {
					if (PPGalbeRa.DEBUG) {
						Log.d("PPPluginLoader", "load plugin package info successfully");
					}
					// lib is both the class loader's native search path and where copySoLibs
					// writes .so files, so the same directory must serve both.
					String optimizedDirectory = context
							.getDir("dex", 0)
							.getAbsolutePath();
					String soLibPath = context
							.getDir("lib", 0)
							.getAbsolutePath();
					// The host class loader is the parent, so with the usual parent-first
					// delegation a class present in both host and plugin comes from the host.
					DexClassLoader classLoader = new DexClassLoader(pluginPath,
							optimizedDirectory, soLibPath, context
									.getClassLoader());
					if (PPGalbeRa.DEBUG) {
						Log.d("PPPluginLoader", "load plugin class loader -> " + optimizedDirectory + " and native lib path -> " + soLibPath + " successfully");
					}
					// The plugin's resources come from a fresh AssetManager given the APK path
					// through addAssetPath, reached by reflection; any failure here lands in the
					// outer catch and returns LOAD_FAILED.
					AssetManager assetManager = AssetManager.class
							.newInstance();
					Method addAssetPathMethod = AssetManager.class.getMethod(
							"addAssetPath", new Class[] { String.class });
					addAssetPathMethod.invoke(assetManager,
							new Object[] { pluginPath });
					if (PPGalbeRa.DEBUG) {
						Log.d("PPPluginLoader", "load plugin assetmanager and invoke addAssetPath method successfully");
					}
					// Host display metrics and configuration are reused, so plugin resources
					// resolve for the host's density, locale and orientation at load time.
					DisplayMetrics dm = context.getResources()
							.getDisplayMetrics();
					Configuration configuration = context.getResources()
							.getConfiguration();
					String pkgName = packageInfo.packageName;
					PluginResources pluginResources = new PluginResources(
							assetManager, dm, configuration, pkgName);
					if (PPGalbeRa.DEBUG) {
						Log.d("PPPluginLoader", "load plugin resources successfully");
					}
					// Native libraries are copied only after class loader and resources are built;
					// on failure LOAD_COPY_LIBS_ERR is returned and loadInfo keeps none of the new
					// objects.
					if (!copySoLibs(pluginPath, soLibPath)) {
						if (PPGalbeRa.DEBUG) {
							Log.d("PPPluginLoader", "updateSOLibrary failed");
						}
						result = LOAD_COPY_LIBS_ERR;
					} else {
						if (PPGalbeRa.DEBUG) {
							Log.d("PPPluginLoader", "updateSOLibrary successfully");
						}
						// The process name is cached in a static on the first load that gets this
						// far and not read again.
						if (TextUtils.isEmpty(PPPluginLoadInfo.sProcessName)) {
							PPPluginLoadInfo.sProcessName = getProcessName();
						}
						if (PPGalbeRa.DEBUG) {
							Log.d("PPPluginLoader", "get current process name -> " + PPPluginLoadInfo.sProcessName);
						}
						// Every earlier failure returns before this point, so loadInfo is written
						// only for a full success.
						loadInfo.packageInfo = packageInfo;
						loadInfo.classLoader = classLoader;
						loadInfo.assetManager = assetManager;
						loadInfo.resources = pluginResources;
						loadInfo.appInfo = packageInfo.applicationInfo;
						loadInfo.appTheme = loadInfo.getAppTheme(context);
						if (PPGalbeRa.DEBUG) {
							Log.w("PPPluginLoader", "load plugin info completed and cost time: " + (System.currentTimeMillis() - currentTimeMills) + ("  : plugin info - > ") + internalInfo);
						}
						result = LOAD_SUCCESS;
					}
				}
			}
			flag = result;
		} catch (Exception e) {
			if (PPGalbeRa.DEBUG) {
				Log.w("PPPluginLoader", "load plugin info failed!!", e);
			}
			flag = LOAD_FAILED;
		}
		return flag;
	}

	// Copies the plugin's .so files matching the device CPU architecture into the lib directory
	private static boolean copySoLibs(String apkPath, String soLibsPath) {
		long currentTimeMills = System.currentTimeMillis();
		BufferedReader br = null;
		String cpuInfo = "";
		try {
			// Only the first line of /proc/cpuinfo is used; fields from the third on are joined
			// with trailing spaces, so "Processor : ARMv7 rev 1" becomes "ARMv7 rev 1 ". A read
			// error leaves cpuInfo empty and the choice rests on Build.CPU_ABI alone.
			br = new BufferedReader(new FileReader("/proc/cpuinfo"), 4096);
			String[] parts = br.readLine().split("\\s+");
			// skip the first two fields of the line
			for (int i = 2; i < parts.length; i++) {
				cpuInfo = cpuInfo + parts[i] + " ";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		// On x86 and many ARM kernels the first line is only "processor : 0", so the device's own
		// ABI is read as well. Text with none of the names falls to the armeabi default.
		String cpuArchitect = "armeabi";
		String cpuInfoStr = (cpuInfo + Build.CPU_ABI).toLowerCase(Locale.getDefault());
		// "arm" is tested before "x86" and "mips", so text naming several picks armeabi; e.g.
		// empty cpuinfo with CPU_ABI "x86" gives "x86".
		if (cpuInfoStr.contains("arm")) {
			cpuArchitect = "armeabi";
		} else if (cpuInfoStr.contains("x86")) {
			cpuArchitect = "x86";
		} else if (cpuInfoStr.contains("mips")) {
			cpuArchitect = "mips";
		} else {
			cpuArchitect = "armeabi";
		}
		if (PPGalbeRa.DEBUG) {
			Log.d("PPPluginLoader", "cpuInfo: " + cpuInfoStr + ", cpuArchitect: " + cpuArchitect);
		}
		ZipFile zipFile = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// An APK that cannot be opened as a zip throws here and the method returns false.
			zipFile = new ZipFile(apkPath);
			Enumeration entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				if(!ze.isDirectory()) {
					String zeName = ze.getName();
					if(zeName.endsWith(".so")) {
						// Only the architecture's own folder matches (lib/armeabi/, not
						// lib/armeabi-v7a/); names are flattened to the file name.
						if(zeName.contains("/" + cpuArchitect + "/")) {
							// An existing file of the same size as the entry is kept without
							// comparing contents; any other file is deleted and rewritten.
							long soSize = ze.getSize();
							String soName = zeName.substring(zeName.lastIndexOf("/") + 1);
							File soFile = new File(soLibsPath + File.separator + soName);
							if(soFile.exists() && soSize == soFile.length()) {
								if (PPGalbeRa.DEBUG) {
									Log.d("PPPluginLoader", "already exist for so name -> " + zeName);
								}
								continue;
							} else {
								soFile.delete();
								is = zipFile.getInputStream(ze);
								fos = new FileOutputStream(new File(soLibsPath, soName));
								byte[] tmp = new byte[4096];
								int len;
								// An exception during a copy returns false, but libraries already
								// copied for earlier entries stay in the directory.
								while ((len = is.read(tmp)) != -1) {
									fos.write(tmp, 0, len);
								}
								fos.flush();
								fos.close();
								is.close();

								if (PPGalbeRa.DEBUG) {
									Log.d("PPPluginLoader", "copy so file success: " + zeName + ", soSize: " + soSize);
								}
							}

						}


					}
				}
			}

			if (PPGalbeRa.DEBUG) {
				Log.w("PPPluginLoader", "copy plugin so lib coast time: " + (System.currentTimeMillis() - currentTimeMills));
			}
			// True also when the APK holds no .so files for this architecture.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;

		} finally {
			// Closing the zip file closes its entry streams too.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	// Loads the updated plugin; on failure falls back to the internal plugin
	protected final int loadPluginWithUpdate(PPPluginUpdateInfo updateInfo,
			PPPluginInternalInfo internalInfo, PPPluginLoadInfo outInfo) {
		// The updated file is tried first. On failure the internal plugin is loaded into the same
		// outInfo, but the update's code is still returned, so whether the fallback loaded shows
		// only through getPluginLoadInfo for the internal package name.
		int result = loadPluginInfo(updateInfo, outInfo);
		if (result == LOAD_SUCCESS) {
			loadedPlugins.put(updateInfo.packageName, outInfo);
			return LOAD_SUCCESS;
		} else {
			loadPlugin(internalInfo, outInfo);
			return result;
		}
	}

	/**
	 * Null for any package that has not loaded successfully through this instance.
	 */
	protected final PPPluginLoadInfo getPluginLoadInfo(String pkgName) {
		return (PPPluginLoadInfo) loadedPlugins.get(pkgName);
	}

	protected final boolean loadPlugin(PPPluginInternalInfo internalInfo,
			PPPluginLoadInfo loadInfo) {
		if (internalInfo == null) {
			if (PPGalbeRa.DEBUG) {
				Log.d("PPPluginLoader",
						"internal plugin info is empty so return");
			}
			return false;

		} else {
			String internalPluginName = internalInfo.getInternalPluginName();
			String pluginPath = internalInfo.getPluginPath(context);
			boolean isValid = isPluginFileValid(internalInfo, pluginPath);
			// The asset copy runs only when the file is missing or failed its check and was
			// deleted; a valid file is used as it is.
			if (isValid || copyAssetFile(internalPluginName, pluginPath)) {
				// loadPluginInfo checks the file again, so a copied asset that does not match
				// checkSize or checkMD5 is deleted and the load returns false.
				int loadResult = loadPluginInfo(internalInfo, loadInfo);
				if (loadResult == LOAD_SUCCESS) {
					loadedPlugins.put(internalInfo.packageName, loadInfo);
					return true;
				} else {
					return false;
				}
			} else {
				if (PPGalbeRa.DEBUG) {
					Log.d("PPPluginLoader",
							"copyPluginFromAssets failed, so return");
				}
				return false;
			}
		}

	}

	protected final boolean createPluginApplication(PPPluginLoadInfo loadInfo) {
		try {
			// An empty class name, a class that is not a PPPluginApplication (ClassCastException)
			// or a throwing constructor all end at the reset below with false.
			String appClsName = loadInfo.appInfo.className;
			if (!TextUtils.isEmpty(appClsName)) {
				PPPluginApplication application = (PPPluginApplication) loadInfo.classLoader
						.loadClass(appClsName)
						.newInstance();
				loadInfo.application = application;
				// application is stored on loadInfo before initPluginApplication receives it.
				PPProxyApplication.initPluginApplication(loadInfo);
				// The inflater copies the context's inflater but is bound to the plugin
				// application, so views inflated through it get the plugin's context.
				LayoutInflater originInflater = LayoutInflater.from(context);
				PluginLayoutInflater layoutInflater = new PluginLayoutInflater(
						originInflater, application);
				loadInfo.layoutInflater = layoutInflater;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing application makes PluginLoadResultTask report LOAD_INIT_APP_ERR.
		loadInfo.application = null;
		return false;
	}
}
