package com.sysalor.ad.exception

/** The module's single load-failure exception. */
typealias AdLoadFailException = com.sysalor.ad.adbase.AdLoadFailException
