package com.aldelin.linkage.prefs;

import com.aldelin.linkage.App;

/**
 * Android手机端缓存信息
 */
public class Prefs {

    /**
     * 缓存前缀
     */
    public String prefix;

    /**
     * 代理类
     */
    private PrefsStore store;

    /**
     * All Prefs instances share the one PrefsStore, so keys stay apart only through the prefix.
     */
    public Prefs(String prefix) {
        this.prefix = prefix;
        this.store = PrefsStore.getInstance(App.getApplication());
    }

    /**
     * 获取默认缓存
     */
    public static Prefs createDefault() {
        return new Prefs("Default_SP");
    }

    /**
     * 指定缓存前缀
     */
    public static Prefs of(String prefix) {
        return new Prefs(prefix);
    }

    /**
     * Example: prefix "USER" and key "sid" give "USER_sid".
     */
    private String prefixKey(String key) {
        return prefix + "_" + key;
    }

    /**
     * 获取值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public String getString(String key, String defaultValue) {
        return store.getString(prefixKey(key), defaultValue);
    }

    /**
     * 添加值
     *
     * @param key   键
     * @param value 值
     */
    public void putString(String key, String value) {
        store.putString(prefixKey(key), value);
    }

    /**
     * 添加整型
     *
     * @param key   键
     * @param value 值
     */
    public void putInt(String key, int value) {
        store.putInt(prefixKey(key), value);
    }

    /**
     * 获取整型
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public int getInt(String key, int defaultValue) {
        return store.getInt(prefixKey(key), defaultValue);
    }

    /**
     * 添加Long类型数据
     *
     * @param key   键
     * @param value 值
     */
    public void putLong(String key, long value) {
        store.putLong(prefixKey(key), value);
    }

    /**
     * 获取Long类型数据
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public long getLong(String key, long defaultValue) {
        return store.getLong(prefixKey(key), defaultValue);
    }

    /**
     * 添加浮点型
     *
     * @param key   键
     * @param value 值
     */
    public void putFloat(String key, float value) {
        store.putFloat(prefixKey(key), value);
    }

    /**
     * 获取浮点型
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public float getFloat(String key, float defaultValue) {
        return store.getFloat(prefixKey(key), defaultValue);
    }

    /**
     * 获取Boolean类型
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(prefixKey(key), defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        store.putBoolean(prefixKey(key), value);
    }

    /**
     * 清除键值对
     *
     * @param key 键
     */
    public void remove(String key) {
        store.remove(prefixKey(key));
    }

    public boolean putObject(String key, Object value) {
        return store.putObject(prefixKey(key), value);
    }

    public Object getObject(String key, Object defaultValue) {
        Object result = store.getObject(prefixKey(key));
        return result != null ? result : defaultValue;
    }


}
