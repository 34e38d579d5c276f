/*
 * Loads view settings from a raw XML resource and applies them to Android views by reflection.
 * read() gathers the element lists of the named config node and of every node reached through its
 * "parent" attribute, ancestors first. It turns each element into a ViewAttribute keyed by the id
 * resolved from R.id. invokeCustomMethod() later calls each configured method on a view, turning
 * the string params into typed values. mParamPrefix, mFirst and the cached R nested class are
 * static, so read() calls share them.
 */
package com.aldelin.mobile.library.controller.viewbehavioral.core;

import android.view.View;

import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.controller.viewbehavioral.IViewBehavioralControl;
import com.aldelin.mobile.library.controller.viewbehavioral.behavior.BehaviorButton;
import com.aldelin.mobile.library.controller.viewbehavioral.behavior.BehaviorCheckBox;
import com.aldelin.mobile.library.controller.viewbehavioral.behavior.BehaviorMultiOptional;
import com.aldelin.mobile.library.controller.viewbehavioral.behavior.BehaviorOptional;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.util.XmlParser;
import com.aldelin.mobile.library.util.annotation.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 控件行为核心解析类
 */
public class ControllerCore {

	/**
	 * 配置文件解析类
	 */
	private static XmlParser mConfiguration = new XmlParser(GlobalApplication
			.getInstance().getResources()
			.openRawResource(R.raw.view_config));

	/**
	 * 标签——使用默认设置
	 */
	public static final String TAG_USE_DEFAULT = "default";

	/**
	 * 默认方法名称
	 */
	public static final String DEFAULT_METHOD = "setText";

	/**
	 * Prepended to request keys. It stays null until setPrefix() or the first read() fills it, and
	 * once it is non-null later reads keep it.
	 */
	private static String mParamPrefix;
	/**
	 * Caches the nested R class used by the most recent lookup, such as R.id, so repeated lookups
	 * of the same kind skip the class scan.
	 */
	private static Class<?> mResIDClass;

	/**
	 * True until getConfigNodes() handles the first matched node of a read, so only the requested
	 * node, not its ancestors, can supply key-prefix.
	 */
	private static boolean mFirst = true;
	/**
	 * 所需反射用到的基本数据类型或String类型在java中的类名称所对应的实体
	 */
	private static HashMap<String, Class<?>> mObjectReference = new HashMap<String, Class<?>>();

	/**
	 * 所需反射用到的基本数据类型或String类型在java中的类名称所对应的包装类
	 */
	private static HashMap<String, Class<?>> mObjectReferenceWrap = new HashMap<String, Class<?>>();

	/**
	 * 所有控件行为处理类
	 */
	private static ArrayList<Class<?>> mBehaviorClass;

	/**
	 * 控制控件设置属性
	 */
	public static class ViewAttribute {
		/**
		 * The value of the R.id field named by key, or -1 when findIdByResName() cannot resolve
		 * it.
		 */
		public Integer viewId;
		public String key = null;
		public String requestKey = null;
		public String requestDefault = null;
		public String type = null;
		/**
		 * Left null by read() when the required attribute is neither "true" nor "false".
		 */
		public Boolean required = false;
		public Boolean optionalCallback = false;
		public String requiredRemind = "";
		public String validateMethoid = "";
		public Boolean addClearSelection = false;
		public String visible = "visible";
		public HashMap<String, HashMap<String, String>> method = new HashMap<String, HashMap<String, String>>();
		public Integer maxLength;
		public Integer minLength;

		/**
		 * 以key判断相等，hashCode与之保持一致
		 */
		@Override
		public boolean equals(Object o) {
			// Two attributes are equal when their keys match, whatever their other fields hold.
			return o == this
					|| (o instanceof ViewAttribute && ((ViewAttribute) o).key
							.equals(key));
		}

		@Override
		public int hashCode() {
			return key != null ? key.hashCode() : super.hashCode();
		}
	}

	/**
	 * 设置属性前置名，如有需要
	 * 
	 * @param prefix
	 */
	public static void setPrefix(String prefix) {
		mParamPrefix = prefix;
	}

	/**
	 * 获取属性前置名，如没有则默认没有
	 */
	public static String getPrefix() {
		return mParamPrefix;
	}

