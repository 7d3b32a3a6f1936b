/*
 * Builds ad settings and the ad plugin from files in the app's assets. loadParams reads a
 * properties asset into a GalvaFenAdParams, merging JSON-object values into it, and records the
 * screen orientation. generateAdParams turns those params into plugin-specific params using a
 * parser class that it finds by reflection on the caller's generic superclass. loadPlugin reads an
 * XML asset and creates the class it names. generateAdParams and loadPlugin log any failure and
 * return null instead of throwing.
 */
package com.galvafen.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.galvafen.ad.common.IAdParamParser;
import com.galvafen.ad.common.IAdPlugin;
import com.galvafen.ad.common.GalvaFenAdParams;
import com.galvafen.ad.common.GalvaFenAdShowCase;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.ReflexUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdPluginUtils {
	/**
	 * Asset read by loadPlugin; the properties asset used by loadParams is named inline.
	 */
	private static final String XY_PLUGIN_CONFIG_NAME = "xy_plugin_config.xml";
	
	/**
	 * load ad's params from the developer properties in assets
	 */
	public static GalvaFenAdParams loadParams(Activity activity){
		GalvaFenAdParams params = new GalvaFenAdParams();
		Map<String, String> adParams = DeviceUtils.App.getAssetPropConfig(activity, "xy_developer_config.properties");
		for (Map.Entry<String, String> entry : adParams.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            
            if (StringUtils.isEmpty(v, k)) continue;
            
            // a JSON object value is merged in, any other value is stored as is
            Map result = null;
            try {
            	// If fastjson cannot read the value as an object, result stays null and the raw
            	// string is stored. For example, key=abc stores key as "abc", while key={"a":"1"}
            	// adds a=1 and does not store key itself.
            	result = JSON.parseObject(v, Map.class);
            } catch (Exception e) {}
            
            if (result == null) {
            	params.put(k, v);
            } else {
            	params.putAll(result);
            }
        }
		// Orientation comes from the activity when the params are loaded, not from the properties.
		params.setIsLand(DeviceUtils.App.isLandscape(activity));
		return params;
	}
	
	/**
	 * generate ad's params from GalvaFenAdParams, using the parser given as the
	 * second type argument of the caller's superclass
	 */
	public static <T> T generateAdParams(Class callerClass, GalvaFenAdParams params, GalvaFenAdShowCase showCase){
		T adParams = null;
		try {
			// Index 1 requires the caller to extend a generic class with at least two type
			// arguments, the second a concrete class. For example, in X extends Base<A, P>, P is
			// the parser. A raw superclass, or a type variable in that slot, makes a cast fail;
			// the catch below logs it and null is returned.
			Class parserClass = (Class) ((ParameterizedType)callerClass.getGenericSuperclass()).getActualTypeArguments()[1];
			
			// A new parser is created from its class name on every call.
			IAdParamParser parser = (IAdParamParser) ReflexUtils.newInstance(parserClass.getName());
			// The cast to T is unchecked, so a type mismatch shows up only where the caller uses
			// the result.
			adParams = (T) parser.parser(params, showCase);
		}catch(Exception e){
			LogUtils.e(e);
		}
		return adParams;
	}
	
	/**
	 * load the ad plugin named in the assets config file <br>
	 * if the plugin can't be loaded, the function will return null.
	 */
	public static IAdPlugin loadPlugin(Context context){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
	        AssetManager assetManager = context.getAssets();
	        // A missing asset throws here and is caught below, so the method returns null.
	        InputStream in = assetManager.open(XY_PLUGIN_CONFIG_NAME);
	        Document doc;
	        try {
	            doc = db.parse(in);
	        } finally {
	            in.close();
	        }
	        // Only the first ads element and its first ad child are read. If ads is absent,
	        // item(0) is null and the next call throws NullPointerException, which the outer catch
	        // handles.
	        Element adsElement = (Element) doc.getElementsByTagName("ads").item(0);
	        Element adElement = (Element) adsElement.getElementsByTagName("ad").item(0);
	        String pluginName = adElement.getAttribute("name");
	        // The name attribute is used as a class name. The created object must implement
	        // IAdPlugin, or the cast throws and the method returns null.
	        return (IAdPlugin) ReflexUtils.newInstance(pluginName);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(e.getMessage());
		}
		return null;
	}
	
}
