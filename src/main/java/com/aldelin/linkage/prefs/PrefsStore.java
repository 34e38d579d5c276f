/*
 * A two-level key-value store over the default SharedPreferences. An in-memory HashMap answers
 * reads first, and each write updates that map at once and is also queued as a key/value Pair for
 * a background thread to copy into SharedPreferences. Each typed put updates the cache, enqueues a
 * Pair and starts a writer thread through startWriter. flushToPrefs drains the queue, in order,
 * into one editor and applies it. Typed gets fall back to SharedPreferences when the cache lacks
 * the key or holds another type. Objects are stored as Base64 text of Java serialization and
 * decoded on first read.
 */
package com.aldelin.linkage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * 主要实现如下两点：
 * A. 持久化缓存
 * B. 内存缓存
 */
public class PrefsStore implements Observer {
    // 单一实例
    private static PrefsStore instance;
    // 待写入的对象
    private final ConcurrentLinkedQueue<Pair<String, Object>> pendingWrites;
    /**
     * Looked up once by reflection. It is null when Editor has no apply method, and applyEdits
     * then uses commit instead.
     */
    private final static Method applyMethod = findApplyMethod();
    /**
     * Only caller threads read or change this map. The writer threads never touch it; they work
     * only with pendingWrites and prefs.
     */
    private HashMap<String, Object> cache;
    private SharedPreferences prefs;
    /**
     * The last thread started by scheduleWrite or startWriter. scheduleWrite checks it so that it
     * does not start a second delayed writer.
     */
    private Thread writerThread;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private PrefsStore(Context context) {
        pendingWrites = new ConcurrentLinkedQueue<Pair<String, Object>>();
        cache = new HashMap<String, Object>();
        synchronized (this) {
            if (prefs == null) {
                // Uses the application's default preferences file. Keys from every Prefs prefix
                // therefore live in this one file, kept apart only by their prefixes.
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
        }
    }

    /**
     * 获取唯一实例
     *
     * @param context 上下文
     * @return 唯一实例
     */
    public static PrefsStore getInstance(Context context) {
        // Only the first call's context is used. Later contexts are ignored until reset clears the
        // instance.
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore(context);
                }
            }
        }
        return instance;
    }

    private static Method findApplyMethod() {
        Method m = null;
        try {
            m =
                    SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException x) {
            // Do nothing
        }
        return m;
    }

    /**
     * Calls apply through reflection, which writes asynchronously. If apply is missing, or the
     * call throws either reflective exception, control falls through to the synchronous commit.
     */
    public static void applyEdits(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException x) {
                // Do nothing
            } catch (IllegalAccessException x) {
                // Do nothing
            }
        }

        editor.commit();
    }

    /**
     * Flushes queued writes on the calling thread before clearing prefs and instance. The next
     * getInstance then builds a new store with an empty cache, and later flushes on this old
     * object return without writing.
     */
    public void reset() {
        flushToPrefs();
        prefs = null;
        instance = null;
    }

    private boolean isPrefsNull() {
        if (prefs == null) {
            return true;
        }
        return false;
    }

    /**
     * Observer callback. Only Pair data is queued; anything else is ignored. The write is delayed
     * through scheduleWrite instead of starting right away.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Pair) {
            synchronized (pendingWrites) {
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    Pair<String, Object> pair = (Pair<String, Object>) data;
                    pendingWrites.add(pair);
                }
            }
            scheduleWrite();
        }

    }

    /**
     * Starts a thread only when no writer is alive. That thread sleeps 3 seconds and then flushes,
     * so three updates arriving within those seconds are written by one editor. If a writer
     * started by either method is still alive, the pair waits for whichever flush next drains the
     * queue.
     */
    private void scheduleWrite() {
        if (writerThread == null || !writerThread.isAlive()) {
            writerThread = new Thread() {
                @Override
                public void run() {
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    flushToPrefs();
                }
            };
            writerThread.setPriority(Thread.MAX_PRIORITY);
            writerThread.start();
        }
    }

    /**
     * Starts a new thread on every call without checking for an existing one, and flushes at once.
     * Concurrent flushes take turns on the pendingWrites lock.
     */
    public void startWriter() {
        writerThread = new Thread() {
            @Override
            public void run() {
                flushToPrefs();
            }
        };
        writerThread.setPriority(Thread.MAX_PRIORITY);
        writerThread.start();
    }

    private void flushToPrefs() {
        // Reads prefs once into a local, so a concurrent reset cannot null it partway through.
        // When prefs is null, the queue is left intact.
        SharedPreferences current = prefs;
        if (current == null) {
            return;
        }
        SharedPreferences.Editor editor = current.edit();

        // Holding the lock while draining and applying keeps pairs from two writer threads from
        // being split across separate editors. Pairs go in queue order, so a later put for the
        // same key wins.
        synchronized (pendingWrites) {
            while (!pendingWrites.isEmpty()) {
                Pair<String, Object> pair = pendingWrites.remove();
                String key = pair.first;
                Object data = pair.second;
                // A null value becomes a removal, which is how remove and putString(key, null)
                // delete a key. Values of types other than the five listed are dropped without any
                // write.
                if (data == null) {
                    editor.remove(key);
                } else if (data instanceof String) {
                    editor.putString(key, (String) data);
                } else if (data instanceof Integer) {
                    editor.putInt(key, (Integer) data);
                } else if (data instanceof Long) {
                    editor.putLong(key, (Long) data);
                } else if (data instanceof Float) {
                    editor.putFloat(key, (Float) data);
                } else if (data instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) data);
                }
            }
            applyEdits(editor);
        }
    }

    /**
     * Returns a new empty map, not the cache, or null once prefs has been cleared.
     */
    @Deprecated
    public HashMap<String, Object> getCache() {
        return (isPrefsNull()) ? null : (new HashMap<String, Object>());
    }

    /**
     * 读取缓存
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public String getString(String key, String defaultValue) {
        // The cache counts only when it holds a String. Otherwise SharedPreferences is read. For
        // example, after putString(key, null), this returns the old persisted value until the
        // writer's removal lands.
        Object returnValue = cache.get(key);
        if ((returnValue != null) && (returnValue instanceof String)) {
            return returnValue.toString();
        } else {
            return prefs.getString(key, defaultValue);
        }
    }

    /**
     * 写入缓存
     *
     * @param key   键
     * @param value 值
     */
    public void putString(String key, String value) {
        // Updating the cache first means reads made right after the put see the new value before
        // the background write finishes.
        cache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        startWriter();
    }

    /**
     * 写入缓存
     *
     * @param key   键
     * @param value 值
     */
    public void putInt(String key, int value) {
        cache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        startWriter();
    }

    /**
     * 读取缓存
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public int getInt(String key, int defaultValue) {
        Object returnValue = cache.get(key);
        if ((returnValue != null) && (returnValue instanceof Integer)) {
            return ((Integer) returnValue).intValue();
        } else {
            return prefs.getInt(key, defaultValue);
        }
    }

    /**
     * 写入缓存
     *
     * @param key   键
     * @param value 值
     */
    public void putFloat(String key, float value) {
        cache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        startWriter();
    }

    /**
     * 读取缓存
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public float getFloat(String key, float defaultValue) {
        Object returnValue = cache.get(key);
        if ((returnValue != null) && (returnValue instanceof Float)) {
            return ((Float) returnValue).floatValue();
        } else {
            return prefs.getFloat(key, defaultValue);
        }
    }

    /**
     * 写入缓存
     *
     * @param key   键
     * @param value 值
     */
    public void putLong(String key, long value) {
        cache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        startWriter();
    }

    /**
     * 读取缓存
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    public long getLong(String key, long defaultValue) {
        // Each typed get accepts only its own type from the cache. After putInt(k, 5), getLong(k,
        // 0) misses the cache and asks SharedPreferences for a long.
        Object returnValue = cache.get(key);
        if ((returnValue != null) && (returnValue instanceof Long)) {
            return ((Long) returnValue).longValue();
        } else {
            return prefs.getLong(key, defaultValue);
        }
    }

    /**
     * 写入缓存
     *
     * @param key   键
     * @param value 值
     */
    public void putBoolean(String key, boolean value) {
        cache.put(key, value);
        pendingWrites.add(new Pair<String, Object>(key, value));
        startWriter();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object returnValue = cache.get(key);
        if ((returnValue != null) && (returnValue instanceof Boolean)) {
            return ((Boolean) returnValue).booleanValue();
        } else {
            return prefs.getBoolean(key, defaultValue);
        }
    }

    /**
     * A non-Serializable object makes writeObject throw an IOException. The method then returns
     * false, and nothing is cached or queued.
     */
    public boolean putObject(String key, Object object) {
        String str = "";
        if (object != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(baos);
                out.writeObject(object);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            byte[] buf = baos.toByteArray();
            // The text form goes to disk, while the cache keeps the original object reference, so
            // later changes to that object show through getObject until the cache is rebuilt.
            str = new String(Base64.encode(buf, Base64.DEFAULT));
        }
        // For a null object the cache holds null and an empty string is queued, so getObject
        // returns null straight from the cache.
        cache.put(key, object);
        pendingWrites.add(new Pair<String, Object>(key, str));
        startWriter();
        return true;
    }

    public Object getObject(String key) {
        Object obp;
        // containsKey rather than a null check means a cached null is returned without reading the
        // disk.
        if (cache.containsKey(key)) {
            obp = cache.get(key);
        } else {
            // A missing key yields an empty string, which decodes to no bytes. The
            // ObjectInputStream constructor then throws EOFException, an IOException, and the
            // result is null.
            String str = prefs.getString(key, "");
            byte[] buf = Base64.decode(str.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            ObjectInputStream in;
            try {
                in = new ObjectInputStream(bais);
                obp = in.readObject();
                // Only successful reads are cached. After any failure the next call tries to
                // decode again.
                cache.put(key, obp);
            } catch (StreamCorruptedException e) {
                obp = null;
                e.printStackTrace();
            } catch (IOException e) {
                obp = null;
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                obp = null;
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                obp = null;
                e.printStackTrace();
            }
        }
        return obp;
    }

    /**
     * 清除缓存
     *
     * @param key 键
     */
    public void remove(String key) {
        // Removes from disk right away and also queues a removal, so a write still queued for the
        // same key cannot restore it when flushed.
        cache.remove(key);
        pendingWrites.add(new Pair<String, Object>(key, null));
        startWriter();
        prefs.edit().remove(key).apply();
    }
}
