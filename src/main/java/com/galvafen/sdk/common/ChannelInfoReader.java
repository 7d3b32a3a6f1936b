/*
 * Reads channel configuration packed into the app's own APK. loadChannelFile opens the APK as a
 * zip file, scans its entries, and loads the first one whose name starts with META-INF/xychannel_
 * as Java Properties. getChannelInfo then looks up the requested keys in those properties. A
 * successful loadChannelFile must come before getChannelInfo, because the state lives in the
 * shared singleton.
 */
package com.galvafen.sdk.common;

import android.content.Context;

import com.galvafen.sdk.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelInfoReader {

    private Properties properties;
    private boolean loaded = false;
    private static final String CHANNEL_FILE_PREFIX = "META-INF/xychannel_";

    private static ChannelInfoReader instance;

    private ChannelInfoReader(){}

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ChannelInfoReader getInstance(){
        if (instance == null){
            instance = new ChannelInfoReader();
        }
        return instance;
    }

    /**
     * Returns null, after printing a stack trace, when nothing is loaded or the properties are
     * empty. Otherwise each key maps to its value, or to "" when absent: keys ("a","b") with only
     * a=1 give {a=1, b=""}. A repeated key appears once.
     */
    public Map<String, String> getChannelInfo(String... keys){
        if (!loaded || properties == null || properties.isEmpty()){
            //未初始化Channel文件
            new ExceptionInInitializerError("has your loadChannelFile() ?").printStackTrace();
            return null;
        }else {
            HashMap<String, String> hashMap = new HashMap<>();
            for (String keyItem : keys){
                LogUtils.d("METAINFContent->key:" + keyItem + ", value:" + properties.getProperty(keyItem,""));
                hashMap.put(keyItem,properties.getProperty(keyItem,""));
            }
            return hashMap;
        }
    }

    public boolean loadChannelFile(Context context){
        //从APK的META-INF/xychannel_条目中读取渠道配置
        loaded = false;
        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry>  zipEntryEnumeration =  zipfile.entries();

            while(zipEntryEnumeration.hasMoreElements()){

                ZipEntry zipEntry =   zipEntryEnumeration.nextElement();
                String entryName = zipEntry.getName();

                // Any entry name containing "../" ends the scan with false, even if a valid
                // channel entry would come later.
                if(entryName.contains("../")) {
                    return loaded;
                }
                if (entryName.startsWith(CHANNEL_FILE_PREFIX)){

                    // A dot anywhere in the name rejects the entry: META-INF/xychannel_abc is
                    // read, but META-INF/xychannel_abc.txt returns false.
                    if (entryName.contains(".")){
                        return loaded;
                    }
                    long size = zipEntry.getSize();
                    // getSize() can be -1 when unknown, and such entries are not read. A zero or
                    // unknown size still sets loaded to true while leaving properties as they
                    // were, which may be null.
                    if (size > 0) {
                        BufferedReader br =new BufferedReader(new InputStreamReader(zipfile.getInputStream(zipEntry)));
                        properties = new Properties();
                        properties.load(br);
                        br.close();
                    }
                    // Set only once the read above has not thrown.
                    loaded = true;

                    return loaded;
                }
            }

        } catch(IOException e) {
            e.printStackTrace();
        } finally{

            // Runs on every return path, including the early returns inside the loop.
            try {
                if (zipfile!=null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    // Reached when there is no channel entry or an IOException was thrown.
    return loaded;
    }


}
