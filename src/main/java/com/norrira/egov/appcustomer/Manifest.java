/*
 * Holds the app's permission names as string constants in a nested class, so other code can refer
 * to them without spelling out each string.
 */
package com.norrira.egov.appcustomer;

public final class Manifest {

	public static final class permission {
				public static final String appcustomer = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.norrira.egov.appcustomer";
		public static final String JPUSH_MESSAGE = "com.norrira.egov.appcustomer.permission.JPUSH_MESSAGE";
		public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
		public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    }
}
