/*
 * Exception with no message, thrown when a failed ad result is reported.
 */
package com.sysalor.ad.adbase

class AdLoadFailException : Exception()
