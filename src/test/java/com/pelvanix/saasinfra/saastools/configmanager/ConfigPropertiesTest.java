/*
 * Drives ConfigProperties actions through loader with command-line style arguments and checks
 * either the captured console output or the store bean directly. The store folder is one static
 * temporary directory, set as a system property before the Spring context builds the store bean.
 * All tests therefore share one store and use distinct keys.
 */
package com.pelvanix.saasinfra.saastools.configmanager;

import static com.pelvanix.saasinfra.saascontroller.constants.SaaSControllerConstants.TABLE_TYPE.GLOBAL;
import static com.pelvanix.saasinfra.saascontroller.constants.SaaSControllerConstants.TABLE_TYPE.LOCAL;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.pelvanix.saasinfra.saascontroller.Tenant;
import com.pelvanix.saasinfra.saascontroller.storage.store.SaasControllerSettingsStore;
import com.pelvanix.saasinfra.saastools.configmanager.components.ConfigProperties;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jettison.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Each action through ConfigProperties as the tool's Spring context joins it, against a store in a
 * temporary folder, in test mode unless a test says otherwise.
 */
@SpringBootTest(classes = ConfigPropertiesApplication.class)
@ExtendWith(OutputCaptureExtension.class)
class ConfigPropertiesTest {

    @TempDir
    static Path storeDir;

    @Autowired
    private ConfigProperties configProperties;

    @Autowired
    private SaasControllerSettingsStore store;

    @BeforeAll
    static void useTemporaryStore() {
        // Must come before the Spring context starts, since the store bean reads
        // settings.store.dir once, when it is created.
        System.setProperty("settings.store.dir", storeDir.toString());
    }

    private void run(String... args) throws Exception {
        configProperties.loader(args);
    }

    @Test
    void setPropOfEachTypeThenGetPropShowsValueAndTableLocalFirst(CapturedOutput output) throws Exception {
        // "007" as INT is expected back as 7 and "1" as FLOAT as 1.0, so values are shown parsed
        // by their type rather than as typed.
        run("SET_PROP", "int", "INT", "007", "LOCAL");
        run("SET_PROP", "float", "FLOAT", "1", "GLOBAL");
        run("SET_PROP", "string", "STRING", "text", "LOCAL");
        run("SET_PROP", "bool", "BOOLEAN", "TRUE", "GLOBAL");
        run("SET_PROP", "json", "JSON", "{\"a\":1}", "LOCAL");
        // Set in both tables; GET_PROP is expected to report the LOCAL value, following the
        // store's LOCAL-before-GLOBAL lookup.
        run("SET_PROP", "both", "STRING", "global", "GLOBAL");
        run("SET_PROP", "both", "STRING", "local", "LOCAL");
        for (String key : new String[]{"int", "float", "string", "bool", "json", "both"}) {
            run("GET_PROP", key);
        }
        assertThat(output).contains("value of key int = 7 from TABLE : LOCAL",
                "value of key float = 1.0 from TABLE : GLOBAL",
                "value of key string = text from TABLE : LOCAL",
                "value of key bool = true from TABLE : GLOBAL",
                "value of key json = {\"a\":1} from TABLE : LOCAL",
                "value of key both = local from TABLE : LOCAL");
    }

    @Test
    void valuesOfTheWrongTypeAreRefusedAndNothingIsWritten() throws Exception {
        // Each call pairs a value with a type it does not fit. These are non-numbers for INT and
        // FLOAT, yes for BOOLEAN, a JSON array where an object is wanted, the unknown type DATE,
        // plain text for a JSON list and a JSON object for a string list.
        run("SET_PROP", "wrong", "INT", "abc", "LOCAL");
        run("SET_PROP", "wrong", "FLOAT", "abc", "LOCAL");
        run("SET_PROP", "wrong", "BOOLEAN", "yes", "LOCAL");
        run("SET_PROP", "wrong", "JSON", "[1]", "LOCAL");
        run("SET_PROP", "wrong", "DATE", "today", "LOCAL");
        run("SET_KV", "wrong", "INT", "abc", "LOCAL");
        run("ADD_PROP_TO_LIST", "wrong", "JSON", "plain", "LOCAL");
        run("ADD_PROP_TO_LIST", "wrong", "STRING", "{\"a\":1}", "LOCAL");
        // Records sit under their own key and properties under prop: plus the key, so both
        // searches must come back empty.
        assertThat(store.searchKV("wrong")).isEmpty();
        assertThat(store.searchKV("prop:wrong")).isEmpty();
    }