	/**
	 * 读取并解析配置文件
	 * 
	 * @param name
	 *            根节点名称
	 * @return 返回所有控制控件设置属性
	 */
	public static LinkedHashMap<Integer, ViewAttribute> read(String name) {
		// Reset so the prefix check in getConfigNodes() runs again for this read.
		mFirst = true;
		// 控制控件设置属性列表
		LinkedHashMap<Integer, ViewAttribute> vcs = new LinkedHashMap<Integer, ViewAttribute>();
		// getConfigNodes() adds ancestor lists before the named node's own list, so parent entries
		// are put into vcs first.
		List<NodeList> allParentNodes = new ArrayList<NodeList>();
		getConfigNodes(name, allParentNodes);
		for (NodeList nodes : allParentNodes) {
			int length = nodes.getLength();
			for (int index = 0; index < length; index++) {
				Node currentNode = nodes.item(index);
				if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
					// 控制控件设置属性
					ViewAttribute config = new ViewAttribute();
					// 获得节点属性key
					Element element = (Element) nodes.item(index);
					// DOM getAttribute returns an empty string for a missing attribute, so the
					// equals checks below never meet null.
					String key = element.getAttribute("key");
					// 获得节点属性request-key
					String uploadKey = element.getAttribute("request-key");
					// 获得节点属性request-default
					String requestDefault = element.getAttribute("request-default");
					// 获得节点属性type
					String type = element.getAttribute("type");
					// 获得节点属性required
					Boolean required = null;
					if (element.getAttribute("required").equals("true")) {
						required = true;
					} else if (element.getAttribute("required").equals("false")) {
						required = false;
					}
					// 获得节点属性optional-callback
					boolean optionalCallback;
					if (element.getAttribute("optional-callback").equals("true")) {
						optionalCallback = true;
					} else {
						optionalCallback = false;
					}
					// 获得节点属性no-prefix
					boolean noPrefix;
					if (element.getAttribute("no-prefix").equals("true")) {
						noPrefix = true;
					} else {
						noPrefix = false;
					}
					// 获得节点属性clear-selection
					boolean clearSelection;
					if (element.getAttribute("clear-selection").equals("true")) {
						clearSelection = true;
					} else {
						clearSelection = false;
					}

					// 获得节点属性required-remind
					String requiredRemind = element.getAttribute("required-remind");
					// 获得节点属性validate-method
					String validateMethod = element.getAttribute("validate-method");
					// 获得节点属性visible
					String visible = element.getAttribute("visible");
					// 获得节点属性maxLength
					int maxLength = Utils.convertToInt(element.getAttribute("maxLength"), 10000);
					// 获得节点属性minLength
					int minLength = Utils.convertToInt(element.getAttribute("minLength"), 0);

					// 获取子节点
					NodeList cNodes = element.getChildNodes();
					// Each method child becomes one entry in config.method, a HashMap. A repeated
					// method name replaces the earlier one, and the map's iteration order need not
					// follow the document.
					for (int childIndex = 0; childIndex < cNodes.getLength(); childIndex++) {
						Node node = cNodes.item(childIndex);
						// 寻找method节点
						if (node.getNodeType() == Node.ELEMENT_NODE
								&& node.getNodeName().equals("method")) {
							// 存放参数类型和值的键值对
							HashMap<String, String> mParams = new LinkedHashMap<String, String>();

							// 获取单个method节点
							element = (Element) node;
							// 获取方法名称
							String mName = element.getAttribute("name");
							if (element.hasChildNodes()) {
								// 获取param节点
								NodeList pNodes = element.getChildNodes();
								for (int paramIndex = 0; paramIndex < pNodes
										.getLength(); paramIndex++) {
									// 获取单个param节点的值
									Node pNode = pNodes.item(paramIndex);
									// Child index counts text nodes too. With whitespace between
									// two Integer params, the keys become "Integer" at index 1 and
									// "Integer#3" at index 3. The LinkedHashMap keeps them in
									// document order.
									if (pNode.getNodeType() == Node.ELEMENT_NODE) {
										Element pElement = (Element) pNode;
										String pType = pElement
												.getAttribute("type");
										String pValue = pElement
												.getAttribute("value");

										// Params are keyed by type name in document order; a repeated
										// type gets a "#index" suffix so each param is kept.
										String mapKey = mParams.containsKey(pType) ? pType + "#" + paramIndex : pType;
										mParams.put(mapKey, pValue);
									}
								}
							}
							// 缓存方法名和参数类型和值
							config.method.put(mName, mParams);
						}
					}

					config.key = key;
					// Resolves the key as an R.id field name; an unknown name yields -1.
					config.viewId = findIdByName(key);
					// The prefix is added only to a non-blank request-key whose no-prefix
					// attribute is not "true". For example, prefix "user." and "name" give
					// "user.name".
					if (!noPrefix && uploadKey.trim().length() != 0) {
						uploadKey = mParamPrefix + uploadKey;
					}
					config.requestKey = uploadKey;
					// A blank request-default is stored as null rather than an empty string.
					if (requestDefault.trim().length() == 0) {
						requestDefault = null;
					}
					config.requestDefault = requestDefault;
					config.type = type;
					config.required = required;
					config.requiredRemind = requiredRemind;
					config.validateMethoid = validateMethod;
					config.optionalCallback = optionalCallback;
					config.addClearSelection = clearSelection;
					config.visible = visible;
					config.maxLength = maxLength;
					config.minLength = minLength;
					// A later element with the same view id, such as a child config redefining a
					// parent's key, replaces the earlier value. LinkedHashMap keeps the entry's
					// first insertion position.
					vcs.put(config.viewId, config);
				}
			}
		}
		return vcs;
	}

	static {
		// 获取所有的基本数据类型实例到缓存中，以便通过配置文件获得控件对应的方法后反射所需
		mObjectReference.put("String", String.class);
		// Primitive types are tried first when looking up the target method. Resource maps to int
		// because resource ids are ints.
		mObjectReference.put("Integer", int.class);
		mObjectReference.put("Float", float.class);
		mObjectReference.put("Boolean", boolean.class);
		mObjectReference.put("CharSequence", CharSequence.class);
		mObjectReference.put("Long", long.class);
		mObjectReference.put("Double", double.class);
		mObjectReference.put("Resource", int.class);

		// Wrapper types give both the fallback method signature and the valueOf(String) used to
		// convert config values.
		mObjectReferenceWrap.put("String", String.class);
		mObjectReferenceWrap.put("Integer", Integer.class);
		mObjectReferenceWrap.put("Float", Float.class);
		mObjectReferenceWrap.put("Boolean", Boolean.class);
		mObjectReferenceWrap.put("CharSequence", CharSequence.class);
		mObjectReferenceWrap.put("Long", Long.class);
		mObjectReferenceWrap.put("Double", Double.class);
		mObjectReferenceWrap.put("Resource", int.class);

		// getAllClasseInstanceInPkg() instantiates these in this order, so a later class with the
		// same Type key replaces an earlier one.
		mBehaviorClass = new ArrayList<Class<?>>();
		mBehaviorClass.add(BehaviorCheckBox.class);
		mBehaviorClass.add(BehaviorMultiOptional.class);
		mBehaviorClass.add(BehaviorOptional.class);
		mBehaviorClass.add(BehaviorButton.class);
	}

	/**
	 * 由节点名获取相应节点，并沿“parent”属性向上递归获取父节点 <br />
	 * 只获取线性树，无分支
	 * 
	 * @param rootNodeName
	 * @param nodes
	 *            存放所有与name相匹配的节点的子节点列表
	 */
	private static void getConfigNodes(String rootNodeName, List<NodeList> nodes) {
		// Recursion continues only for names Utils.validateString accepts; a node without a parent
		// attribute passes the empty string here.
		if (Utils.validateString(rootNodeName)) {
			// 获取所有与name相比配的节点
			NodeList rootNodes;
			// getElementsByTagName searches every descendant, so the name must be unique across
			// the whole file, not just among direct children.
			rootNodes = mConfiguration.getRootElement().getElementsByTagName(
					rootNodeName);
			// 如果存在多个,则抛出异常
			if (rootNodes.getLength() > 1) {
				throw new RuntimeException("The config name must be unique----->:" + rootNodeName);
			}
			// 如果没有，则直接返回
			else if (rootNodes.getLength() == 0) {
				return;
			}

			Node rootNode = rootNodes.item(0);
			if (rootNode.getNodeType() == Node.ELEMENT_NODE) {
				// setPrefix() takes priority; otherwise the requested node's key-prefix is used,
				// which is an empty string when absent.
				if (mFirst) {
					mParamPrefix = mParamPrefix == null ? ((Element) rootNode)
							.getAttribute("key-prefix") : mParamPrefix;
					mFirst = false;
				}

				String parentName = ((Element) rootNode)
						.getAttribute("parent");
				// The parent is handled before this node's children are added, which puts
				// inherited entries ahead of the node's own ones.
				getConfigNodes(parentName, nodes);
				if (rootNode.hasChildNodes()) {
					nodes.add(rootNode.getChildNodes());
				}
			}
		}
	}

	/**
	 * 获得当前包下所有控件行为方法实例
	 * 
	 * @return 以Type注解的type为key，实例为value的hash表
	 */
	public static HashMap<String, IViewBehavioralControl> getAllClasseInstanceInPkg() {
		// Only the first value of each class's Type annotation becomes its key, and each class
		// needs a public no-arg constructor. A class without the annotation makes getAnnotation
		// return null, and the resulting exception, like any other, returns null for the whole
		// map.
		HashMap<String, IViewBehavioralControl> control = new HashMap<String, IViewBehavioralControl>(mBehaviorClass
				.size());
		try {
			for (Class<?> cls : mBehaviorClass) {
				Type type = cls.getAnnotation(Type.class);
				if (type.type() != null && type.type().length != 0) {
					String key = type.type()[0];
					Constructor<?> constructor = cls.getConstructor();
					Object instance = constructor.newInstance();
					if (instance instanceof IViewBehavioralControl) {
						control.put(key, (IViewBehavioralControl) instance);
					}
				} else {
					Debug.print("*********The Type annonation can not be found in Class " + cls.getName() + "*********");
				}
			}
		} catch (Exception e) {
			Debug.Log(e);
			return null;
		}
		return control;
	}

	/**
	 * 获取基本数据类型所对应的包装类对象
	 * 
	 * @param cls
	 * @throws ClassNotFoundException
	 */
	Class<?> getWrapperClass(Class<?> cls) throws ClassNotFoundException {
		// 获取输入参数的包装类
		Class<?> wrapper = null;
		if (cls.equals(int.class)) {
			wrapper = Integer.class;
		} else {
			String name = cls.getName();
			String first = name.substring(0, 1).toUpperCase();
			wrapper = Class.forName(first + name.substring(1, name.length()));
		}
		return wrapper;
	}

	/**
	 * 调用控件的指定方法并赋以参数值
	 * 
	 * @param attr
	 * @param view
	 * @param srcObj
	 * @return 若配置文件未配置此控件则返回false
	 */
	public static boolean invokeCustomMethod(ViewAttribute attr, View view, Object srcObj) {
		// 如果没有配置，则直接返回不解析了
		if (attr.method == null || attr.method.size() == 0) {
			// Returns false only when nothing is configured; once methods exist, the result is
			// true even if every call fails.
			return false;
		}

		// 遍历所有配置的方法及其相应的参数
		Iterator<Map.Entry<String, HashMap<String, String>>> mEntry = attr.method
				.entrySet().iterator();
		while (mEntry.hasNext()) {
			// Reset for each method, so a default param in one method does not affect the others.
			boolean useDefMethod = false;
			Map.Entry<String, HashMap<String, String>> entry = mEntry.next();
			String mName = entry.getKey();
			HashMap<String, String> mParams = entry.getValue();

			// 方法的所有参数实例
			Class<?> pTypes[] = new Class<?>[mParams.size()];
			// 方法的所有包装类参数实例
			Class<?> pTypesWrap[] = new Class<?>[mParams.size()];
			// 方法所有参数的实例
			Object pObjs[] = new Object[pTypesWrap.length];
			// Any failure is logged and the loop moves on to the next configured method.
			try {
				// 如果方法名称为“default”则使用默认方法
				if (!mName.equals(TAG_USE_DEFAULT)) {
					// 方法参数index，与上面三个参数数组对应
					int paramIndex = 0;
					Iterator<Map.Entry<String, String>> pEntry = mParams.entrySet()
							.iterator();
					while (pEntry.hasNext()) {
						// 逐个处理参数以及传入值
						Map.Entry<String, String> paramEntry = pEntry.next();
						// Strips the duplicate-type suffix, so "Integer#3" becomes "Integer".
						String pKey = paramEntry.getKey().split("#")[0];
						String value = paramEntry.getValue();
						// A param whose type or value is "default" makes the whole method fall
						// back to setText, and its other params are ignored.
						if (paramEntry.getKey().equals(TAG_USE_DEFAULT)
								|| paramEntry.getValue().equals(TAG_USE_DEFAULT)) {
							useDefMethod = true;
							break;
						}

						Class<?> clsWrap = mObjectReferenceWrap.get(pKey);
						Object o = null;
						if (clsWrap == String.class
								|| clsWrap == CharSequence.class) {
							o = value;
						} else if (pKey.equals("Resource")) {
							o = getResId(value);
						} else {
							try {
								// 通过包装类的valueOf方法将字符串转换为参数值
								Method method = clsWrap.getMethod("valueOf",
										new Class<?>[] { String.class });
								// valueOf(String) turns "5" into Integer 5; Method.invoke unboxes
								// it when the signature found is the primitive one.
								o = method.invoke(null, new Object[] { value });
							} catch (Exception e) {
								Debug.Log(e);
							}
						}
						pTypesWrap[paramIndex] = clsWrap;
						pTypes[paramIndex] = mObjectReference.get(pKey);
						pObjs[paramIndex] = o;
						paramIndex++;
					}
				} else {
					useDefMethod = true;
				}

				// Tries the primitive signature first, such as setMaxLines(int), then the wrapper
				// signature if that method does not exist.
				if (!useDefMethod) {
					Method target = null;
					try {
						// 首先使用基本类型参数查找方法
						target = view.getClass().getMethod(mName, pTypes);
					} catch (NoSuchMethodException nse) {
						// 如果没有则使用包装类
						target = view.getClass().getMethod(mName, pTypesWrap);
					}
					// 调用指定方法并赋以参数
					target.invoke(view, pObjs);

				} else {
					// setText(CharSequence) receives srcObj, or an empty string when it is null. A
					// srcObj that is not a CharSequence makes invoke throw, and that exception is
					// logged.
					Method target = view.getClass().getMethod(DEFAULT_METHOD,
							CharSequence.class);
					target.invoke(view, srcObj == null ? "" : srcObj);
				}
			} catch (Exception e) {
				Debug.Log(e);
			}
		}
		return true;
	}

	/**
	 * 由控件名字获取其ID
	 * 
	 * @param name
	 *            R.id中的字段名称
	 */
	private static int findIdByName(String name) {
		return findIdByResName("id", name);
	}

	/**
	 * 由资源名称获取资源id
	 * 
	 * @param resCls
	 *            资源对应的类，如R.id或R.string等等
	 * @param name
	 *            类中的字段名称
	 * @return 找不到时返回-1
	 */
	private static int findIdByResName(String resCls, String name) {
		try {
			// The scan is repeated only when the requested kind differs from the cached one, for
			// example switching from "id" to "string".
			if (mResIDClass == null || !mResIDClass.getSimpleName().equals(resCls)) {
				mResIDClass = null;
				// 获取项目中的R文件
				Class<?>[] classes = Class.forName(Utils.getString(R.string.pkg_name) + ".R").getClasses();
				for (Class<?> cls : classes) {
					if (cls.getSimpleName().equals(resCls)) {
						mResIDClass = cls;
						break;
					}
				}
			}
			if (mResIDClass != null) {
				// 获得ID的真实值
				return mResIDClass.getField(name).getInt(null);
			} else {
				throw new IllegalArgumentException("Can not find the id with the given name " + name);
			}
		} catch (Exception e) {
			Debug.Log(e);
			// -1 covers every failure: missing R class, missing nested class or missing field.
			return -1;
		}
	}

	/**
	 * 返回字符串所代表资源ID
	 * 
	 * @param str
	 *            输入的字符串，需为类似“R.xx.xx”的格式
	 */
	private static int getResId(String str) {
		// Dots are turned into dashes before splitting, so "R.string.title" becomes ["R",
		// "string", "title"] and looks up field title in R.string. Any other part count throws.
		String[] res = str.replace(".", "-").split("-");
		if (res.length == 3) {
			return findIdByResName(res[1], res[2]);
		}
		throw new IllegalArgumentException("The value with the type \"Resource\" must like \"R.xx.xx\"");
	}
}
