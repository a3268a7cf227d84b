/*
 * Reflection helpers for the ad and remote-config bridge. The code holds package name constants,
 * does class and method lookups that log at debug level and wrap any failure in ReflException, and
 * runs an instance check. It also gives default answers for equals, toString and hashCode on
 * dynamic proxies whose InvocationHandler routes unhandled names to invokeObjectMethod, as
 * AdLoadCBDispatcherImpl does.
 */
package com.bradero.ghsdk.reflection;

import com.bradero.ghsdk.Logger;

import java.lang.reflect.Method;

public class Refl
{
	public static final String BRIDGE_PKG = "com.bradero.ghsdk.bridge";
	public static final String TASKS_PKG = "com.google.android.gms.tasks";
	public static final String ADS_PKG = "com.google.android.gms.ads";
	public static final String INIT_PKG = ADS_PKG + ".initialization";
	public static final String INTERSTITIAL_PKG = ADS_PKG + ".interstitial";
	public static final String REWARDED_PKG = ADS_PKG + ".rewarded";
	public static final String RC_PKG = "com.google.firebase.remoteconfig";
	public static final String UMP_PKG = "com.google.android.ump";

	/**
	 * Dispatches by method name only, not by signature. Any other name is logged and gives null,
	 * which a proxy cannot return for a method with a primitive return type.
	 */
	public static Object invokeObjectMethod(Object rcvr, Method mthd, Object[] args)
	{
		final String mthdName = mthd.getName();

		switch(mthdName)
		{
		case "equals":
			return invokeObjectEquals(rcvr, args);

		case "toString":
			return invokeObjectToString(rcvr);

		case "hashCode":
			return invokeObjectHashCode(rcvr);

		default:
			Logger.warn(_tag, String.format("invokeObjectMethod: '%s.%s()' invocation not handled", mthd.getDeclaringClass().getSimpleName(), mthdName));
			return null;
		}
	}

	public static void LogException(Exception ex)
	{
		Logger.error(_tag, ex);
	}

	/**
	 * Any failure, such as a missing class, is rethrown as ReflException wrapping the cause.
	 */
	public static Class<?> getClass(String className) throws ReflException
	{
		try
		{
			Logger.debug(_tag, String.format("Getting class '%s'", className));
			return Class.forName(className);
		}
		catch(Exception ex)
		{
			throw new ReflException(ex);
		}
	}

	/**
	 * Class.getMethod finds only public methods, including inherited ones, with exactly these
	 * parameter types.
	 */
	public static Method getMethod(Class<?> cls, String name, Class<?>... paramTypes) throws ReflException
	{
		try
		{
			Logger.debug(_tag, String.format("Getting method '%s.%s()'", cls.getSimpleName(), name));
			return cls.getMethod(name, paramTypes);
		}
		catch(Exception ex)
		{
			throw new ReflException(ex);
		}
	}

	/**
	 * Same lookup as getMethod, but a missing method gives null instead of an exception.
	 */
	public static Method tryGetMethod(Class<?> cls, String name, Class<?>... paramTypes)
	{
		try
		{
			return getMethod(cls, name, paramTypes);
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/**
	 * A null object passes with only a warning; a non-null object of the wrong type is logged and
	 * throws.
	 */
	public static void checkIsInstance(Object obj, Class<?> cls) throws ReflException
	{
		if(obj == null)
		{
			Logger.warn(_tag, "checkIsInstance: is null");
		}
		else if(!cls.isInstance(obj))
		{
			String err = String.format("is not an instance of '%s' class", cls.getName());
			Logger.error(_tag, "checkIsInstance: " + err);
			throw new ReflException(err);
		}
		else
		{
			Logger.debug(_tag, String.format("checkIsInstance: is an instance of '%s' class", cls.getName()));
		}
	}

	private static Object invokeObjectEquals(Object rcvr, Object[] args)
	{
		if (args != null && args.length == 1)
		{
			// Identity comparison: a proxy equals only itself, so p.equals(p) is true even when
			// another proxy shares its handler.
			return Boolean.valueOf(rcvr == args[0]);
		}
		else
		{
			Logger.fatal(_tag, "invokeObjectMethod: equals called with unexpected arguments");
			return Boolean.FALSE;
		}
	}

	private static Object invokeObjectToString(Object rcvr)
	{
		// Follows the Object.toString format. When rcvr is a proxy routed here, rcvr.hashCode()
		// comes back through invokeObjectHashCode and yields the identity hash.
		return rcvr.getClass().getName() + "@" + Integer.toHexString(rcvr.hashCode());
	}

	private static Object invokeObjectHashCode(Object rcvr)
	{
		// The identity hash keeps hashCode consistent with the identity-based equals.
		return Integer.valueOf(System.identityHashCode(rcvr));
	}

	private static final String _tag = "refl";
}
