/*
 * Keeps the plugin registry. loadConfig turns an XML description into config lists grouped by
 * PluginType. initPlugins then loads each listed class by reflection, initializes it with the SDK
 * context and stores it under its class name. getConfigs and getPlugin only read these maps, so
 * they see data only after both steps have run in that order. Neither map is cleared, so a second
 * loadConfig adds to the entries or replaces them.
 */
package com.galvafen.sdk.plugins;

import android.util.Xml;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.plugins.PluginUtils.PluginType;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginFactory {

	public static PluginFactory instance;
	
	/**
	 * A type gets a list only once its plural end tag is reached, and the list keeps document
	 * order.
	 */
	private Map<PluginType, List<PluginConfig>> configsByType;
	private Map<String, IBasePlugins> pluginsByName;
	
	public PluginFactory(){
		
		this.configsByType = new HashMap<PluginType, List<PluginConfig>>();
		this.pluginsByName = new HashMap<String, IBasePlugins>();
	}
	
	public static synchronized PluginFactory getInstance(){
		
		if (instance == null){
			instance = new PluginFactory();
		}
		return instance;
	}
	
	/**
	 * The input is parsed as XML. A plural tag (datas, pushs, bugs, sdks) starts a new list and a
	 * singular start tag starts a new config and fills it in from its attributes; its end tag appends it.
	 * The plural end tag stores the list under its type.
	 */
	private void parseConfig(String xml){
		
		//解析xml格式的配置文件
		
		XmlPullParser parser = Xml.newPullParser();
		// Both stay null until their tags appear, so a singular tag outside any plural tag makes
		// configs.add throw NullPointerException.
		List<PluginConfig> configs = null;
		PluginConfig config = null;
		int eventType;
		
		try {
			parser.setInput(new StringReader(xml));
			eventType = parser.getEventType();
		
			while (eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					String startTag = parser.getName();
					
					if (PluginUtils.DATAS_TAG.equals(startTag)){
						configs = new ArrayList<PluginConfig>();
					}
					else if (PluginUtils.PUSHS_TAG.equals(startTag)){
						configs = new ArrayList<PluginConfig>();
					}
					else if (PluginUtils.BUGS_TAG.equals(startTag)){
						configs = new ArrayList<PluginConfig>();
					}
					else if (PluginUtils.SDKS_TAG.equals(startTag)){
						configs = new ArrayList<PluginConfig>();
					}
					else if (PluginUtils.DATA_TAG.equals(startTag)){
						config = new PluginConfig();
					}
					else if (PluginUtils.PUSH_TAG.equals(startTag)){
						config = new PluginConfig();
					}
					else if (PluginUtils.BUG_TAG.equals(startTag)){
						config = new PluginConfig();
					}
					else if (PluginUtils.SDK_TAG.equals(startTag)){
						config = new PluginConfig();
					}
					
					if (PluginUtils.DATA_TAG.equals(startTag) 
						|| PluginUtils.PUSH_TAG.equals(startTag) 
						|| PluginUtils.BUG_TAG.equals(startTag)
						|| PluginUtils.SDK_TAG.equals(startTag)){
						
						// Attributes are only readable at the start tag.
						String identity = parser.getAttributeValue(parser.getNamespace(), "identity");
						String name = parser.getAttributeValue(parser.getNamespace(), "name");
						String type = parser.getAttributeValue(parser.getNamespace(), "type");
						
						if (type != null){
							// A non-numeric type throws NumberFormatException, which neither catch
							// below handles, so it escapes loadConfig.
							config.setType(Integer.valueOf(type));
						}
						config.setName(name);
						config.setIdentity(identity);
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					
					String endTag = parser.getName();
					
					if (PluginUtils.DATA_TAG.equals(endTag) 
						|| PluginUtils.PUSH_TAG.equals(endTag) 
						|| PluginUtils.BUG_TAG.equals(endTag)
						|| PluginUtils.SDK_TAG.equals(endTag)){
						
						configs.add(config);
						
					}
					else if (PluginUtils.DATAS_TAG.equals(endTag)){
						// A repeated plural section replaces the list its earlier copy stored
						// instead of merging with it.
						configsByType.put(PluginType.DATA, configs);
					}
					else if (PluginUtils.PUSHS_TAG.equals(endTag)){
						configsByType.put(PluginType.PUSH, configs);
					}
					else if (PluginUtils.BUGS_TAG.equals(endTag)){
						configsByType.put(PluginType.BUG, configs);
					}
					else if (PluginUtils.SDKS_TAG.equals(endTag)){
						configsByType.put(PluginType.SDK, configs);
					}
					
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML ends parsing with a log entry, and lists already stored stay in the
			// map.
			LogUtils.e("", e);
		} catch (IOException e) {
			LogUtils.e("", e);
		}
	}
	
	public IBasePlugins getPlugin(PluginConfig config){
		// Null when initPlugins has not run or when this config's plugin failed to load.
		return pluginsByName.get(config.getName());
	}
	
	public List<PluginConfig> getConfigs(PluginType type){
		
		// Unknown types get a fresh empty list. A known type gets the stored list itself, so a
		// caller's changes reach the factory.
		if (!configsByType.containsKey(type)){
			return new ArrayList<PluginConfig>();
		}
		
		return configsByType.get(type);
	}
	
	public void loadConfig(String xml){
		
		parseConfig(xml);
	}
	
	/**
	 * Run after loadConfig and once GalvaFenGameSDK has a context. A plugin that fails is logged and
	 * skipped, so the others still load. If a class name repeats, the later instance replaces the
	 * earlier one.
	 */
	public void initPlugins(){
		
		if (configsByType.isEmpty()){
			
			return;
		}
		
		// Types follow HashMap order, not document order, while configs within a type load in
		// document order.
		for (PluginType type : configsByType.keySet()){
			
			for (PluginConfig config : configsByType.get(type)){
				
				try {
				    // The class must declare its own static no-argument getInstance, since
				    // getDeclaredMethod skips inherited methods and invoke(null) has no receiver.
				    // A missing class, a missing method or a failed IBasePlugins cast all land in
				    // the catch.
				    Class<? extends Object> clazz = Class.forName(config.getName());
					Method method = clazz.getDeclaredMethod("getInstance");
					IBasePlugins instance = (IBasePlugins) method.invoke(null);
					instance.init(GalvaFenGameSDK.getInstance().getContext());
					// Stored only after init returns, so getPlugin never gives out a plugin whose
					// init threw.
					pluginsByName.put(config.getName(), instance);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("PluginFactory initComponent", e);
				}
			}
		}
	}
}
