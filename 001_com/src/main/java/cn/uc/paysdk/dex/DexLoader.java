/*
 * Extracts plugin jars and their entry.xml config from the app's assets to private storage, loads
 * each jar with a chained DexClassLoader, and builds a table from Commands values to IDispatcher
 * instances. createDispatchers drives the flow. init sets the directories, and initConfig uses
 * needsReset to decide whether to wipe and re-copy the files or reuse them. Then each entry
 * class's static getInstance() is invoked, and every dispatcher is registered with the full
 * command table. All state lives in one lazily created singleton; when a load throws, recreate
 * wipes the extracted files and tries once more, guarded by retryCount.
 */
package cn.uc.paysdk.dex;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.text.TextUtils;

import cn.uc.paysdk.SdkListener;
import cn.uc.paysdk.SharedVars;
import cn.uc.paysdk.common.CommonConst;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.setting.SdkPreference;
import cn.uc.paysdk.utils.CommonUtil;
import cn.uc.paysdk.utils.SDKLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DexLoader {
    private final static String TAG = "DexLoader";
    /**
     * needsReset treats extracted entry.xml files whose version compares below this as stale, so
     * they are re-copied.
     */
    private final static String MIN_XML_VERSION = "2.0.0";
    /**
     * Free storage, in MB, that must be exceeded before entry.xml is copied; the jar copy checks
     * requiredMemoryMb instead.
     */
    private final static int MIN_MEMORY_MB = 1;
    //jar包相关的配置文件名
    private final static String ENTRY_XML_NAME = "entry.xml";
    //ODEX目录名
    private final static String ODEX_DIR_NAME = "odex";
    //存储jar包的目录名
    private final static String JARS_DIR_NAME = "jars";
    //SDK根目录名
    private final static String ROOT_DIR_NAME = "UCPaySDK";

    private static DexLoader instance = null;
    /**
     * Application context taken in init; it stays null while SharedVars.context is null, and
     * createDispatchers treats that as the signal to run init again.
     */
    private Context context = null;
    /**
     * jar包路径
     */
    private String jarDir;
    /**
     * odex文件路径
     */
    private String odexDir;
    /**
     * assets中jar包的目录
     */
    private String assetJarDir;
    /**
     * entry.xml的路径
     */
    private String entryXmlPath;

    /**
     * 命令与派发器名称的对应关系
     */
    private HashMap commandCoreNames = null;
    /**
     * 派发器核心名称与jar包入口信息的对应关系
     */
    private LinkedHashMap dispatcherPaths = null;
    /**
     * 分派器核心名称与分派器的对应关系
     */
    private HashMap coreNameDispatchers = null;
    /**
     * 命令与分派器的对应关系(返回结果)
     */
    private HashMap commandDispatchers = null;
    /**
     * Counts retries made by recreate. Only one is allowed and only init resets it, so until init
     * runs again, later load failures return null straight away.
     */
    private int retryCount = 0;
    /**
     * 需要使用的最小内存大小,默认为2M
     */
    private int requiredMemoryMb = 2;

    private AssetManager assets;

    /**
     * Set true only after every dispatcher is built and registered; both getters return null while
     * it is false, and any caught exception in createDispatchers sets it back to false.
     */
    private boolean loaded = false;

    /**
     * Runs init immediately; if SharedVars.context is null, the directories stay unset until
     * createDispatchers calls init again.
     */
    private DexLoader() {
        init();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized DexLoader getInstance() {
        if (instance == null) {
            instance = new DexLoader();
        }
        return instance;
    }

    /**
     * Clears the stored release directory, recomputes jarDir and entryXmlPath from it, and deletes
     * the plain files in the jar and odex directories, creating either one if it is missing.
     * Subdirectories are skipped; when jarDir is the cache directory, odexDir lies inside it, so
     * the odex folder stays while its files are deleted by the second loop.
     */
    private void clearResources(final boolean isHandleException) {
        SDKLog.i("clearRexData", "资源需要重置");
        //先清除缓存
        SdkPreference.setReleaseDir("");
        setJarDir();
        setEntryXmlPath();
        //删除jar包目录中的文件
        File jarDirFile = new File(jarDir);
        if (jarDirFile.exists()) {
            File[] fs = jarDirFile.listFiles();
            for (File f : fs) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        } else {
            jarDirFile.mkdirs();
        }
        //删除odex目录中的文件
        File odexDirFile = new File(odexDir);
        if (odexDirFile.exists()) {
            File[] fs = odexDirFile.listFiles();
            for (File f : fs) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        } else {
            odexDirFile.mkdirs();
        }
    }

    /**
     * 是否有足够的内存空间供使用
     *
     * @param minLimit 需要使用的内存数MB
     * @return 是否有足够的内存空间
     */
    private boolean hasEnoughMemory(int minLimit) {
        // Strictly greater: with minLimit 1 and exactly 1.0 MB free, the result is false.
        return getAvailableMemoryMb() > minLimit;
    }

    /**
     * 设置jar包存放的路径
     */
    private void setJarDir() {
        // Jars go to the cache directory until a release directory has been recorded, and to the
        // files directory after that; odexDir stays in the cache directory either way.
        if (TextUtils.isEmpty(SdkPreference.getReleaseDir())) {
            // 使用cache目录
            jarDir = context.getCacheDir().getAbsolutePath() + File.separator
                    + ROOT_DIR_NAME + File.separator + JARS_DIR_NAME;
            SDKLog.i("setJarPath", "使用cache目录jar->" + jarDir);
        } else {
            // 使用files目录
            jarDir = context.getFilesDir().getAbsolutePath() + File.separator
                    + ROOT_DIR_NAME + File.separator + JARS_DIR_NAME;
            SDKLog.i("setJarPath", "使用资源目录jar->" + jarDir);
        }
    }

    /**
     * 加载配置文件
     *
     * @throws IOException
     * @throws XmlPullParserException
     */
    private boolean loadEntryXml() throws IOException, XmlPullParserException {
        // Replaces the command-to-core table, the core-to-jar table and requiredMemoryMb from the
        // parsed file. It never returns false: a read or parse failure reaches createDispatchers
        // as an exception, which leads to recreate.
        JarEntryParser jarEntryParser = new JarEntryParser();
        jarEntryParser.parse(entryXmlPath);
        commandCoreNames = jarEntryParser.getCommandCores();
        dispatcherPaths = jarEntryParser.getCores();
        requiredMemoryMb = jarEntryParser.getRequiredMemoryMb();
        return true;
    }

    /**
     * 取得可用的容量大小
     */
    private double getAvailableMemoryMb() {
        // Measures free space on the filesystem holding the app's files directory, not RAM, using
        // SharedVars.context rather than the cached context.
        String dir = SharedVars.context.getFilesDir().getPath();
        StatFs fs = new StatFs(dir);
        long block = fs.getBlockSize();
        long availableBlock = fs.getAvailableBlocks();
        // Bytes divided by 1024*1024; for example, 4096-byte blocks with 51200 available give
        // 209715200 / 1048576 = 200.0 MB.
        return block * availableBlock / 1.048576E06;
    }

    /**
     * 是否需要重置
     */
    private boolean needsReset() {
        boolean needsReset = true;
        // A missing entry.xml alone forces a reset; the initial true is always overwritten here.
        needsReset = !new File(entryXmlPath).exists();
        if (needsReset) {
            if (TextUtils.isEmpty(SdkPreference.getReleaseDir())) {
                SDKLog.i("needResetUI", "没有进行过资源释放");
            } else {
                SDKLog.w("needResetUI", "已释放的资源文件中缺少entry.xml文件");
            }
        } else {
            try {
                JarEntryParser jarEntryParser = new JarEntryParser();
                jarEntryParser.parse(entryXmlPath);
                // 配置文件版本低于最低版本时需要重置
                needsReset = CommonUtil.compareVersion(jarEntryParser.getVersion(), MIN_XML_VERSION) < 0;
            } catch (XmlPullParserException e) {
                // On a parse or read error needsReset stays false, so initConfig takes the
                // no-reset branch and loadEntryXml parses the file again, and that exception then
                // reaches createDispatchers.
                SDKLog.e("needResetUI", "XML解析错误");
            } catch (IOException e) {
                SDKLog.e("needResetUI", "XML读取错误");
            }
        }
        return needsReset;

    }

    /**
     * 释放配置文件
     *
     * @return 是否已成功释放配置文件
     */
    private boolean copyEntryXml() {
        SDKLog.i("releaseXml", "==releaseXML==");
        // Copying entry.xml needs more than MIN_MEMORY_MB free; the jars are checked later against
        // the figure read from the file.
        if (hasEnoughMemory(MIN_MEMORY_MB)) {
            byte[] buffer = new byte[1024];
            int len;
            // Reads entry.xml from the assets jar directory in 1 KB chunks; try-with-resources
            // closes both streams, and true is returned only after the whole stream is copied.
            try (InputStream in = assets.open(assetJarDir + ENTRY_XML_NAME);
                 FileOutputStream fos = new FileOutputStream(new File(entryXmlPath))) {
                while ((len = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                return true;
            } catch (IOException e) {
                SDKLog.w("releaseXml", "读取entry.xml配置文件失败");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            SDKLog.e("releaseXml", "内存不足，释放xml配置文件失败");
        }
        return false;
    }

    private void setEntryXmlPath() {
        // Depends on jarDir, so setJarDir must run first; clearResources recomputes both in that
        // order.
        entryXmlPath = jarDir + File.separator + ENTRY_XML_NAME;
    }

    /**
     * 初始化相关变量,释放配置文件,并加载需要使用的jar包路径
     *
     * @return 是否成功
     * @throws IOException
     * @throws XmlPullParserException
     */
    private boolean initConfig() throws IOException, XmlPullParserException {
        boolean initSuccess = false;
        setEntryXmlPath();
        // After a reset the order matters: entry.xml must be on disk before it is parsed, and
        // parsing supplies the jar names and requiredMemoryMb that copyJars uses, with && stopping
        // at the first failing step.
        if (needsReset()) {
            clearResources(false);
            // 如果成功释放
            if (copyEntryXml() && loadEntryXml()
                    && copyJars()) {
                initSuccess = true;
            }
        } else {
            // The extracted files are present and current, so only the tables are reloaded and
            // nothing is copied.
            initSuccess = loadEntryXml();
        }
        return initSuccess;
    }

    /**
     * 检测完毕后，释放jar包到指定目录
     *
     * @return 是否成功释放
     */
    private boolean copyJars() {
        SDKLog.i("releaseJar", "==releaseJar==");
        // The threshold is read from entry.xml by loadEntryXml; 2 MB applies only if nothing has
        // been parsed yet.
        if (hasEnoughMemory(requiredMemoryMb)) {
            // Copies each core's entry jar from the assets jar directory to jarDir under the same
            // name. The first failure returns false and leaves the jars copied so far on disk; a
            // jar named by two cores is written twice.
            for (Object s : dispatcherPaths.keySet()) {
                String jarName = ((JarEntryParser.DispatcherPath) dispatcherPaths
                        .get(s)).entryjar;
                byte[] buffer = new byte[1024];
                int len;
                String assetsName = assetJarDir + jarName;
                try (InputStream in = assets.open(assetsName);
                     FileOutputStream fos = new FileOutputStream(new File(jarDir + File.separator + jarName))) {
                    while ((len = in.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    SDKLog.w("releaseJar", "找不到对应的Jar包,释放失败");
                    return false;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        } else {
            SDKLog.e("releaseJar", String.format("内存不足%dm，释放jar失败",
                    requiredMemoryMb));
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Map recreate() {
        if (coreNameDispatchers != null) {
            coreNameDispatchers.clear();
            coreNameDispatchers = null;
        }
        if (commandDispatchers != null) {
            commandDispatchers.clear();
            commandDispatchers = null;
        }
        //清除资源
        clearResources(false);
        //重新获取
        Map map = null;
        if (retryCount < 1) {
            retryCount++;
            map = createDispatchers();
        } else {
            SDKLog.w("reCreate", String.format(
                    "达到最大动态加载重试次数：%s,异常停止",
                    1));
        }
        return map;
    }

    /**
     * 根据Command命令的枚举类,取得对应的派发器
     *
     * @param command 获取派发器所需要的命令
     * @return 命令对应的派发器
     */
    public IDispatcher getDispatcherByCommand(Commands command) {
        // Returns null before a successful load, or for a command that entry.xml does not map to a
        // built dispatcher.
        return loaded && commandDispatchers != null && commandDispatchers.containsKey(command)
                ? (IDispatcher) commandDispatchers.get(command) : null;
    }

    /**
     * 根据核心名称,取得对应的派发器
     *
     * @param coreName 派发器名称
     * @return 名称对应的派发器
     */
    public IDispatcher getDispatcherByCoreName(String coreName) {
        // Checks membership in dispatcherPaths but reads the value from coreNameDispatchers; after
        // a successful load both hold the same core names.
        return loaded && dispatcherPaths != null && dispatcherPaths.containsKey(coreName)
                ? (IDispatcher) coreNameDispatchers.get(coreName) : null;
    }

    /**
     * 初始化变量
     */
    public boolean init() {
        // Returns false and changes nothing when SharedVars.context is null. Only odexDir and the
        // assets path are fixed here; jarDir depends on the release directory and is set on each
        // load.
        boolean result = false;
        if (SharedVars.context != null) {
            context = SharedVars.context.getApplicationContext();
            assets = context.getAssets();
            odexDir = context.getCacheDir() + File.separator + ROOT_DIR_NAME
                    + File.separator + JARS_DIR_NAME + File.separator
                    + ODEX_DIR_NAME;
            File odexDirFile = new File(odexDir);
            if (!odexDirFile.exists()) {
                odexDirFile.mkdirs();
            }
            assetJarDir = ROOT_DIR_NAME + File.separator + JARS_DIR_NAME
                    + File.separator;
            // Calling init again re-enables the single retry in recreate.
            retryCount = 0;
            result = true;
        }
        return result;
    }

    /**
     * 创建分派器并反回分派器表
     */
    @SuppressWarnings("unchecked")
    public synchronized Map createDispatchers() {
        SDKLog.i("creator", "==creator==");
        // context doubles as the initialized flag, so init is attempted again here if the
        // constructor's call failed.
        if (context == null && !init()) {
            SDKLog.e("creator", "DexLoader初始化失败");
        } else {
            // Later calls return the same cached map object without touching the files.
            if (loaded && commandDispatchers != null) {
                SDKLog.i("creator", "jar包已经加载成功");
                return commandDispatchers;
            } else {
                // Allocated before loading so that every dispatcher registered below receives this
                // one map, already filled.
                commandDispatchers = new HashMap();
                setJarDir();
                try {
                    if (initConfig()) {
                        coreNameDispatchers = new HashMap();
                        DexClassLoader classLoader = null;
                        IDispatcher dispatcher;
                        // 构造分派器
                        for (Object s : dispatcherPaths.keySet()) {
                            String coreName = (String) s;
                            JarEntryParser.DispatcherPath dispatcherPath = (JarEntryParser.DispatcherPath) dispatcherPaths
                                    .get(coreName);
                            String entryClassName = dispatcherPath.entryClass;
                            String entryJarName = dispatcherPath.entryjar;
                            SDKLog.i("creator", "【entryClass:" + entryClassName
                                    + "][entryjar:" + entryJarName
                                    + "][coreName:" + coreName + "]");
                            String jarPath = jarDir + File.separator
                                    + entryJarName;
                            // Each loader's parent is the previous loader, and the first one's
                            // parent is the app class loader, so classes in a later jar can
                            // resolve classes from earlier jars. Because dispatcherPaths is a
                            // LinkedHashMap, the order the parser inserted cores decides this
                            // chain; optimized dex output goes to odexDir.
                            classLoader = new DexClassLoader(jarPath, odexDir, null, classLoader == null ? context
                                    .getClassLoader() : classLoader);
                            Class<?> entryClass = classLoader
                                    .loadClass(entryClassName);
                            // The entry class must expose a public static no-argument
                            // getInstance(), since it is invoked with a null receiver, and its
                            // result is cast to IDispatcher.
                            Method method = entryClass.getMethod("getInstance");
                            dispatcher = (IDispatcher) method.invoke(null);
                            coreNameDispatchers.put(coreName, dispatcher);
                        }
                        // 构造命令、分派结果按命令的对应关系
                        for (Object cmd : commandCoreNames.keySet()) {
                            Commands command = (Commands) cmd;
                            String coreName = (String) commandCoreNames
                                    .get(command);
                            // A command naming a core with no dispatcher aborts the whole load
                            // through ClassNotFoundException, which leads to recreate; a core
                            // whose getInstance returned null is simply left out of the table.
                            if (coreNameDispatchers.containsKey(coreName)) {
                                dispatcher = (IDispatcher) coreNameDispatchers
                                        .get(coreName);
                                if (dispatcher != null) {
                                    commandDispatchers.put(command, dispatcher);
                                }
                            } else {
                                throw new ClassNotFoundException();
                            }

                        }
                        // Registration happens only after the command table is complete, because
                        // each dispatcher receives the shared map along with the application
                        // context, CLIENT_PARAM_KEY_VE and the SDK listener.
                        for (Object coreName : coreNameDispatchers.keySet()) {
                            dispatcher = (IDispatcher) coreNameDispatchers.get(coreName);
                            dispatcher.register(context, CommonConst.CLIENT_PARAM_KEY_VE,
                                    SdkListener.getSdkListener(), commandDispatchers);
                        }
                        loaded = true;

                        return commandDispatchers;
                    }
                    // When a copy or storage check fails in initConfig, this returns null without
                    // wiping files or retrying.
                    return null;
                } catch (ClassNotFoundException e) {
                    SDKLog.w("creator", "找不到对应jar包入口类 ");
                } catch (IllegalAccessException e) {
                    SDKLog.w("creator", "创建jar入口类实例失败");
                } catch (IOException e) {
                    SDKLog.w("creator", e.getMessage());
                } catch (XmlPullParserException e) {
                    SDKLog.w("creator", e.getMessage());
                } catch (InvocationTargetException e) {
                    SDKLog.w("creator", "入口类实例化错误,配置文件错误？");
                } catch (NoSuchMethodException e) {
                    SDKLog.w("creator", "找不到入口实例方法 getInstance() ");
                }
                // Only the caught exceptions reach this point; others, such as a
                // ClassCastException from an entry class that does not implement IDispatcher,
                // propagate to the caller.
                loaded = false;
                return recreate();
            }
        }
        return null;
    }

}
