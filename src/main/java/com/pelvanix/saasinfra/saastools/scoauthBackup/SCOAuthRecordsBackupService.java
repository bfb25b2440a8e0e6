/*
 * Reads stored OAuth authentication records from the settings store, rewrites each into this
 * package's Vrni types, and saves the results in a local file that is then uploaded to S3. loader
 * drives the flow: it looks up every key under the authentication prefix, takes the GLOBAL table,
 * converts each value with parseRecord, and passes the joined text to writeToFile and then
 * uploadFileToS3. Records that fail to convert are logged and left out, while a failure to write
 * the file stops the run before any upload.
 */
package com.pelvanix.saasinfra.saastools.scoauthBackup;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.pelvanix.common.utils.NullOrEmpty;
import com.pelvanix.saasinfra.saascontroller.billing.BillingUtil;
import com.pelvanix.saasinfra.saascontroller.constants.SaaSControllerConstants;
import com.pelvanix.saasinfra.saascontroller.storage.store.SaasControllerSettingsStore;
import com.pelvanix.saasinfra.saastools.customerOauth.AuthenticationVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.GrantedAuthorityVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.OAuth2AuthenticationVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.OAuth2RequestVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.SimpleGrantedAuthorityVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.UserDetailsVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.UserVrni;
import com.pelvanix.saasinfra.saastools.customerOauth.UsernamePasswordAuthenticationTokenVrni;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.stereotype.Component;
import org.springframework.util.SerializationUtils;

/**
 * Class for backing up the SC Oauth records.
 */
@Component
public class SCOAuthRecordsBackupService {
    private static Logger logger = LoggerFactory.getLogger(SCOAuthRecordsBackupService.class);
    /**
     * Used as the password of every converted UserVrni, so the old user's password is not carried
     * into the backup.
     */
    private static String BLANK = "";
    private static String propKey = "prop:";
    /**
     * SC Oauth Authorization object key
     */
    public static final String SC_OAUTH_AUTHENTICATION_KEY_PREFIX = "SCOAuth:Authentication:";

    /**
     * SC Oauth backup file path
     */
    public static final String SC_OAUTH_BACKUP_FILE_PATH = "/home/ubuntu/scOauthBackup.txt";
    private Properties prop;
    /**
     * Config server store object
     */
    @Autowired
    private SaasControllerSettingsStore saasControllerSettingsStore;

    /**
     * Public constructor
     */
    public SCOAuthRecordsBackupService() {
        prop = new Properties();
    }


    @PostConstruct
    public void setup() {
    }


