package com.pelranor.push;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads ini-style config: a "[section]" line opens a section, "key=value" lines fill it. A file is
 * parsed on first use and kept until ClearConfInfo drops it; a missing file or key reads as "".
 */
public class PokerConf
{
	private static HashMap<String, HashMap<String, String>> mapFileCache = new HashMap<String, HashMap<String, String>>();

	public static synchronized String GetValueStr(String strKey, String strFile, String strSection)
	{
		HashMap<String, String> mapValue = mapFileCache.get(strFile);
		if ( mapValue == null )
		{
			mapValue = new HashMap<String, String>();
			try
			{
				ReadConf(new FileInputStream(strFile), mapValue);
			}
			catch (Exception e)
			{
				System.out.println("PokerConf GetValueStr no file:" + strFile);
			}
			mapFileCache.put(strFile, mapValue);
		}
		String strValue = mapValue.get(strSection + "]" + strKey);
		return strValue == null ? "" : strValue;
	}

	public static int GetValueInt(String strKey, String strFile, String strSection)
	{
		return GetValueInt(strKey, strFile, strSection, "0");
	}

	/**
	 * A missing or non-numeric value gives strDefault.
	 */
	public static int GetValueInt(String strKey, String strFile, String strSection, String strDefault)
	{
		return ToInt(GetValueStr(strKey, strFile, strSection), strDefault);
	}

	public static synchronized void ClearConfInfo(String strFile)
	{
		mapFileCache.remove(strFile);
	}

	/**
	 * Reads the asset each time (assets do not change); a missing asset or key gives 0.
	 */
	public static int AssetsGetValueInt(Context context, String strKey, String strAssetFile, String strSection)
	{
		HashMap<String, String> mapValue = new HashMap<String, String>();
		try
		{
			ReadConf(context.getAssets().open(strAssetFile), mapValue);
		}
		catch (Exception e)
		{
			System.out.println("PokerConf AssetsGetValueInt no asset:" + strAssetFile);
		}
		String strValue = mapValue.get(strSection + "]" + strKey);
		return ToInt(strValue == null ? "" : strValue, "0");
	}

	private static int ToInt(String strValue, String strDefault)
	{
		try
		{
			return Integer.parseInt(strValue);
		}
		catch (NumberFormatException e)
		{
			return Integer.parseInt(strDefault);
		}
	}

	/**
	 * Stores each value under "section]key".
	 */
	private static void ReadConf(InputStream in, HashMap<String, String> mapValue) throws Exception
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
		{
			String strSection = "";
			String strLine;
			while ( (strLine = reader.readLine()) != null )
			{
				strLine = strLine.replace("\uFEFF", "").trim();
				int iPos = strLine.indexOf('=');
				if ( strLine.startsWith("[") && strLine.endsWith("]") )
				{
					strSection = strLine.substring(1, strLine.length() - 1).trim();
				}
				else if ( iPos > 0 )
				{
					mapValue.put(strSection + "]" + strLine.substring(0, iPos).trim(), strLine.substring(iPos + 1).trim());
				}
			}
		}
	}
}
