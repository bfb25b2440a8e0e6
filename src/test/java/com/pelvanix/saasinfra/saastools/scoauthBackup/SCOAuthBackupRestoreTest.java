/*
 * Seeds the store with two serialized Spring OAuth2 authentications and one record that cannot be
 * parsed, then runs the backup program and checks the backup file and its uploaded copy. It then
 * runs the restore program and reads one restored record back. Both programs find the store
 * through the settings.store.dir property, and the uploaded copy is read as a file under the
 * bucket's folder.
 */
package com.pelvanix.saasinfra.saastools.scoauthBackup;

import static com.pelvanix.saasinfra.saascontroller.constants.SaaSControllerConstants.TABLE_TYPE.GLOBAL;
import static org.assertj.core.api.Assertions.assertThat;

import com.pelvanix.saasinfra.saascontroller.storage.store.SaasControllerSettingsStore;
import com.pelvanix.saasinfra.saastools.scoauthRestore.SCOAuthRecordRestore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.util.SerializationUtils;

/**
 * Backup, then restore, as their Spring programs run them, against a store in a temporary folder
 * and the S3 stand-in, which stubs/s3/start must have started.
 */
class SCOAuthBackupRestoreTest {

    @TempDir
    Path storeDir;

    @Test
    void recordsReplaceAnEarlierBackupInFileAndS3AndComeBackWhileARecordThatDoesNotParseIsSkipped() throws Exception {
        // An old line is written first, so the test can tell that the backup replaces the file
        // rather than appending to it.
        Path backupFile = Paths.get(SCOAuthRecordsBackupService.SC_OAUTH_BACKUP_FILE_PATH);
        Path uploaded = Paths.get("stubs/s3/data", System.getProperty("ni.s3.bucket"), "scOauthBackup");
        Files.createDirectories(backupFile.getParent());
        Files.writeString(backupFile, "SCOAuth:Authentication:V2:old left-from-an-earlier-run\n");
        // Removed first, so matching content proves this run uploaded the file.
        Files.deleteIfExists(uploaded);
        System.setProperty("settings.store.dir", storeDir.toString());
        // This separate instance writes its table file on every set, so the programs' own store
        // reads the seeded records from disk.
        SaasControllerSettingsStore store = new SaasControllerSettingsStore(storeDir.toString());
        store.setKeyVal("SCOAuth:Authentication:alice", record("alice", "client-1", "ROLE_ADMIN"), GLOBAL);
        store.setKeyVal("SCOAuth:Authentication:bob", record("bob", "client-2", "ROLE_USER"), GLOBAL);
        // Valid Base64 whose bytes are not a serialized object, so it cannot be parsed and is
        // expected to be skipped.
        store.setKeyVal("SCOAuth:Authentication:broken",
                Base64.getEncoder().encodeToString("no record".getBytes(StandardCharsets.UTF_8)), GLOBAL);

        run(SCOAuthRecordBackup.class);

        List<String> lines = Files.readAllLines(backupFile);
        // Each line starts with its V2 key before a space. Only the two parsed records may appear,
        // so neither the broken one nor the old line remains.
        assertThat(lines).extracting(line -> line.split(" ")[0])
                .containsExactlyInAnyOrder("SCOAuth:Authentication:V2:alice", "SCOAuth:Authentication:V2:bob");
        assertThat(uploaded).hasSameTextualContentAs(backupFile);

        run(SCOAuthRecordRestore.class);

        // A fresh instance reads the table files as restore left them; getKey gives the stored
        // value of the pair.
        String restored = new SaasControllerSettingsStore(storeDir.toString())
                .getKeyVal("SCOAuth:Authentication:V2:alice").getKey();
        OAuth2Authentication authentication =
                (OAuth2Authentication) SerializationUtils.deserialize(Base64.getDecoder().decode(restored));
        User user = (User) authentication.getPrincipal();
        assertThat(user.getUsername()).isEqualTo("alice");
        assertThat(user.getAuthorities()).extracting(GrantedAuthority::getAuthority).containsExactly("ROLE_ADMIN");
        assertThat(authentication.getOAuth2Request().getClientId()).isEqualTo("client-1");
        assertThat(authentication.getOAuth2Request().getAuthorities())
                .extracting(GrantedAuthority::getAuthority).containsExactly("ROLE_ADMIN");
    }

    private static void run(Class<?> program) {
        // No web server is started, and the context is closed once run returns, so backup has
        // finished before restore begins.
        new SpringApplicationBuilder(program).web(WebApplicationType.NONE).run().close();
    }

    private static String record(String username, String clientId, String role) {
        List<GrantedAuthority> authorities = List.of(new SimpleGrantedAuthority(role));
        User user = new User(username, "password", authorities);
        OAuth2Request request = new OAuth2Request(Map.of("grant_type", "password"), clientId, authorities, true,
                Set.of("read"), Collections.emptySet(), null, Collections.emptySet(), Collections.emptyMap());
        OAuth2Authentication authentication =
                new OAuth2Authentication(request, new UsernamePasswordAuthenticationToken(user, null, authorities));
        // Java-serialized and Base64-encoded, the same form the restored value is decoded from
        // above.
        return Base64.getEncoder().encodeToString(SerializationUtils.serialize(authentication));
    }
}