    @Test
    void delPropRemovesThePropertySoGetPropReportsTheFailedLookup(CapturedOutput output) throws Exception {
        // DEL_PROP prints its confirmation, and the later lookup only logs an error rather than
        // throwing.
        run("SET_PROP", "gone", "STRING", "soon", "LOCAL");
        run("DEL_PROP", "gone", "LOCAL");
        run("GET_PROP", "gone");
        assertThat(output).contains("Property key gone is deleted from DB",
                "ERROR: Error in execution of fetching the value for Key gone");
    }

    @Test
    void stringAndJsonListsGainEntriesOnceAndLoseOne() throws Exception {
        // The second a is expected to be ignored, leaving the entries joined by commas in
        // insertion order: a,b.
        run("ADD_PROP_TO_LIST", "names", "STRING", "a", "LOCAL");
        run("ADD_PROP_TO_LIST", "names", "STRING", "b", "LOCAL");
        run("ADD_PROP_TO_LIST", "names", "STRING", "a", "LOCAL");
        assertThat(store.get("names", LOCAL)).isEqualTo("a,b");
        run("DEL_PROP_FROM_LIST", "names", "a", "LOCAL");
        assertThat(store.get("names", LOCAL)).isEqualTo("b");

        // JSON lists are stored as a JSON array whose entries are the objects' text. Removal
        // therefore matches that text exactly, and getString(0) returns the remaining object as
        // written.
        run("ADD_PROP_TO_LIST", "objects", "JSON", "{\"k\":\"v\"}", "GLOBAL");
        run("ADD_PROP_TO_LIST", "objects", "JSON", "{\"k\":\"w\"}", "GLOBAL");
        assertThat(new JSONArray(store.get("objects", GLOBAL)).length()).isEqualTo(2);
        run("DEL_PROP_FROM_LIST", "objects", "{\"k\":\"v\"}", "GLOBAL");
        JSONArray left = new JSONArray(store.get("objects", GLOBAL));
        assertThat(left.length()).isEqualTo(1);
        assertThat(left.getString(0)).isEqualTo("{\"k\":\"w\"}");
    }

    @Test
    void displayPropListsTheTablesPropertiesWithoutPrefixOrRecords(CapturedOutput output) throws Exception {
        run("SET_PROP", "shown", "STRING", "yes", "GLOBAL");
        run("SET_KV", "hidden", "STRING", "record", "GLOBAL");
        run("DISPLAY_PROP", "GLOBAL");
        // Only the property is expected, shown without its prop: prefix, and the record set with
        // SET_KV must not appear.
        assertThat(output).contains("value of Key shown = yes").doesNotContain("prop:").doesNotContain("hidden");
    }

    @Test
    void recordsAreKeptApartFromPropertiesOfTheSameName(CapturedOutput output) throws Exception {
        // A record and a property named same live under different stored keys, so DEL_KV removes
        // only the record. The second GET_KV fails while GET_PROP still finds the property.
        run("SET_KV", "same", "STRING", "record", "GLOBAL");
        run("SET_PROP", "same", "STRING", "property", "GLOBAL");
        run("GET_KV", "same");
        run("DEL_KV", "same", "GLOBAL");
        run("GET_KV", "same");
        run("GET_PROP", "same");
        assertThat(output).contains("value of key same = record from TABLE : GLOBAL",
                "Exception while fetching the value for Key same",
                "value of key same = property from TABLE : GLOBAL");
    }

    @Test
    void getFromKvPrefixListsMatchesOfBothTablesOrSaysNoneMatch(CapturedOutput output) throws Exception {
        // One key in each table shows that the prefix search covers both, and a prefix with no
        // match prints the does-not-exist message instead.
        run("SET_KV", "tenant:1", "STRING", "one", "LOCAL");
        run("SET_KV", "tenant:2", "STRING", "two", "GLOBAL");
        run("GET_FROM_KV_PREFIX", "tenant:");
        run("GET_FROM_KV_PREFIX", "nothing:");
        assertThat(output).contains("value of Key tenant:1 = one from TABLE : LOCAL",
                "value of Key tenant:2 = two from TABLE : GLOBAL",
                "Key nothing: does not exist in Global or Local store");
    }

