package com.prirara.retouch.bean.user

import java.io.Serializable

/**
 * Body of an API server reply whose content the app does not read.
 */
open class BaseBean : Serializable
