/*
 * Decides whether an installed package is signed with one expected certificate. isSignedByApp
 * looks up the package's first signing certificate, and signatureMatches parses it as X.509 and
 * compares its signature field byte for byte with the stored array. A name that fails the name
 * check, or any lookup or parse failure, yields false rather than an exception.
 */
package com.calretor.tuodanyy.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * A collection of helper methods for checking signatures of APK files.
 * 
 */
public class SignatureVerifier {
    // expected signature bytes of the signing certificate
    private static final byte[] expectedSignature = new byte[] {
            42, -74, 105, -42, -97, 81, 58, 20, 9, 83, 43, -5, -2, -102, 112,
            -23, 46, 0, 119, -118, -100, -114, 123, 28, 33, -104, 108, 7, 26, -114,
            72, -123, -51, -99, -73, -13, -23, -87, -83, 100, 38, 108, 39, 43, -22,
            -117, 121, 6, 102, -96, 85, 82, 85, -85, -61, 72, 40, 56, 45, 48,
            -127, -117, 56, -92, 69, -51, 53, -58, 73, -112, -95, -92, 8, -7, -113,
            55, 111, 1, -120, 90, 70, 68, -3, -86, -27, 114, -59, 94, -91, -6,
            88, 93, 38, -85, -93, -49, -54, -41, 68, 9, -68, -69, 43, -126, 84,
            -77, -85, 2, 77, 106, -74, 53, -106, -123, 18, 124, 47, 41, -101, 52,
            6, -21, -72, 36, -42, -120, -5, -106, 8, -7, -107, 50, 92, -27, 15,
            -16, -121, -27, -78, -70, -121, 18, 60, 100, -86, -53, -46, -27, -120,
            77, 56, -70, -109, -116, 85, -34, -6, -3, 21, 73, -38, 123, -2, 8,
            2, -82, -60, -53, 71, 122, -57, 87, 84, -71, 28, -40, -118, -49, -10,
            3, -9, -98, -99, 89, -109, 119, -58, -51, -3, -54, -46, -18, 43,
            91, 121, -9, 67, 86, 76, 30, 21, -9, 103, -106, -79, -113, -21,
            -77, -35, -99, 87, -88, -100, 9, -71, -111, 43, -27, 113, 48,
            21, -75, 72, -97, -14, -76, -124, -65, -65, 86, -57, -44, 3, 27, 78,
            74, -49, 33, 28, -27, -115, -59, 25, 42, 55, 3, 82, 14, -121,
            -7, 5, 2, -105, -40, 76, -72 };

    /**
     * Check a package to see if it is signed with the right certificate
     */
    public static boolean isSignedByApp(Context context, String packageName) {
        byte[] expected = expectedSignature;
        boolean result = false;
        
        // This is contains, not equals, so "com.calretor.tuodanyy.extra" also passes. A null name
        // or any other name returns false without querying the PackageManager.
        if(packageName!=null && packageName.contains("com.calretor.tuodanyy")){
			try {
				// GET_SIGNATURES fills info.signatures. Only its first entry is checked, so a
				// package with several signers is judged by that one alone.
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				Signature signature = info.signatures[0];
				if(expected != null) {
				result = signatureMatches(signature.toByteArray(), expected);
				}
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	    }
        
        return result;
    }

    /**
     * Returns true only when both arrays have the same length and contents.
     */
    private static boolean signatureMatches(byte[] packageSignatureBytes, byte[] expectedSignatureBytes) {
        boolean matches = false;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            // The bytes are the DER-encoded certificate from PackageInfo, parsed here to reach its
            // fields.
            X509Certificate packageCert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(packageSignatureBytes));
            // getSignature is the issuer's signature over the certificate, not its public key or
            // the whole certificate. That value alone is what the stored array must equal.
            byte[] packageCertSignatureBytes = packageCert.getSignature();
            if(Arrays.equals(expectedSignatureBytes, packageCertSignatureBytes)) {
                matches = true;
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return matches;
    }
}
