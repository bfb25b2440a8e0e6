package com.pelvanix.saasinfra.saascontroller.storage.store;

import com.pelvanix.saasinfra.saascontroller.constants.SaaSControllerConstants.TABLE_TYPE;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for the controller's settings store and its database: the LOCAL and GLOBAL tables are
 * kept as one properties file each in a folder, so values last from one run to the next.
 * Properties are stored under "prop:" + their key, records under their own key, in the same table.
 */
public class SaasControllerSettingsStore {

    private static final String PROP_PREFIX = "prop:";

    private final Path dir;
    private final Map<TABLE_TYPE, Properties> tables = new EnumMap<>(TABLE_TYPE.class);

    public SaasControllerSettingsStore(String dir) {
        this.dir = Paths.get(dir);
    }

    public void set(String key, String value, TABLE_TYPE table) {
        setKeyVal(PROP_PREFIX + key, value, table);
    }

    public String get(String key, TABLE_TYPE table) {
        return table(table).getProperty(PROP_PREFIX + key);
    }

    public void del(String key, TABLE_TYPE table) {
        delKeyVal(PROP_PREFIX + key, table);
    }

    /**
     * The comma-separated entries of a property, as a set the caller may change; empty when the
     * property is absent.
     */
    public Set<String> getStringPropList(String key, TABLE_TYPE table) {
        String value = get(key, table);
        Set<String> list = new LinkedHashSet<>();
        if (value != null && !value.isEmpty()) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    /**
     * A property's value and the table it was found in, LOCAL before GLOBAL.
     */
    public Pair<String, TABLE_TYPE> get(String key) {
        return getKeyVal(PROP_PREFIX + key);
    }

    /**
     * A record's value and the table it was found in, LOCAL before GLOBAL.
     */
    public Pair<String, TABLE_TYPE> getKeyVal(String key) {
        for (TABLE_TYPE table : TABLE_TYPE.values()) {
            String value = table(table).getProperty(key);
            if (value != null) {
                return Pair.of(value, table);
            }
        }
        throw new NoSuchElementException("Key " + key + " is in neither table");
    }

    public void setKeyVal(String key, String value, TABLE_TYPE table) {
        table(table).setProperty(key, value);
        write(table);
    }

    public void delKeyVal(String key, TABLE_TYPE table) {
        table(table).remove(key);
        write(table);
    }

    public void reload(String key, TABLE_TYPE table) {
        tables.put(table, read(table));
    }

    /**
     * The table's entries whose key starts with the prefix; null when there are none.
     */
    public Map<String, String> searchAllProp(String prefix, TABLE_TYPE table) {
        Map<String, String> found = search(prefix, table);
        return found.isEmpty() ? null : found;
    }

    /**
     * Per table, the entries whose key starts with the prefix; tables with none are left out.
     */
    public Map<TABLE_TYPE, Map<String, String>> searchKV(String prefix) {
        Map<TABLE_TYPE, Map<String, String>> result = new EnumMap<>(TABLE_TYPE.class);
        for (TABLE_TYPE table : TABLE_TYPE.values()) {
            Map<String, String> found = search(prefix, table);
            if (!found.isEmpty()) {
                result.put(table, found);
            }
        }
        return result;
    }

    private Map<String, String> search(String prefix, TABLE_TYPE table) {
        Map<String, String> found = new TreeMap<>();
        Properties properties = table(table);
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                found.put(key, properties.getProperty(key));
            }
        }
        return found;
    }

    private Properties table(TABLE_TYPE table) {
        return tables.computeIfAbsent(table, this::read);
    }

    private Path file(TABLE_TYPE table) {
        return dir.resolve(table.name() + ".properties");
    }

    private Properties read(TABLE_TYPE table) {
        Properties properties = new Properties();
        if (Files.exists(file(table))) {
            try (Reader reader = Files.newBufferedReader(file(table))) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }

    private void write(TABLE_TYPE table) {
        try {
            Files.createDirectories(dir);
            try (Writer writer = Files.newBufferedWriter(file(table))) {
                table(table).store(writer, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