    @Test
    void decodeProtoPrintsTheMessageAsJson(CapturedOutput output) throws Exception {
        Tenant tenant = Tenant.newBuilder().setId("t1").setName("Acme").build();
        // DECODE_PROTO takes the message class name and the Base64 of the message's serialized
        // bytes, and is expected to print the fields as JSON.
        run("DECODE_PROTO", Tenant.class.getName(), Base64.getEncoder().encodeToString(tenant.toByteArray()));
        assertThat(output).contains("\"id\": \"t1\"", "\"name\": \"Acme\"");
    }

    @Test
    void decryptPasswordUsesTheClientsStoredKeyAndAlgorithm(CapturedOutput output) throws Exception {
        // A 16-character key gives the 16 key bytes AES-128 needs, and the password is encrypted
        // with the same cipher settings the client's records name.
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("s3cret-pw".getBytes(StandardCharsets.UTF_8)));
        // The key and algorithm are looked up per client, as records keyed OAUTH_KEY: and
        // OAUTH_KEY_ALGORITHM: plus the client id.
        run("SET_KV", "OAUTH_KEY:client-1", "STRING", key, "GLOBAL");
        run("SET_KV", "OAUTH_KEY_ALGORITHM:client-1", "STRING", "AES/ECB/PKCS5Padding", "GLOBAL");
        run("DECRYPT_PASSWORD", "client-1", encrypted);
        assertThat(output).contains("s3cret-pw");
    }

    @Test
    void aMutatingActionLocksTheToolUntilTheFlagIsSetBack(CapturedOutput output, @TempDir Path dir) throws Exception {
        Path propFile = dir.resolve("sc-tool.prop");
        // Points sc-tool.prop at a writable file with the lock off and turns test mode off so the
        // lock can take effect; the first mutating action is expected to write the lock into that
        // file.
        Files.writeString(propFile, "tool.read.only=false\n");
        String shipped = System.getProperty("sc-tool.prop");
        System.setProperty("sc-tool.prop", propFile.toString());
        System.setProperty("test.mode", "false");
        try {
            run("SET_PROP", "locked", "STRING", "first", "LOCAL");
            assertThat(Files.readString(propFile)).contains("tool.read.only=true");
            // Refused while locked: the read-only message is printed and the stored value stays
            // first.
            run("SET_PROP", "locked", "STRING", "second", "LOCAL");
            run("GET_PROP", "locked");
            assertThat(output).contains("READ-ONLY mode is set", "value of key locked = first from TABLE : LOCAL");
            // Clearing the flag in the file is enough to let the next write through.
            Files.writeString(propFile, "tool.read.only=false\n");
            run("SET_PROP", "locked", "STRING", "second", "LOCAL");
            assertThat(store.get("locked", LOCAL)).isEqualTo("second");
        } finally {
            // Restored in finally so later tests run in test mode with the shipped property file
            // even when an assertion fails.
            System.setProperty("test.mode", "true");
            System.setProperty("sc-tool.prop", shipped);
        }
    }

    @Test
    void unknownActionWrongArgumentCountAndUnknownTableAreRefused(CapturedOutput output) throws Exception {
        // Unknown actions and too few arguments throw, while an unknown table name only prints an
        // error and writes nothing.
        assertThatThrownBy(() -> run("NO_SUCH_ACTION")).hasMessage("Invalid ACTION is passed");
        assertThatThrownBy(() -> run("GET_PROP")).hasMessage("Insufficient arguments are passed for action GET_PROP");
        assertThatThrownBy(() -> run("SET_PROP", "key", "STRING", "value")).hasMessageContaining("Insufficient arguments");
        run("SET_PROP", "key", "STRING", "value", "MIDDLE");
        assertThat(output).contains("ERROR unsupported table type has been passed");
        assertThat(store.searchKV("prop:key")).isEmpty();
    }
}
