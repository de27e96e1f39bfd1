// Stand-in for the Realm database library (in-memory, for running under Robolectric):
// one global store of bean instances per class, keyed by @PrimaryKey. Objects handed out are the
// stored instances, so setters on them persist; close() leaves them usable.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {
    static final Map<Class<?>, LinkedHashMap<Object, Object>> STORE = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private static final ReentrantLock WRITE = new ReentrantLock();
    private static final List<WeakReference<RealmResults<?>>> LIVE = new ArrayList<>();
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    static Context context;
    private static RealmConfiguration defaultConfiguration;
    private final RealmConfiguration configuration;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    // The store lives in memory, so each start of the app (Application.onCreate) begins empty.
    public static void init(Context c) {
        context = c;
        synchronized (STORE) {
            STORE.clear();
        }
        synchronized (LIVE) {
            LIVE.clear();
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call builds a new instance here, unlike Realm, which hands back a cached,
     * reference-counted instance per thread and configuration.
     */
    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    public String getPath() {
        return configuration.path;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    // Write transactions of all threads take turns; nothing is rolled back.
    public void beginTransaction() {
        // The lock is reentrant, so a thread that is already in a transaction can begin another
        // one here, while Realm throws IllegalStateException for a nested write transaction.
        WRITE.lock();
    }

    public void commitTransaction() {
        WRITE.unlock();
        synchronized (LIVE) {
            LIVE.removeIf(r -> r.get() == null);
            for (WeakReference<RealmResults<?>> r : LIVE) {
                RealmResults<?> results = r.get();
                if (results != null) {
                    results.changed();
                }
            }
        }
    }

    // Async results are live: they load again after each commit.
    static void live(RealmResults<?> results) {
        synchronized (LIVE) {
            LIVE.add(new WeakReference<>(results));
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    /**
     * No write transaction is required for this or the other writes here. Realm throws
     * IllegalStateException for writes made outside a write transaction.
     */
    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    // Rows are always upserted by primary key, also by copyToRealm and the create* methods.
    public <E extends RealmModel> E copyToRealm(E object) {
        return save(object);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return save(object);
    }

    public void insertOrUpdate(RealmModel object) {
        save(object);
    }

    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, InputStream in) throws IOException {
        createOrUpdateAllFromJson(clazz, in);
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, InputStream in) throws IOException {
        createOrUpdateAllFromJson(clazz, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        try {
            createOrUpdateAllFromJson(clazz, new JSONArray(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not read JSON array", e);
        }
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        try {
            synchronized (STORE) {
                for (int i = 0; i < json.length(); i++) {
                    fromJson(clazz, json.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map JSON", e);
        }
    }

    public <E extends RealmModel> E createObjectFromJson(Class<E> clazz, String json) {
        try {
            return createOrUpdateObjectFromJson(clazz, new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not read JSON object", e);
        }
    }

    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            synchronized (STORE) {
                return clazz.cast(fromJson(clazz, json));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map JSON", e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> all(Class<E> clazz) {
        synchronized (STORE) {
            return new ArrayList<>((Collection<E>) table(clazz).values());
        }
    }

    static Object get(Object object, String name) {
        Field f = fields(object.getClass()).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + object.getClass().getSimpleName());
        }
        return read(f, object);
    }

    private static LinkedHashMap<Object, Object> table(Class<?> clazz) {
        return STORE.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    // Stored fields by name: not static, not @Ignore.
    private static Map<String, Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            Map<String, Field> map = new LinkedHashMap<>();
            for (; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.isAnnotationPresent(Ignore.class)) {
                        f.setAccessible(true);
                        map.put(f.getName(), f);
                    }
                }
            }
            return map;
        });
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    // The stored row with this primary key value (int and long alike), or a new empty one.
    private static Object stored(Class<?> clazz, Field pk, Object pkValue) {
        Object k = pk == null ? new Object() : pkValue instanceof Number ? (Object) ((Number) pkValue).longValue() : pkValue;
        Object row = table(clazz).get(k);
        if (row == null) {
            try {
                Constructor<?> ctor = clazz.getDeclaredConstructor();
                ctor.setAccessible(true);
                row = ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            for (Field f : fields(clazz).values()) {
                if (f.getType() == RealmList.class) {
                    write(f, row, new RealmList<>());
                }
            }
            table(clazz).put(k, row);
        }
        return row;
    }

    private static <E> E save(E object) {
        synchronized (STORE) {
            Class<?> clazz = object.getClass();
            Field pk = primaryKey(clazz);
            @SuppressWarnings("unchecked")
            E row = (E) stored(clazz, pk, pk == null ? null : read(pk, object));
            if (row != object) {
                for (Field f : fields(clazz).values()) {
                    Object v = read(f, object);
                    if (f.getType() == RealmList.class) {
                        RealmList<RealmModel> list = new RealmList<>();
                        for (Object e : v == null ? new ArrayList<>() : (List<?>) v) {
                            list.add((RealmModel) save(e));
                        }
                        v = list;
                    }
                    write(f, row, v);
                }
            }
            return row;
        }
    }

    // JSON keys are field names; keys missing from the JSON leave the field as it was.
    private static Object fromJson(Class<?> clazz, JSONObject json) throws JSONException {
        Field pk = primaryKey(clazz);
        Object row = stored(clazz, pk, pk == null ? null : value(pk, json));
        for (Field f : fields(clazz).values()) {
            if (json.has(f.getName())) {
                write(f, row, value(f, json));
            }
        }
        return row;
    }

    private static Object value(Field f, JSONObject json) throws JSONException {
        String n = f.getName();
        Class<?> t = f.getType();
        if (json.isNull(n)) {
            return t == RealmList.class ? new RealmList<>() : null;
        } else if (t == int.class || t == Integer.class) {
            return json.getInt(n);
        } else if (t == long.class || t == Long.class) {
            return json.getLong(n);
        } else if (t == boolean.class || t == Boolean.class) {
            return json.getBoolean(n);
        } else if (t == String.class) {
            return json.getString(n);
        } else if (t == Date.class) {
            return date(json.get(n));
        } else if (t == RealmList.class) {
            Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            JSONArray array = json.getJSONArray(n);
            RealmList<RealmModel> list = new RealmList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add((RealmModel) fromJson(item, array.getJSONObject(i)));
            }
            return list;
        }
        return json.get(n);
    }

    // Milliseconds as a number, "<digits>" or "/Date(ms)/", or an ISO-8601 style date string.
    private static Date date(Object v) {
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString();
        if (s.startsWith("/Date(")) {
            s = s.substring(6, s.indexOf(')'));
        }
        try {
            return new Date(Long.parseLong(s));
        } catch (NumberFormatException e) {
            for (String format : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(format, Locale.US).parse(s);
                } catch (ParseException ignored) {
                }
            }
            throw new IllegalArgumentException("Bad date: " + s);
        }
    }

    private static Object read(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
