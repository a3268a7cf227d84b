package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.admob.AdMob.AdFormat;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class FSContentCBDispatcherImpl implements InvocationHandler
{
	public FSContentCBDispatcherImpl(AdMob admob, AdFormat adFormat, IAdMobListener listener)
	{
		_admob = admob;
		_adFormat = adFormat;
		_listener = listener;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		return Refl.invokeObjectMethod(proxy, method, args);
	}

	private final AdMob _admob;
	private final AdFormat _adFormat;
	private final IAdMobListener _listener;
}
