package com.raltatia.wifiusagecollection;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class WifiUtils
{
	private static boolean isDigestAvailable(String digestName)
	{
		try
		{
			MessageDigest.getInstance(digestName);
			return true;
		}
		catch (NoSuchAlgorithmException e)
		{
			return false;
		}
	}

	/**
	 * Return a compatibility version of location permissions.
	 *
	 * @param context
	 *            The context to check permission in.
	 * @return {@code true} if we have at least one of the location permissions.
	 *         {@code false} if we possess neither.
	 */
	public static boolean hasLocationPermission(Context context)
    {
        // A result of 0 means granted; either fine or coarse location is enough.
        if(android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0)
            return true;
        else{
            if(android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0)
                return true;
            else
                return false;
        }
    }

	public static List<ScanResult> getScanResults(Context context,
			WifiManager wifiManager)
	{
		final List<ScanResult> expectedResults;
		// Without a manager or location permission an empty list is returned, never null.
		if (wifiManager != null && WifiUtils.hasLocationPermission(context))
			expectedResults = wifiManager.getScanResults();
		else
			expectedResults = new ArrayList<ScanResult>();
		return expectedResults;
	}

	/**
	 * Get the first available MessageDigest, checked in the order MD5, MD2,
	 * SHA-512, SHA-256.
	 *
	 * @return A MD5, MD2, SHA-512, SHA-256 object, depending on what is
	 *         available, or {@code null} if none of the above are available.
	 * @throws NoSuchAlgorithmException
	 *             If a digest reported as available cannot be created.
	 */
	private static MessageDigest getAvailableDigest()
			throws NoSuchAlgorithmException
	{
		if (isDigestAvailable("MD5"))
		{
			return MessageDigest.getInstance("MD5");
		}
		else if (isDigestAvailable("MD2"))
		{
			return MessageDigest.getInstance("MD2");
		}
		else if (isDigestAvailable("SHA-512"))
		{
			return MessageDigest.getInstance("SHA-512");
		}
		else if (isDigestAvailable("SHA-256"))
		{
			return MessageDigest.getInstance("SHA-256");
		}

		return null;
	}

	/**
	 * Hashes a string with the first available digest.
	 *
	 * @param mac
	 *            The mac we need hashing.
	 * @return The hex form of the hash, or {@code "9999999999"} if no digest
	 *         could be created.
	 */
	public static String hashString(String mac)
	{
		String name = "9999999999";
		try
		{
			// If no digest is available this is null and the next line throws
			// NullPointerException, which the catch below does not handle.
			MessageDigest md = getAvailableDigest();
			// Uses the platform default charset, so the same string can hash differently across
			// charsets.
			md.update(mac.getBytes());

			byte byteData[] = md.digest();

			// convert the byte to hex format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++)
			{
				// Bytes below 0x10 give one hex digit, not two, so output length varies and
				// distinct hashes can produce the same string.
				sb.append(Integer.toHexString(byteData[i] & 0xff));
			}

			name = sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
		}
		return name;
	}
}
