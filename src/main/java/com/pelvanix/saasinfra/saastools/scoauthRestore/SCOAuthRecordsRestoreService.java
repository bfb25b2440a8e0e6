/*
 * Restores OAuth authentication records from a fixed backup file into the global settings store.
 * loader reads the file into a key-to-record map. For each entry, parseRecord decodes the Base64
 * text, deserializes an OAuth2AuthenticationVrni, rebuilds the equivalent Spring Security
 * OAuth2Authentication with its request, user and authorities, then serializes it and
 * Base64-encodes it again. restoreRecord writes the result under the same key. Records are written
 * one at a time, so a failure partway through leaves the earlier keys already restored.
 */
package com.pelvanix.saasinfra.saastools.scoauthRestore;

import com.pelvanix.saasinfra.saascontroller.constants.SaaSControllerConstants;
import com.pelvanix.saasinfra.saascontroller.storage.store.SaasControllerSettingsStore;
import com.pelvanix.saasinfra.saastools.customerOauth.AuthenticationVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.OAuth2AuthenticationVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.OAuth2RequestVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.UserVrni;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.stereotype.Component;

@Component
public class SCOAuthRecordsRestoreService {

    private static Logger logger = LoggerFactory.getLogger(SCOAuthRecordsRestoreService.class);

    @Autowired
    private SaasControllerSettingsStore saasControllerSettingsStore;

    private static String BLANK = "";
    private static String propKey = "prop:";

    private Properties prop;

    public static final String SC_OAUTH_BACKUP_FILE_PATH ="/home/ubuntu/scOauthBackup.txt";

    public SCOAuthRecordsRestoreService(){
        prop = new Properties();
    }

    @PostConstruct
    public void setup(){

    }

    public void loader(String[] args) throws Exception {
        Map<String,String> backedUpKeyVal = readFileToMap(SC_OAUTH_BACKUP_FILE_PATH);
        // HashMap iteration order is unspecified, so records are not restored in file order. An
        // exception from any record stops the loop and leaves the remaining records unwritten.
        backedUpKeyVal.entrySet().forEach(e -> restoreRecord(e.getKey(),e.getValue()));
    }

    private Map<String, String> readFileToMap(String scOauthBackupFilePath) throws Exception {
        BufferedReader reader = null;
        Path path = Paths.get(scOauthBackupFilePath);
        String line;
        // Duplicate keys keep the record from the last line that has them, because put overwrites
        // the earlier value.
        Map<String, String> keyValueMap = new HashMap<>();
        try {
            File file = path.toFile();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            while ((line = reader.readLine()) != null) {
                // Splitting on one space means only the first two tokens are used. For example,
                // the line 'k1 rec1 extra' stores k1 mapped to rec1 and drops extra, while an
                // empty line gives one part and is skipped.
                String[] parts = line.split(" ");
                if (parts.length < 2) {
                    logger.warn("Incorrect record for line {}",line);
                    continue;
                }

                keyValueMap.put(parts[0], parts[1]);
            }
        } catch (Exception e) {
            // A missing file or a read error is logged and rethrown, so nothing is restored.
            logger.error("Fail to read file for restore", e);
            throw e;
        } finally {
            // reader is still null when opening the file failed, so close is attempted only for a
            // stream that was opened.
            if (reader != null) {
                reader.close();
            }
        }

        return keyValueMap;
    }

    private void restoreRecord(String key,String record){
        String recordSer = parseRecord(record);
        // The rebuilt record overwrites the stored value under the same key in the global table.
        saasControllerSettingsStore.setKeyVal(key,recordSer, SaaSControllerConstants.TABLE_TYPE.GLOBAL);
        logger.info("Key Restore successfully {}",key);
    }

    // Rebuilds a backed-up token from the legacy classes as Spring Security objects and re-serializes it.
    private String parseRecord(String record) {

        // Invalid Base64 throws IllegalArgumentException, and an object of another type fails the
        // cast with ClassCastException. Neither is caught here, so either one aborts the whole
        // restore.
        byte[] authenticationBytes = Base64.getDecoder().decode(record);

        OAuth2AuthenticationVrni savedAuthentication = (OAuth2AuthenticationVrni) org.apache.commons.lang3.SerializationUtils.deserialize(authenticationBytes);

        OAuth2RequestVrni savedOAuth2Request = savedAuthentication.getOAuth2Request();
        AuthenticationVrni authenticationVrni = savedAuthentication.getUserAuthentication();
        UserVrni savedUser = (UserVrni) savedAuthentication.getPrincipal();
        logger.info("old object {}",savedAuthentication.toString());

        logger.info("old object user {}",savedUser.toString());
        // Authorities are copied separately for the request, the user and the authentication. Each
        // one is converted by its authority string into a SimpleGrantedAuthority.
        List<GrantedAuthority> grantedAuthorityList = new ArrayList<>();
        savedOAuth2Request.getAuthorities().stream().forEach( ga -> {
            SimpleGrantedAuthority simpleGrantedAuthority = new SimpleGrantedAuthority(ga.getAuthority());
            grantedAuthorityList.add(simpleGrantedAuthority);
        });


        // All other request fields are passed through unchanged from the saved request.
        OAuth2Request oAuth2Request = new OAuth2Request(savedOAuth2Request.getRequestParameters(),savedOAuth2Request.getClientId(),
                grantedAuthorityList,savedOAuth2Request.isApproved(),savedOAuth2Request.getScope(),savedOAuth2Request.getResourceIds(),
                savedOAuth2Request.getRedirectUri(),savedOAuth2Request.getResponseTypes(),savedOAuth2Request.getExtensions());

        List<GrantedAuthority> grantedAuthorityUserList = new ArrayList<>();
        savedUser.getAuthorities().stream().forEach( ga -> {
            SimpleGrantedAuthority simpleGrantedAuthority = new SimpleGrantedAuthority(ga.getAuthority());
            grantedAuthorityUserList.add(simpleGrantedAuthority);
        });

        // The password is set to an empty string, and the account flags are carried over from the
        // saved user.
        User user = new User(savedUser.getUsername(),"",savedUser.isEnabled(), savedUser.isAccountNonExpired(),
                savedUser.isCredentialsNonExpired(),savedUser.isAccountNonLocked(),grantedAuthorityUserList);

        List<GrantedAuthority> grantedAuthorityAuthenticationList = new ArrayList<>();
        authenticationVrni.getAuthorities().stream().forEach( ga -> {
            SimpleGrantedAuthority simpleGrantedAuthority = new SimpleGrantedAuthority(ga.getAuthority());
            grantedAuthorityAuthenticationList.add(simpleGrantedAuthority);
        });

        // This three-argument constructor marks the token as authenticated, and the saved
        // credentials are kept.
        Authentication authentication =
                new UsernamePasswordAuthenticationToken(user,authenticationVrni.getCredentials(),grantedAuthorityAuthenticationList);

        OAuth2Authentication oAuth2Authentication = new OAuth2Authentication(oAuth2Request,authentication);

        logger.info("new object {}",oAuth2Authentication.toString());

        // OAuth2Authentication returns the principal of its user authentication, which is the User
        // built above, so this cast holds.
        User principal = (User) oAuth2Authentication.getPrincipal();
        logger.info("new object user {}",principal.toString());

        // Java serialization followed by Base64 gives the same text encoding that was read from
        // the file.
        byte[] authenticationBytesNew = org.springframework.util.SerializationUtils.serialize(oAuth2Authentication);
        return Base64.getEncoder().encodeToString(authenticationBytesNew);
    }

}
