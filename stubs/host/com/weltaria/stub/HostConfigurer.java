/*
 * Host setting for Robolectric (the device stand-in): the Apache HTTP classes come whole from
 * httpclient/httpcore, as a device's legacy Apache library gives them, not partly from android-all,
 * whose few org.apache.http classes (params, conn.ssl) don't fit httpclient's HTTPS scheme.
 * Registered in src/test/resources/META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
package com.weltaria.stub;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

public class HostConfigurer extends AndroidConfigurer {
	public HostConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