    /**
     * Method to convert the old SC Oauth authentication object to new one, and upload the new one to S3.
     *
     * @param args main args
     * @throws Exception from store
     */
    public void loader(String[] args) throws Exception {
        // Results come grouped by table type; the run ends early with a warning if nothing
        // matches, and after that only the GLOBAL table's entries are processed.
        Map<SaaSControllerConstants.TABLE_TYPE, Map<String, String>> authenticationRecordTableMap = saasControllerSettingsStore.searchKV(SC_OAUTH_AUTHENTICATION_KEY_PREFIX);
        if (NullOrEmpty.isTrue(authenticationRecordTableMap)) {
            logger.warn("Authetication record map is empty");
            return;
        }

        Map<String, String> authenticationRecordMap = authenticationRecordTableMap.get(SaaSControllerConstants.TABLE_TYPE.GLOBAL);
        if (NullOrEmpty.isTrue(authenticationRecordMap)) {
            logger.warn("Authetication record map is empty in Local table");
            return;
        }

        StringBuilder newlySerializedRecordStr = new StringBuilder();
        logger.info("Total record found {}", authenticationRecordMap.size());
        int count = 0;
        for (Map.Entry<String, String> entry : authenticationRecordMap.entrySet()) {
            try {
                // Entries whose value or key NullOrEmpty flags are skipped and not counted.
                if (NullOrEmpty.isTrue(entry.getValue(), true)) {
                    logger.warn("Empty value for key {}", entry.getKey());
                    continue;
                }
                if (NullOrEmpty.isTrue(entry.getKey(), true)) {
                    logger.warn("Empty key {}", entry.getKey());
                    continue;
                }
                String[] tokens = entry.getKey().split(":");
                // Fewer than three parts leaves no second part to place V2: after, so such keys
                // are skipped with a warning.
                if (tokens.length < 3) {
                    logger.warn("Invalid key {}, ignoring it", entry.getKey());
                    continue;
                }
                // Rebuilds the key with V2: inserted after the second part:
                // SCOAuth:Authentication:abc splits into three tokens and becomes
                // SCOAuth:Authentication:V2:abc, with any further parts kept in order.
                StringBuilder newKey = new StringBuilder();
                for (int i = 0; i < tokens.length; i++) {
                    newKey.append(tokens[i]);
                    if (i < tokens.length - 1) {
                        newKey.append(":");
                    }
                    if (i == 1) {
                        newKey.append("V2:");
                    }
                }
                // Any exception from decoding or conversion lands in the catch below, so that
                // record is neither written nor counted.
                String serVal = parseRecord(entry.getValue());

                // Each output line is the new key, one space, then the Base64 value, which itself
                // holds no spaces.
                newlySerializedRecordStr.append(String.format("%s %s", newKey.toString(), serVal));
                newlySerializedRecordStr.append("\n");
                count++;
            } catch (Exception e) {
                logger.error("Failed to parse record for key {}", entry.getKey());
            }

        }
        logger.info("Total records backed up {}", count);
        // The file is written and uploaded even when count is zero, giving an empty backup.
        Path path = writeToFile(SC_OAUTH_BACKUP_FILE_PATH, newlySerializedRecordStr.toString());
        uploadFileToS3(path);
    }


