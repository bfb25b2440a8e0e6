package com.pelvanix.saasinfra.saascontroller.billing;

/**
 * Stand-in for the controller's billing helper: the bucket name is the system property
 * ni.s3.bucket.
 */
public class BillingUtil {

    public static String getNIS3BucketName() {
        return System.getProperty("ni.s3.bucket");
    }
}
