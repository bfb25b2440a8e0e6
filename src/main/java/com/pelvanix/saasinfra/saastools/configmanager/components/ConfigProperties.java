/*
 * Implements a command-line configuration tool that reads, writes and deletes settings in LOCAL or
 * GLOBAL tables through the injected SaasControllerSettingsStore. loader reads a properties file
 * whose path comes from a system property and prints usage. validateBasic then turns args[0] into
 * an ACTION and checks the argument count, and process dispatches to one handler per action. Write
 * handlers check the read-only flag, validate the table type and value, call the store, append an
 * audit line and then save the read-only flag as true. Outside test mode, any attempted write
 * therefore blocks later runs until the flag is reset in the file. Read handlers print results
 * between separator lines and leave the flag alone.
 */
package com.pelvanix.saasinfra.saastools.configmanager.components;

import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import com.pelvanix.common.utils.NullOrEmpty;
import com.pelvanix.crypto.AESCrypt;
import com.pelvanix.saasinfra.saascontroller.config.ApplicationProperties;
import com.pelvanix.saasinfra.saascontroller.constants.SaaSControllerConstants;
import com.pelvanix.saasinfra.saascontroller.storage.store.SaasControllerSettingsStore;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.tuple.Pair;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfigProperties {

    /**
     * Every read and write goes through this store, so the tool keeps no setting data of its own
     * beyond the properties file.
     */
    @Autowired
    private SaasControllerSettingsStore saasControllerSettingsStore;

    /**
     * Replacement text used to strip propKey from keys before they are printed.
     */
    private static String BLANK = "";

    /**
     * Prefix that property keys carry in the store. processDisplay searches by it and the display
     * code removes it, so a stored key prop:timeout prints as timeout.
     */
    private static String propKey = "prop:";
    /**
     * Name of the JVM system property whose value is the path of the tool's properties file. That
     * path is used both for reading at start and for saving the read-only flag.
     */
    public static final String SC_TOOL_PROP_FILE = "sc-tool.prop";
    /**
     * Key inside that file whose value, read through Boolean.parseBoolean, decides read-only mode.
     */
    private static final String SC_TOOL_READ_ONLY = "tool.read.only";

    /**
     * Holds every entry loaded from the properties file and is shared by isReadOnly and
     * setReadOnly. setReadOnly writes the whole set back, so other entries survive the save.
     */
    private Properties prop = new Properties();

    @PostConstruct
    public void setup() {
    }

    /**
     * Properties must be loaded before any handler runs because isReadOnly consults prop. Help is
     * printed on every call, before the arguments are checked. If the file can't be read, the
     * exception propagates and no action runs.
     */
    public void loader(String[] args) throws Exception {
        readScToolProperties();
        printHelp();
        // Returns without running an action unless NullOrEmpty.isFalse accepts args.
        if (!NullOrEmpty.isFalse(args)) return;
        // validateBasic throws a RuntimeException for an unknown action name or a wrong argument
        // count, and loader does not catch it.
        ACTION action = validateBasic(args);
        if (action != null)
            process(action, args);
        else
            System.out.println("ERROR: Please pass correct ACTION and args");
    }

    /**
     * Reading the properties file to check if tool is in read-only mode or not
     *
     * @throws Exception
     */
    private void readScToolProperties() throws Exception {
        System.out.println("READING SC TOOL PROPS " +  System.getProperty(SC_TOOL_PROP_FILE));
        // The path comes from the system property named by SC_TOOL_PROP_FILE. try-with-resources
        // closes the reader even when load throws.
        try (Reader reader = new FileReader(System.getProperty(SC_TOOL_PROP_FILE))) {
            prop.load(reader);
        }
    }

    /**
     * Matched against args[0] by exact, case-sensitive Enum.valueOf, so set_prop is rejected.
     */
    public enum ACTION {
        ADD_PROP_TO_LIST, DEL_PROP_FROM_LIST, SET_PROP, DEL_PROP, GET_PROP, DISPLAY_PROP, SET_KV, GET_KV, DEL_KV,
        GET_FROM_KV_PREFIX, DECODE_PROTO, DECRYPT_PASSWORD
    }

    /**
     * Types accepted in the VALUETYPE argument; getType matches them case-sensitively, so int
     * fails and INT passes.
     */
    enum TYPE {
        INT, FLOAT, STRING, BOOLEAN, JSON;
    }

    /**
     * Usage text, printed by loader on every run and again by the validators on bad input.
     */
    public static void printHelp() {
        System.out.println("******************************************************************");
        System.out.println("Please provide args as:");
        System.out.println("ACTIONS KEY VALUETYPE VALUE");
        System.out.println("------------------------------------------------------------------");
        System.out.println("ACTIONS: ");
        System.out.println("ADD_PROP_TO_LIST - CREATE or ADD the value in the List for property. \n " +
                "Supported value types are JSON and String. \n " +
                "args required ACTION KEY VALUETYPE VALUE TABLE_TYPE. \n");
        System.out.println("DEL_PROP_FROM_LIST - DELETE the value in the List for property. \n " +
                "args required ACTION KEY VALUE TABLE_TYPE. \n");
        System.out.println("SET_PROP - SET_PROP the key-value property. \n args required ACTION KEY VALUETYPE VALUE TABLE_TYPE. \n");
        System.out.println("DEL_PROP - DEL_PROP the key-value property. \n args required ACTION KEY TABLE_TYPE. \n");
        System.out.println("GET_PROP - GET_PROP the key-value property. \n args required ACTION KEY. \n");
        System.out.println("SET_KV - SET the key-value records. \n args required ACTION KEY VALUETYPE VALUE TABLE_TYPE. \n");
        System.out.println("GET_KV - GET the key-value records. \n args required ACTION KEY. \n");
        System.out.println("DEL_KV - DEL the key-value records. \n args required ACTION KEY TABLE_TYPE. \n");
        System.out.println("GET_FROM_KV_PREFIX - GET the key-value matching the Prefix from Global or Local KV store. \n args required ACTION KEY. \n");
        System.out.println("DECODE_PROTO - Decode the encoded proto value. \n args required ACTION CLASSNAME ENCODED_VALUE. \n");
        System.out.println("DECRYPT_PASSWORD - Decrypt the password. \n args required ACTION CLIENT_ID ENCRYPTED_VALUE. \n");
        System.out.println("DISPLAY_PROP - DISPLAY_PROP all key-value property for SC. \n args required ACTION TABLE_TYPE. \n");
        System.out.println("TYPE: INT, FLOAT, STRING, BOOLEAN, JSON. \n");
        System.out.println("TABLE_TYPE: LOCAL, GLOBAL. \n");
        System.out.println("******************************************************************");
    }

    /**
     * Method to process the arguments passed to the tool
     *
     * @param action
     * @param args   args[0] = ACTION, followed by the arguments required for the action
     */
    public void process(ACTION action, String[] args) {
        // The argument positions used here rely on validateBasic having checked the exact count
        // for each action. For example, SET_PROP key INT 10 LOCAL has five entries, read as
        // args[1] to args[4]. A new action needs both a case here and an arity rule in
        // validateBasic.
        switch (action) {
            case GET_PROP:
                processGet(args[1]);
                break;
            case DEL_PROP:
                processDel(args[1], args[2]);
                break;
            case SET_PROP:
                processSet(args[1], args[2], args[3], args[4]);
                break;
            case ADD_PROP_TO_LIST:
                processAddToList(args[1], args[2], args[3], args[4]);
                break;
            case DEL_PROP_FROM_LIST:
                processDelFromList(args[1], args[2], args[3]);
                break;
            case GET_KV:
                processGetKv(args[1]);
                break;

            case SET_KV:
                processSetKv(args[1], args[2], args[3], args[4]);
                break;
            case DEL_KV:
                processDelKv(args[1], args[2]);
                break;
            case GET_FROM_KV_PREFIX:
                processGetFromKV(args[1]);
                break;
            case DISPLAY_PROP:
                processDisplay(args[1]);
                break;
            case DECODE_PROTO:
                processProtoDecode(args[1], args[2]);
                break;
            case DECRYPT_PASSWORD:
                decryptPassword(args[1], args[2]);
                break;
            default:
                printHelp();
                break;
        }
    }

    private void processGetFromKV(String key) {
        Map<SaaSControllerConstants.TABLE_TYPE, Map<String, String>> resultMap = new HashMap<>();
        try {
            // searchKV returns matches grouped by table type. Any store exception is printed and
            // the method returns before the results header.
            resultMap = saasControllerSettingsStore.searchKV(key);
        } catch (Exception e) {
            System.out.println("Error in fetching the matches for key " + key + " from KeyVal DB" );
            System.out.println(e);
            return;
        }
        System.out.println("-------------------RESULTS----------------------------------------");
        // An empty map means no match in either table; nothing further is printed.
        if (resultMap.isEmpty()) {
            System.out.println("Key " + key + " does not exist in Global or Local store");
            return;
        }
        for (Map.Entry<SaaSControllerConstants.TABLE_TYPE, Map<String, String>> entryMap : resultMap.entrySet()) {
            SaaSControllerConstants.TABLE_TYPE table = entryMap.getKey();
            Map<String, String> keyValMap = entryMap.getValue();
            for (Map.Entry<String, String> entry : keyValMap.entrySet()) {
                // replace removes every occurrence of the prefix, not only a leading one. The
                // prefix is stripped only for display.
                System.out.println("value of Key " + entry.getKey().replace(propKey, BLANK) + " = " + entry.getValue() + " from TABLE : " + table.name() + "\n");
            }
        }
        System.out.println("------------------------------------------------------------------");
    }

    /**
     * Removes one element from a list-valued property. The value is handled as JSON when it parses
     * as a JSON object and as comma-separated text otherwise.
     */
    private void processDelFromList(String key, String valueToDelete, String tableType) {
        if (isReadOnly()) {
            System.out.println("#################### WARN: READ-ONLY mode is set, can not perform the action. #####################");
            writeToLogFile("WARN: READ-ONLY mode is set, can not perform the action.");
            return;
        }
        SaaSControllerConstants.TABLE_TYPE table = validateTableType(tableType);
        if (table == null) {
            System.out.println("ERROR unsupported table type has been passed");
            return;
        }
        boolean isJson = isJsonVal(valueToDelete);
        String valFromDB = null;
        try {
            valFromDB = saasControllerSettingsStore.get(key, table);
            String updateVal = null;
            // With nothing stored there is nothing to remove, and this return skips setReadOnly,
            // so the flag stays as it was.
            if (NullOrEmpty.isTrue(valFromDB)) {
                System.out.println("No value is present for key " + key);
                return;
            }
            if (!isJson) {
                // Collecting into a set collapses duplicates and loses the stored order. Stored
                // a,a,b minus b becomes a. Stored a,b,c minus b gives a and c in set iteration
                // order. A value that is absent leaves the set unchanged, but it is still written
                // back.
                Set<String> valSet = Arrays.stream(valFromDB.split(",")).collect(Collectors.toSet());
                valSet.remove(valueToDelete);
                updateVal = valSet.stream().collect(Collectors.joining(","));
            } else {
                // The stored text must parse as a JSON array. If it doesn't, the JSONException
                // goes to the catch and nothing is written.
                JSONArray jsonArrayValFromDB = new JSONArray(valFromDB);
                jsonArrayValFromDB.remove(valueToDelete);
                updateVal = jsonArrayValFromDB.toString();
            }
            // Runs even when nothing was removed, rewriting the normalised text.
            saasControllerSettingsStore.set(key, updateVal, table);
            System.out.println("Updated property " + key + "=" + updateVal);
            writeToLogFile("INFO: Updated property " + key + "=" + updateVal);
        } catch (Exception e) {
            System.out.println("Exception while updating List for Key " + key + " from DB");
            writeToLogFile("ERROR: Exception while updating List for Key " + key + " from DB, error" + e);
        }
        // Reached after success and after a caught exception, so a failed update still turns
        // read-only on.
        setReadOnly();
    }

    /**
     * Lists every property carrying the propKey prefix in one table. A null map is reported as no
     * properties; an empty map prints only the separator lines.
     */
    private void processDisplay(String tableType) {
        SaaSControllerConstants.TABLE_TYPE table = validateTableType(tableType);
        if (table == null) {
            System.out.println("ERROR unsupported table type has been passed");
            return;
        }
        Map<String, String> resultMap = new HashMap<>();
        try {
            resultMap = saasControllerSettingsStore.searchAllProp(propKey, table);
        } catch (Exception e) {
            System.out.println("Error in fetching properties for SC");
            System.out.println(e);
            return;
        }
        System.out.println("-------------------RESULTS----------------------------------------");
        if (resultMap == null) {
            System.out.println("No properties are set for SC.");
            return;
        }
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            System.out.println("value of Key " + entry.getKey().replace(propKey, BLANK) + " = " + entry.getValue() + "\n");
        }
        System.out.println("------------------------------------------------------------------");
    }

    /**
     * Appends one value to a list-valued property, stored either as comma-joined text or as a JSON
     * array depending on the VALUETYPE argument.
     */
    private void processAddToList(String key, String typeString,
                                  String value, String tableType) {
        if (isReadOnly()) {
            System.out.println("#################### WARN: READ-ONLY mode is set, can not perform the action. #####################");
            writeToLogFile("WARN: READ-ONLY mode is set, can not perform the action.");
            return;
        }
        SaaSControllerConstants.TABLE_TYPE table = validateTableType(tableType);
        if (table == null) {
            System.out.println("ERROR unsupported table type has been passed");
            return;
        }
        // Returns the value only when the type is STRING and the value is not a JSON object, or
        // the type is JSON and it is one; every other case yields null.
        String validatedVal = validateListValueType(typeString, value);
        if (NullOrEmpty.isTrue(validatedVal)) {
            System.out.println("ERROR unsupported value type for list has been passed");
            return;
        }
        // getType is called again here. It can't return null at this point, because a validated
        // value exists only for the JSON or STRING types.
        switch (getType(typeString)) {
            case STRING:
                try {
                    StringBuilder valueStringBuilder = new StringBuilder();
                    saasControllerSettingsStore.reload(key, table);
                    Set<String> valuesFromDB = saasControllerSettingsStore.getStringPropList(key, table);
                    // Adding to a Set leaves it unchanged when the value is already present. The
                    // joined result is written back either way.
                    valuesFromDB.add(validatedVal);
                    // Comma-joined, the same format processDelFromList splits on.
                    String updateVal = valuesFromDB.stream().collect(Collectors.joining(","));
                    saasControllerSettingsStore.set(key, updateVal, table);
                    valueStringBuilder.append(updateVal);
                    writeToLogFile(" INFO: Added value " + valueStringBuilder.toString() + " in the list for key " + key);
                } catch (Exception e) {
                    writeToLogFile("ERROR: Exception while fetching the Key " + key + " from DB, error " + e);
                }
                break;
            //If already JSON exists then add the new value to the array or create a new JSON array with the new value
            case JSON:
                try {
                    StringBuilder valueStringBuilder = new StringBuilder();
                    saasControllerSettingsStore.reload(key, table);
                    String valueFromDB = saasControllerSettingsStore.get(key, table);
                    // With no stored value, a new array holding only this value is created.
                    if (NullOrEmpty.isTrue(valueFromDB)) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(validatedVal);
                        valueStringBuilder.append(jsonArray.toString());
                    } else {
                        // The duplicate check is a substring test on the stored text, not a
                        // comparison of elements. When it matches, the stored text is written back
                        // unchanged.
                        if (!valueFromDB.contains(validatedVal)) {
                            // The stored text must parse as a JSON array. Otherwise the exception
                            // is caught and nothing is written.
                            JSONArray jsonArray = new JSONArray(valueFromDB);
                            jsonArray.put(validatedVal);
                            valueStringBuilder.append(jsonArray.toString());
                        } else {
                            valueStringBuilder.append(valueFromDB);
                        }
                    }
                    // Every path of this branch writes, including the unchanged case.
                    saasControllerSettingsStore.set(key, valueStringBuilder.toString(), table);
                    writeToLogFile(" INFO: Added value " + valueStringBuilder.toString() + " in the list for key " + key);
                } catch (Exception e) {
                    System.out.println("Exception while fetching the Key " + key + " from DB");
                    writeToLogFile("ERROR: Exception while fetching the Key " + key + " from DB, error " + e);
                }
                break;
            default:
                System.out.println("Supported valu types are JSON and String only");
                break;
        }
        // Reached from all branches, including caught failures, but not from the validation
        // returns above.
        setReadOnly();
    }

    /**
     * Sets one property after validateValueType has normalised the value text.
     */
    private void processSet(String key, String typeString,
                            String value, String tableType) {
        if (isReadOnly()) {
            System.out.println("#################### WARN: READ-ONLY mode is set, can not perform the action. #####################");
            writeToLogFile("WARN: READ-ONLY mode is set, can not perform the action.");
            return;
        }
        SaaSControllerConstants.TABLE_TYPE table = validateTableType(tableType);
        if (table == null) {
            System.out.println("ERROR unsupported table type has been passed");
            return;
        }
        // Example: INT with 007 becomes 7 before storing. A rejected value stops here, before any
        // store access or flag change.
        String validatedVal = validateValueType(typeString, value);
        if (NullOrEmpty.isTrue(validatedVal)) {
            System.out.println("ERROR unsupported value type has been passed");
            return;
        }
        try {
            // Uses set, the property path; SET_KV writes through setKeyVal instead, and GET_PROP
            // and GET_KV read the two paths separately.
            saasControllerSettingsStore.set(key, validatedVal, table);
            writeToLogFile("INFO: Set property key-value " + key + "=" + validatedVal);
        } catch (Exception e) {
            System.out.println("ERROR in setting the property for the Key " + key);
            writeToLogFile("ERROR in setting the property for the Key " + key + "error " + e);
        }
        setReadOnly();
    }

    /**
     * Same flow as processSet, but writes through setKeyVal, the record path that GET_KV and
     * decryptPassword read back.
     */
    private void processSetKv(String key, String typeString, String value, String tableType) {
        if (isReadOnly()) {
            System.out.println("#################### WARN: READ-ONLY mode is set, can not perform the action. #####################");
            writeToLogFile("WARN: READ-ONLY mode is set, can not perform the action.");
            return;
        }
        SaaSControllerConstants.TABLE_TYPE table = validateTableType(tableType);
        if (table == null) {
            System.out.println("ERROR unsupported table type has been passed");
            return;
        }
        String validatedVal = validateValueType(typeString, value);
        if (NullOrEmpty.isTrue(validatedVal)) {
            System.out.println("Error unsupported value type has been passed");
            return;
        }
        try {
            saasControllerSettingsStore.setKeyVal(key, validatedVal, table);
            writeToLogFile("INFO: Set record in store key-value " + key + "=" + validatedVal);
        } catch (Exception e) {
            System.out.println("Error in setting the record for the Key " + key);
            writeToLogFile("ERROR in setting the record for the Key " + key + "error " + e);
        }
        setReadOnly();
    }

    /**
     * Method for validating the passed table type
     *
     * @param tableType
     * @return
     */
    private SaaSControllerConstants.TABLE_TYPE validateTableType(String tableType) {
        // Uses exact-name valueof. An unknown or null name prints a message and returns null, and
        // callers then print their own error and return before touching the store or the flag.
        SaaSControllerConstants.TABLE_TYPE table_type = null;
        try {
            table_type = SaaSControllerConstants.TABLE_TYPE.valueOf(tableType);
        } catch (RuntimeException re) {
            System.out.println("Invalid Table type " + tableType);
        }
        return table_type;
    }

    /**
     * Method for validating the type of the value passed and converting into equivalent string value
     *
     * @param typeString
     * @param valueString
     * @return
     */
    private String validateValueType(String typeString, String valueString) {
        // Converts the value to a normalised string for the requested type, or returns null after
        // printing why it was rejected.
        TYPE type = getType(typeString);
        if (type == null) return null;
        switch (type) {
            case BOOLEAN:
                try {
                    boolean valBool = true;
                    // Accepts true or false in any case and returns lower case, so TRUE becomes
                    // true. Other text is thrown and caught right here only to print the message,
                    // then falls through to return null.
                    if (!valueString.equalsIgnoreCase("true") && !valueString.equalsIgnoreCase("false")) {
                        throw new RuntimeException("Invalid boolean value has been passed");
                    }

                    if (valueString.equalsIgnoreCase("false")) valBool = false;
                    return String.valueOf(valBool);
                } catch (RuntimeException re) {
                    System.out.println("Invalid boolean value has been passed");
                }
                break;
            case FLOAT:
                try {
                    // Float.parseFloat followed by String.valueOf normalises the text: 1 becomes
                    // 1.0 and 1e3 becomes 1000.0. Surrounding whitespace is accepted.
                    Float valFloat = Float.parseFloat(valueString);
                    return String.valueOf(valFloat);
                } catch (RuntimeException re) {
                    System.out.println("Invalid float value has been passed");
                }
                break;
            case INT:
                try {
                    // +5 becomes 5 and 007 becomes 7. Text beyond int range, such as 2147483648,
                    // throws NumberFormatException, which is caught and yields null.
                    Integer valInt = Integer.parseInt(valueString);
                    return String.valueOf(valInt);
                } catch (RuntimeException re) {
                    System.out.println("Invalid integer value has been passed");
                }
                break;
            case STRING:
                // Strings are stored verbatim, with no check.
                return valueString;
            case JSON:
                // Only JSON object text is accepted, because isJsonVal parses a JSONObject; array
                // text such as [1,2] is rejected.
                if (isJsonVal(valueString)) return valueString;
                System.out.println("Entered value is not a valid JSON");
                break;
            default:
                printHelp();
                break;
        }
        return null;
    }

    /**
     * Validate the value type for the list
     *
     * @param typeString
     * @param valueString
     * @return
     */
    private String validateListValueType(String typeString, String valueString) {
        // Computed before the type is known and used by both branches below.
        boolean isJson = isJsonVal(valueString);
        TYPE type = getType(typeString);
        if (type == null) return null;
        switch (type) {
            case JSON:
                if (isJson) return valueString;
                System.out.println("Entered value is not a valid JSON");
                break;
            case STRING:
                // Any text that is not a JSON object is accepted as a STRING, including array text
                // such as [1,2].
                if (!isJson) return valueString;
                System.out.println("Entered value is a JSON and not a String");
                break;
            default:
                printHelp();
                break;
        }
        return null;
    }

    /**
     * Method to decide the value is a valid JSON or not
     *
     * @param valueString
     * @return
     */
    private boolean isJsonVal(String valueString) {
        // Returns true only when the whole text parses as a JSON object; a JSONException gives
        // false. Exceptions of other types are not caught here.
        try {
            new JSONObject(valueString);
            return true;
        } catch (JSONException je) {
            return false;
        }
    }

    /**
     * Deletes one property key from the chosen table. Store exceptions are caught and logged, and
     * the flag is set afterwards in both cases.
     */
    private void processDel(String key, String tableType) {
        if (isReadOnly()) {
            System.out.println("#################### WARN: READ-ONLY mode is set, can not perform the action. #####################");
            writeToLogFile("WARN: READ-ONLY mode is set, can not perform the action.");
            return;
        }
        SaaSControllerConstants.TABLE_TYPE table = validateTableType(tableType);
        if (table == null) {
            System.out.println("ERROR unsupported table type has been passed");
            return;
        }
        try {
            saasControllerSettingsStore.del(key, table);
            System.out.println(String.format("Property key %s is deleted from DB", key));
            writeToLogFile("INFO: Property key " + key + " is deleted from DB");
        } catch (Exception e) {
            System.out.println("Error in deleting the Key " + key);
            writeToLogFile("ERROR: Error in deleting the Key " + key + ", error " + e);
        }
        setReadOnly();
    }

    /**
     * Setting the read-only mode for the SC tool
     */
    private void setReadOnly() {
        // In test mode the flag is never saved, and isReadOnly always reports false, so several
        // writes can run.
        if (ApplicationProperties.isTestMode()) return;

        // The flag is set in memory first, so any later isReadOnly check in this process sees true
        // even if saving fails.
        prop.setProperty(SC_TOOL_READ_ONLY, "true");
        // FileWriter truncates the file, and Properties.store rewrites it from the loaded entries
        // with its own timestamp comment. Comments from the original file are not kept.
        try (Writer writer = new FileWriter(System.getProperty(SC_TOOL_PROP_FILE))) {
            prop.store(writer, null);
        } catch (IOException e) {
            System.out.println("#################### ERROR: Setting the READ-ONLY mode true for SC tool. #####################");
            writeToLogFile("ERROR: Setting the READ-ONLY mode true for SC tool");
        }
    }

    private boolean isReadOnly() {
        if (ApplicationProperties.isTestMode()) return false;

        String flag = prop.getProperty(SC_TOOL_READ_ONLY);
        // parseBoolean gives false for a missing key or for text such as yes. Only true, in any
        // case, turns read-only on.
        return Boolean.parseBoolean(flag);
    }

    /**
     * Deletes one record through delKeyVal, following the same check, audit and flag order as
     * processDel.
     */
    private void processDelKv(String key, String tableType) {
        if (isReadOnly()) {
            System.out.println("#################### WARN: READ-ONLY mode is set, can not perform the action. #####################");
            writeToLogFile("WARN: READ-ONLY mode is set, can not perform the action.");
            return;
        }
        SaaSControllerConstants.TABLE_TYPE table = validateTableType(tableType);
        if (table == null) {
            System.out.println("ERROR unsupported table type has been passed");
            return;
        }
        try {
            saasControllerSettingsStore.delKeyVal(key, table);
            System.out.println(String.format("Record key %s is deleted from DB", key));
            writeToLogFile("INFO: Record key " + key + " is deleted from DB");
        } catch (Exception e) {
            System.out.println("Error in deleting the record Key " + key);
            writeToLogFile("ERROR: Error in deleting the record Key " + key + ", error " + e);
        }
        setReadOnly();
    }

    private void processGet(String key) {
        try {
            // get without a table returns the value paired with the table it came from. The pair
            // key is printed as the value and the pair value as the table. Any exception while
            // fetching or formatting is reported and logged, and the flag is not touched.
            Pair<String, SaaSControllerConstants.TABLE_TYPE> pair = saasControllerSettingsStore.get(key);
            System.out.println("--------------------RESULT----------------------------------------");
            System.out.println(String.format("value of key %s = %s from TABLE : %s", key, pair.getKey(), pair.getValue()));
            System.out.println("------------------------------------------------------------------");
        } catch (Exception e) {
            System.out.println("ERROR: Error in execution of fetching the value for Key " + key);
            writeToLogFile("ERROR: Error in execution of fetching the value for Key " + key + ", error " + e);
        }
    }

    private void processGetKv(String key) {
        try {
            // Same as processGet, but reads the record path through getKeyVal.
            Pair<String, SaaSControllerConstants.TABLE_TYPE> pair = saasControllerSettingsStore.getKeyVal(key);
            System.out.println("--------------------RESULT----------------------------------------");
            System.out.println(String.format("value of key %s = %s from TABLE : %s", key, pair.getKey(), pair.getValue()));
            System.out.println("------------------------------------------------------------------");
        } catch (Exception e) {
            System.out.println("Exception while fetching the value for Key " + key);
            writeToLogFile("ERROR: Exception while fetching the value for Key " + key + ", error " + e);
        }
    }

    private void processProtoDecode(String className, String encodedContent) {
        try {
            // className must be fully qualified. Reflection finds the static parseFrom(byte[])
            // method, which is invoked with a null receiver because it is static.
            Class clazz = Class.forName(className);
            Method parseFromBytesMethod = clazz.getMethod("parseFrom", byte[].class);
            // The argument is Base64 text; its decoded bytes are parsed as the message and printed
            // as JSON.
            byte[] bytes = Base64.decodeBase64(encodedContent);
            System.out.println("--------------------RESULT----------------------------------------");
            System.out.println(JsonFormat.printToString((Message) parseFromBytesMethod.invoke(null, bytes)));
            System.out.println("------------------------------------------------------------------");
        } catch (Exception e) {
            // Every failure prints this class-name hint, even when the cause is the encoded text
            // rather than the class name.
            System.out.println("Enter complete package name.classname");
            writeToLogFile("ERROR: Error in decoding Proto, " + e);
        }
    }

    private void decryptPassword(String clientId, String encryptedPassword) {
        try {
            // Looks up two records for the client ID, the key and the algorithm name, each built
            // by formatting the ID into a fixed template.
            String key = String.format("OAUTH_KEY:%s", clientId);
            String encryptKey = saasControllerSettingsStore.getKeyVal(key).getKey();
            String encryptionAlgorithmKey = String.format("OAUTH_KEY_ALGORITHM:%s", clientId);
            String encryptionAlgorithm = saasControllerSettingsStore.getKeyVal(encryptionAlgorithmKey).getKey();
            System.out.println("Encryption algorithm key:" + encryptionAlgorithm);
            // The key text's bytes in the platform default charset form the AES key, and the
            // stored algorithm name is passed to AESCrypt as it is.
            AESCrypt aesCrypt = new AESCrypt(encryptionAlgorithm, encryptKey.getBytes());
            byte[] decryptedPassword = aesCrypt.decodeAndDecrypt(encryptedPassword.getBytes());
            System.out.println("--------------------RESULT----------------------------------------");
            // Decrypted bytes are turned into text using the platform default charset.
            System.out.println(new String(decryptedPassword));
            System.out.println("------------------------------------------------------------------");
        } catch (Exception e) {
            // The stack trace goes to standard error in addition to the audit line.
            System.err.println("Error in decrypting the password");
            e.printStackTrace();
            writeToLogFile("ERROR: Error in decrypting password" + e);
        }
    }

    private TYPE getType(String typeString) {
        TYPE type = null;
        try {
            // An unknown name, or null, makes valueOf throw; help is printed and null is returned.
            type = TYPE.valueOf(typeString);
        } catch (RuntimeException re) {
            printHelp();
        }
        return type;
    }

    /**
     * Checks that the argument count, including the action itself, is exact for each action. Too
     * many arguments are rejected just like too few.
     */
    public ACTION validateBasic(String[] args) {
        if (args.length < 1) {
            System.out.println("Please passed the required arguments.");
            printHelp();
        }
        ACTION action = null;
        try {
            // An unknown action name prints the cause and help, then throws, so process is never
            // reached.
            action = ACTION.valueOf(args[0]);
        } catch (RuntimeException re) {
            System.out.println("Error while understanding the ACTION value " + args[0] + " " + re);
            printHelp();
            throw new RuntimeException("Invalid ACTION is passed");
        }
        // Actions that take two entries. For example, GET_PROP key LOCAL has three entries and is
        // rejected.
        if ((action == ACTION.GET_PROP || action == ACTION.GET_KV || action == ACTION.DISPLAY_PROP || action == ACTION.GET_FROM_KV_PREFIX) && args.length != 2) {
            System.out.println("Insufficient arguments are passed for action " + action);
            printHelp();
            throw new RuntimeException("Insufficient arguments are passed for action " + action);
        }
        // Actions that take three entries; DECRYPT_PASSWORD below needs the same count.
        if ((action == ACTION.DEL_PROP || action == ACTION.DECODE_PROTO || action == ACTION.DEL_KV) && args.length != 3) {
            System.out.println("Insufficient arguments are passed for action " + action);
            printHelp();
            throw new RuntimeException("Insufficient arguments are passed for action " + action);
        }
        if (action == ACTION.DEL_PROP_FROM_LIST && args.length != 4) {
            System.out.println("Insufficient arguments are passed for action " + action);
            printHelp();
            throw new RuntimeException("Insufficient arguments are passed for action " + action);
        }
        // Actions that take five entries: the action, key, type, value and table type.
        if ((action == ACTION.SET_PROP || action == ACTION.ADD_PROP_TO_LIST || action == ACTION.SET_KV) && args.length != 5) {
            System.out.println("Insufficient arguments are passed for action " + action);
            printHelp();
            throw new RuntimeException("Insufficient arguments are passed for action " + action);
        }
        if ((action == ACTION.DECRYPT_PASSWORD) && args.length != 3) {
            System.out.println("Insufficient arguments are passed for action " + action);
            printHelp();
            throw new RuntimeException("Insufficient arguments are passed for action " + action);
        }
        return action;
    }

    /**
     * Appends one line to a fixed audit file outside test mode. A write failure is only printed
     * and never stops the caller.
     */
    private void writeToLogFile(String msg) {
        if (ApplicationProperties.isTestMode()) return;
        String SC_CONFIG_AUDIT_LOG = "/home/ubuntu/logs/scConfigAudit.log";
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(SC_CONFIG_AUDIT_LOG, true));
            // Each line is the Date.toString timestamp, a space, the message and a newline,
            // written to the file in append mode.
            bw.write(String.format("%s %s\n", new Date().toString(), msg));
            bw.close();
        } catch (IOException e) {
            System.out.println("Error while writing logs into the file SC config audit log");
        }
    }
}
