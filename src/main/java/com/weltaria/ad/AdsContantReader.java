/*
 * Reads public static fields of AdsConstant by name through reflection and returns the caller's
 * default if anything goes wrong. A missing class, a missing field, a value of the wrong type and
 * any other exception all print a stack trace and return that default.
 */
package com.weltaria.ad;

import java.lang.reflect.Field;

public class AdsContantReader {

	static String AdsConstantClass = "com.weltaria.ad.AdsConstant";

	public static boolean getAdsContantValueBool(String valueName, boolean defValue){
		boolean result = defValue;
		try
		{
			Class<?> classAds = Class.forName(AdsConstantClass);
			Field field = classAds.getField(valueName);
			// The field is static, so the object passed to get is ignored. A value that is not a
			// Boolean throws ClassCastException, which the catch below turns into the default.
			result = (Boolean) field.get(classAds);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		return result;
	}
	
	public static String getAdsContantValueString(String valueName, String defValue){
		String result = defValue;
		try
		{
			Class<?> classAds = Class.forName(AdsConstantClass);
			Field field = classAds.getField(valueName);
			result = (String) field.get(classAds);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		return result;
	}
	
	public static int getAdsContantValueInt(String valueName, int defValue){
		int result = defValue;
		try
		{
			Class<?> classAds = Class.forName(AdsConstantClass);
			Field field = classAds.getField(valueName);
			result = (Integer) field.get(classAds);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
		return result;
	}

}
