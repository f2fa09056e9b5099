/** Stand-in for the blood-pressure meter SDK's exception kinds (not the real library); the app names none of them. */
package com.belvetia.open.sdk.bluetooth;

public enum ExceptionType {
}