    /**
     * To write string data to file
     *
     * @param scOauthBackupFilePath file path
     * @param data                  data to write
     * @return Path to file
     * @throws Exception exception
     */
    private Path writeToFile(String scOauthBackupFilePath, String data) throws Exception {
        // Stays null until the stream opens, so the finally block closes only a writer that was
        // created.
        BufferedWriter writer = null;
        Path path = Paths.get(scOauthBackupFilePath);
        try {
            // A file left from an earlier run is overwritten, so only this run's records are uploaded.
            File file = path.toFile();
            // No charset is passed, so characters are encoded with the platform default.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            writer.write(data);
        } catch (Exception e) {
            logger.error("Fail to write abck to file", e);
            // Rethrowing ends loader before uploadFileToS3, so nothing is uploaded after a write
            // failure.
            throw e;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        return path;
    }

    /**
     * Method to parse the old SC Oauth Authentication object and convert it to new one.
     *
     * @param record old serialized record
     * @return new serialized record
     */
    private String parseRecord(String record) {
        // The stored value must be Base64 of a Java-serialized OAuth2Authentication whose
        // principal is a Spring User; any other class fails a cast with ClassCastException, which
        // ends in loader's catch.
        byte[] authenticationBytes = Base64.getDecoder().decode(record);
        OAuth2Authentication oAuth2Authentication = (OAuth2Authentication) SerializationUtils.deserialize(authenticationBytes);
        OAuth2Request oAuth2Request = oAuth2Authentication.getOAuth2Request();
        Authentication authentication = oAuth2Authentication.getUserAuthentication();
        User user = (User) oAuth2Authentication.getPrincipal();
        logger.info("old object {}", oAuth2Authentication.toString());
        logger.info("old object user {}", user.toString());

        // Authorities are rebuilt three times, from the request, from the user and from the user
        // authentication, each copied by authority string into a new list, so the new objects hold
        // SimpleGrantedAuthorityVrni entries instead of the Spring authority objects.
        List<GrantedAuthorityVrni> grantedAuthorityVrniList = new ArrayList<>();
        oAuth2Request.getAuthorities().stream().forEach(ga -> {
            SimpleGrantedAuthorityVrni simpleGrantedAuthorityV2 = new SimpleGrantedAuthorityVrni(ga.getAuthority());
            grantedAuthorityVrniList.add(simpleGrantedAuthorityV2);
        });

        // Request fields other than the authorities are handed over as returned by the Spring
        // getters.
        OAuth2RequestVrni oAuth2RequestVrni = new OAuth2RequestVrni(oAuth2Request.getRequestParameters(), oAuth2Request.getClientId(),
                grantedAuthorityVrniList, oAuth2Request.isApproved(), oAuth2Request.getScope(), oAuth2Request.getResourceIds(),
                oAuth2Request.getRedirectUri(), oAuth2Request.getResponseTypes(), oAuth2Request.getExtensions());


        List<GrantedAuthorityVrni> grantedAuthorityVrniUserList = new ArrayList<>();
        user.getAuthorities().stream().forEach(ga -> {
            SimpleGrantedAuthorityVrni simpleGrantedAuthorityV2 = new SimpleGrantedAuthorityVrni(ga.getAuthority());
            grantedAuthorityVrniUserList.add(simpleGrantedAuthorityV2);
        });

        // Username and the four account flags are copied; the password becomes BLANK.
        UserVrni userV2 = new UserVrni(user.getUsername(), BLANK, user.isEnabled(), user.isAccountNonExpired(),
                user.isCredentialsNonExpired(), user.isAccountNonLocked(), grantedAuthorityVrniUserList);

        List<GrantedAuthorityVrni> grantedAuthorityAuthenticationV2List = new ArrayList<>();
        authentication.getAuthorities().stream().forEach(ga -> {
            SimpleGrantedAuthorityVrni simpleGrantedAuthorityV2 = new SimpleGrantedAuthorityVrni(ga.getAuthority());
            grantedAuthorityAuthenticationV2List.add(simpleGrantedAuthorityV2);
        });

        // Unlike the user's password, the authentication's credentials object is copied as is,
        // with the new UserVrni as principal.
        AuthenticationVrni authenticationV2 = new UsernamePasswordAuthenticationTokenVrni(userV2,
                authentication.getCredentials(), grantedAuthorityAuthenticationV2List);

        OAuth2AuthenticationVrni oAuth2AuthenticationV2 = new OAuth2AuthenticationVrni(oAuth2RequestVrni, authenticationV2);
        logger.info("new object {}", oAuth2AuthenticationV2.toString());

        UserDetailsVrni userV2new = (UserVrni) oAuth2AuthenticationV2.getPrincipal();
        logger.info("new object user {}", userV2new.toString());
        // The commons-lang3 serializer throws SerializationException if any object in the new
        // graph cannot be serialized; the bytes are then Base64-encoded for one line of the backup
        // file.
        byte[] authenticationBytesNew = org.apache.commons.lang3.SerializationUtils.serialize(oAuth2AuthenticationV2);
        return Base64.getEncoder().encodeToString(authenticationBytesNew);
    }


    /**
     * Method to upload the file on S3.
     *
     * @param path file path
     */
    private void uploadFileToS3(Path path) {
        // Region and object key are fixed, so each run replaces the same scOauthBackup object in
        // the bucket named by BillingUtil; the client finds AWS credentials through the SDK's
        // default provider chain.
        Regions clientRegion = Regions.fromName("us-west-2");
        String bucketName = BillingUtil.getNIS3BucketName();
        String stringObjKeyName = "scOauthBackup";
        AmazonS3 s3Client = AmazonS3ClientBuilder.standard().withRegion(clientRegion).build();
        PutObjectRequest request = new PutObjectRequest(bucketName, stringObjKeyName, path.toFile());
        ObjectMetadata metadata = new ObjectMetadata();
        // The object is stored with a generic binary content type even though the file holds lines
        // of text.
        metadata.setContentType("application/octet-stream");
        request.setMetadata(metadata);
        s3Client.putObject(request);
        logger.info("****** UPLOADED FILE TO S3 BUCKET {} -> {} ******", bucketName, stringObjKeyName);
    }
}
